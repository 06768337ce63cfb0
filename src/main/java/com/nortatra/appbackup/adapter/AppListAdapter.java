/*
 * Binds a list of AppInfo to grid cells and tracks a multi-selection of them. The selection lives
 * in a static list shared by every adapter instance and its static nested ViewHolder. Each
 * constructor replaces that list with a new empty one, so creating an adapter drops earlier
 * selections. Taps go through ViewHolder.onClick, which checks isDownloading before toggling and
 * then reports the toggled app through onAppSelected. The callbacks start as a no-op object and go
 * back to it when the adapter is detached from its RecyclerView.
 */
package com.nortatra.appbackup.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortatra.appbackup.R;
import com.nortatra.appbackup.model.AppInfo;
import com.nortatra.appbackup.util.CommonUtil;
import com.nortatra.appbackup.util.FileUtil;

import java.util.ArrayList;
import java.util.List;

public class AppListAdapter
    extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface ICallbacks {
        void onAppSelected(final AppInfo appInfo);
        boolean isDownloading();
    }

    /**
     * The no-op fallback before setICallbacks and after detaching. Its isDownloading returns
     * false, so taps still toggle.
     */
    private static ICallbacks sDummyCallbacks = new ICallbacks() {
        @Override
        public void onAppSelected(AppInfo appInfo) {
        }

        @Override
        public boolean isDownloading() { return false; }
    };

    private Context mContext;
    private List<AppInfo> mItems;

    /**
     * Static so the static ViewHolder can reach it. contains and remove match entries by
     * AppInfo.equals.
     */
    private static List<AppInfo> sHighlightedItems;

    private ICallbacks iCallbacks = sDummyCallbacks;

    /**
     * The list passed in is stored as is, and the shared selection is reset to empty.
     */
    public AppListAdapter(Context context, List<AppInfo> appList) {
        this.mContext = context;
        this.mItems = appList;

        sHighlightedItems = new ArrayList<>(0);
    }

    /**
     * Accepts any Activity but throws IllegalStateException unless it implements ICallbacks.
     */
    public void setICallbacks(Activity activity) {
        if (!(activity instanceof ICallbacks)) {
            throw new IllegalStateException("Activity must implement adapter's callbacks.");
        }

        this.iCallbacks = (ICallbacks) activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each holder keeps the callbacks that were current when it was created. A later
        // setICallbacks call does not reach existing holders.
        return new ViewHolder(
                LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.list_item_app, parent, false),
                iCallbacks);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ViewHolder) {
            final ViewHolder _holder = (ViewHolder) holder;
            final AppInfo appInfo = mItems.get(position);

            // The tag carries the bound AppInfo, so onClick reads the item now shown in this
            // recycled view.
            _holder.itemView.setTag(appInfo);
            _holder.ivAppIcon.setImageDrawable(FileUtil.getAppIcon(mContext, appInfo.getId()));
            _holder.tvAppName.setText(appInfo.getName());
            _holder.tvAppVersion.setText(
                String.format(mContext.getString(R.string.tv_app_version), appInfo.getVersion()));
            _holder.tvAppSize.setText(
                String.format(mContext.getString(R.string.tv_app_size), FileUtil.formatSize(appInfo.getSize())));

            // Both branches of updateSelection set the background and the counter, so a recycled
            // view never keeps another item's highlight.
            updateSelection(_holder, appInfo);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 1 when there are items and 0 otherwise. onCreateViewHolder ignores the type and
        // inflates the same layout either way.
        if (!CommonUtil.isNullOrEmpty(mItems)) {
            return 1;
        }
        return 0; // Empty-view.
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // Swaps in the no-op callbacks, so holder taps no longer reach the detached activity.
        iCallbacks = sDummyCallbacks;

        super.onDetachedFromRecyclerView(recyclerView);
    }

    public void updateDataSet(List<AppInfo> appList) {
        mItems = appList;
        // Rebinds every row against the new list, while the static selection list is kept as is.
        notifyDataSetChanged();
    }

    public int getTotalSelectedApp() {
        return sHighlightedItems.size();
    }

    public List<AppInfo> getSelectedApps() {
        // Returns the shared list itself, so callers see later toggles and clearSelections.
        return sHighlightedItems;
    }

    private void updateSelection(final ViewHolder viewHolder, final AppInfo appInfo) {
        if (sHighlightedItems.contains(appInfo)) {
            viewHolder.flItem.setBackgroundResource(R.drawable.shape_selector);
            viewHolder.tvSelectionCounter.setVisibility(View.VISIBLE);
        } else {
            viewHolder.flItem.setBackgroundResource(0);
            viewHolder.tvSelectionCounter.setVisibility(View.GONE);
        }
    }

    public void clearSelections() {
        // Empties the shared list and rebinds all rows, so every highlight and counter is reset.
        sHighlightedItems.clear();
        notifyDataSetChanged();
    }

    private static final class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected FrameLayout flItem;
        protected ImageView ivAppIcon;
        protected TextView tvAppName;
        protected TextView tvAppVersion;
        protected TextView tvAppSize;

        protected TextView tvSelectionCounter;

        private ICallbacks iCallbacks;

        public ViewHolder(View itemView, ICallbacks callbacks) {
            super(itemView);

            flItem = itemView.findViewById(R.id.flItem);
            ivAppIcon = itemView.findViewById(R.id.ivAppIcon);
            tvAppName = itemView.findViewById(R.id.tvAppName);
            tvAppVersion = itemView.findViewById(R.id.tvAppVersion);
            tvAppSize = itemView.findViewById(R.id.tvAppSize);

            tvSelectionCounter = itemView.findViewById(R.id.tvSelectionCounter);

            iCallbacks = callbacks;

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // A tap during a download is ignored, with no change and no callback.
            if (iCallbacks.isDownloading()) {
                return;
            }

            // The holder updates its own background and counter directly instead of notifying the
            // adapter.
            AppInfo appInfo = (AppInfo) view.getTag();
            // Toggle the selection of the clicked app.
            if (sHighlightedItems.contains(appInfo)) {
                sHighlightedItems.remove(appInfo);
                flItem.setBackgroundResource(0);
                tvSelectionCounter.setVisibility(View.GONE);
            } else {
                sHighlightedItems.add(appInfo);
                flItem.setBackgroundResource(R.drawable.shape_selector);
                tvSelectionCounter.setVisibility(View.VISIBLE);
            }

            // Reported after the list has changed, so the callback sees the new selection count.
            iCallbacks.onAppSelected(appInfo);
        }
    }

}
