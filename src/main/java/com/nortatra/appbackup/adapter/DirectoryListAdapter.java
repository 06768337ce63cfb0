/*
 * Shows FileInfo entries with an icon, a name and a formatted size, and lets taps toggle a
 * highlight on each one. The highlighted items sit in a static list that each constructor replaces
 * with an empty one and that the static ViewHolder toggles directly. The class has no callback and
 * no method that returns the selection.
 */
package com.nortatra.appbackup.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortatra.appbackup.R;
import com.nortatra.appbackup.model.FileInfo;
import com.nortatra.appbackup.util.CommonUtil;
import com.nortatra.appbackup.util.FileUtil;

import java.util.ArrayList;
import java.util.List;

public class DirectoryListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<FileInfo> mItems;

    /**
     * Static so the static ViewHolder can reach it. Entries are matched by FileInfo.equals.
     */
    private static List<FileInfo> sHighlightedItems;

    public DirectoryListAdapter(Context context, List<FileInfo> fileList) {
        this.mContext = context;
        this.mItems = fileList;

        // Each new adapter starts with an empty selection, dropping any left over from an earlier
        // instance.
        sHighlightedItems = new ArrayList<>(0);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(
                LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.list_item_file, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ViewHolder) {
            final ViewHolder _holder = (ViewHolder)holder;
            final FileInfo fileInfo = mItems.get(position);

            // The tag carries the bound FileInfo for onClick to read from this recycled view.
            _holder.itemView.setTag(fileInfo);
            // Loads the icon through FileUtil.getAppIcon using the file's id.
            _holder.ivAppIcon.setImageDrawable(FileUtil.getAppIcon(mContext, fileInfo.getId()));
            _holder.tvFileName.setText(fileInfo.getName());
            _holder.tvFileSize.setText(
                    String.format(mContext.getString(R.string.tv_app_size), FileUtil.formatSize(fileInfo.getSize())));
            // Sets the background in both cases, so a recycled view never keeps another file's
            // highlight.
            _holder.flItem.setBackgroundResource(
                    sHighlightedItems.contains(fileInfo) ? R.drawable.shape_selector : 0);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 1 when there are items and 0 otherwise. onCreateViewHolder ignores the type and
        // always inflates list_item_file.
        if (!CommonUtil.isNullOrEmpty(mItems)) {
            return 1;
        }
        return 0; // Empty-view.
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    private static final class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public FrameLayout flItem;
        public ImageView ivAppIcon;
        public TextView tvFileName;
        public TextView tvFileSize;

        public ViewHolder(View itemView) {
            super(itemView);

            flItem = itemView.findViewById(R.id.flItem);
            ivAppIcon = itemView.findViewById(R.id.ivAppIcon);
            tvFileName = itemView.findViewById(R.id.tvFileName);
            tvFileSize = itemView.findViewById(R.id.tvFileSize);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Toggles only this row's highlight and the shared list, without notifying the adapter
            // or reporting to any listener.
            FileInfo fileInfo = (FileInfo) view.getTag();
            // Toggle the selection of the clicked file.
            if (sHighlightedItems.contains(fileInfo)) {
                sHighlightedItems.remove(fileInfo);
                flItem.setBackgroundResource(0);
            } else {
                sHighlightedItems.add(fileInfo);
                flItem.setBackgroundResource(R.drawable.shape_selector);
            }
        }
    }

}
