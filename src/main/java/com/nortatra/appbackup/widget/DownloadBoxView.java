/*
 * Runs a bottom panel that lets the user confirm extraction of the selected apps' APKs, then shows
 * progress and the result. The hosting activity pushes selection counts through
 * updateSelectionState and the app list through setDownloadList. Pressing the action button sends
 * the list to DownloadAppIntentService. A local broadcast receiver, live only while the view is
 * attached, turns the service's status into the completed state. The action button's current text
 * decides what a press does, and the progress bar's visibility serves as the "extracting" flag.
 */
package com.nortatra.appbackup.widget;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nortatra.appbackup.Constants;
import com.nortatra.appbackup.R;
import com.nortatra.appbackup.model.AppInfo;
import com.nortatra.appbackup.service.DownloadAppIntentService;
import com.nortatra.appbackup.util.PrefsUtil;

import java.util.ArrayList;
import java.util.List;

public class DownloadBoxView extends LinearLayout {

    /**
     * Read from the view's XML attributes in the constructor and applied in onFinishInflate only
     * when non-empty.
     */
    private String toggleText;

    private TextView tvShowHideDlBox;
    private TextView tvDownloadTitle;
    private TextView tvClearSelection;
    private TextView tvYes;
    private ProgressBar pbDownloadApps;

    /**
     * Set through setDownloadList and copied into an ArrayList when extraction starts, so it must
     * be set before the action button can start extraction, since copying a null list throws.
     */
    private List<AppInfo> downloadList;

    /**
     * Starts as no-op stubs so every callback call is harmless before setICallbacks runs and after
     * the view is detached.
     */
    private ICallbacks iCallbacks = sDummyCallbacks;
    private static ICallbacks sDummyCallbacks = new ICallbacks() {
        @Override
        public void onShowDlBox() {
        }

        @Override
        public void onHideDlBox() {
        }

        @Override
        public void onDownloadStarted() {
        }

        @Override
        public void onDownloadCompleted() {
        }

        @Override
        public void onClearSelections() {
        }

        @Override
        public void onRequestWriteStoragePermission() {
        }
    };

    /**
     * Implemented by the hosting Activity to hear about panel visibility, extraction start and
     * end, cleared selections and the need for write-storage permission.
     */
    public interface ICallbacks {
        void onShowDlBox();

        void onHideDlBox();

        void onDownloadStarted();

        void onDownloadCompleted();

        void onClearSelections();

        void onRequestWriteStoragePermission();
    }

    /**
     * Unlike the attribute constructors, this one reads no toggle text.
     */
    public DownloadBoxView(Context context) {
        super(context);
        initView(context);
    }

    public DownloadBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public DownloadBoxView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    /**
     * Only an Activity implementing ICallbacks is accepted; anything else throws. It must be
     * called again after a detach, because onDetachedFromWindow puts the stubs back.
     */
    public void setICallbacks(Activity activity) {
        if (activity instanceof ICallbacks) {
            iCallbacks = (ICallbacks) activity;
        } else {
            throw new IllegalStateException("Activity must implement custom view's callbacks.");
        }
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_download_box, this);
    }

    private void initView(Context context, AttributeSet attrs) {
        initView(context);

        // If the toggleText attribute is unset, the field stays null and the layout's own toggle
        // label is kept.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DlBoxViewAttrs, 0, 0);
        toggleText = a.getString(R.styleable.DlBoxViewAttrs_toggleText);
        a.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Child views must be looked up before registerListeners, which attaches click handlers to
        // them.
        tvShowHideDlBox = findViewById(R.id.tvShowHideDlBox);
        tvDownloadTitle = findViewById(R.id.tvDownloadTitle);
        tvDownloadTitle.setText(getResources().getString(R.string.tv_no_app_selected));

        if (!TextUtils.isEmpty(toggleText)) {
            tvShowHideDlBox.setText(toggleText);
        }

        tvClearSelection = findViewById(R.id.tvClearSelection);
        tvYes = findViewById(R.id.tvYes);
        pbDownloadApps = findViewById(R.id.pbDownloadApps);

        registerListeners();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the unregister in onDetachedFromWindow, so status broadcasts are only
        // handled while the view is in a window.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mBroadcastReceiver,
                new IntentFilter(DownloadAppIntentService.ACTION_EXTRACTION_STATUS));
    }

    @Override
    protected void onDetachedFromWindow() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mBroadcastReceiver);

        // Drops the activity reference so a detached view no longer calls into it.
        iCallbacks = sDummyCallbacks;
        super.onDetachedFromWindow();
    }

    private void registerListeners() {
        tvShowHideDlBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle label doubles as the visibility state: showing the "show" text means
                // the box is currently hidden.
                if (tvShowHideDlBox.getText().equals(getResources().
                        getString(R.string.tv_show_download_box))) {
                    showView(200);
                } else {
                    hideView(200);
                }
            }
        });
        tvClearSelection.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                iCallbacks.onClearSelections();
                tvDownloadTitle.setText(getResources().getString(R.string.tv_no_app_selected));
                tvClearSelection.setVisibility(GONE);
                tvYes.setVisibility(GONE);
            }
        });
        tvYes.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action button's text selects the action: grant-access text requests
                // permission, ok text acknowledges a finished extraction, and any other text
                // starts extraction.
                if (tvYes.getText().toString().equalsIgnoreCase(
                        getResources().getString(R.string.tv_grant_access))) {
                    // Selections are cleared and permission requested only if it is still not
                    // granted; in both cases the panel returns to its idle "no app selected" look.
                    if (!PrefsUtil.getInstance(getContext()).isWriteStoragePermsGranted()) {
                        iCallbacks.onClearSelections();
                        iCallbacks.onRequestWriteStoragePermission();
                    }

                    tvYes.setText(getResources().getString(R.string.tv_yes));
                    tvYes.setVisibility(GONE);
                    tvDownloadTitle.setText(getResources().getString(R.string.tv_no_app_selected));
                } else if (tvYes.getText().toString().equalsIgnoreCase(
                        getResources().getString(R.string.tv_ok))) {
                    tvYes.setText(getResources().getString(R.string.tv_yes));
                    tvYes.setVisibility(GONE);
                    tvDownloadTitle.setText(getResources().getString(R.string.tv_no_app_selected));
                } else {
                    // The list is copied into a new ArrayList because putParcelableArrayListExtra
                    // needs an ArrayList of Parcelable items.
                    Intent extractIntent = new Intent(getContext(), DownloadAppIntentService.class);
                    extractIntent.setAction(DownloadAppIntentService.ACTION_EXTRACT_APK);
                    extractIntent.putParcelableArrayListExtra(
                            DownloadAppIntentService.EXTRA_DOWNLOAD_LIST, new ArrayList<>(downloadList));
                    getContext().startService(extractIntent);

                    // Showing the progress bar here makes updateSelectionState ignore selection
                    // changes until the completion broadcast arrives.
                    setDownloadingState();
                }
            }
        });
    }

    /**
     * onShowDlBox fires on every call, even when the box is already shown and the method returns
     * early. The slide back to translationY 0 begins after startDelay milliseconds.
     */
    public void showView(long startDelay) {
        iCallbacks.onShowDlBox();
        if (tvShowHideDlBox.getText().toString().equalsIgnoreCase(getResources()
                .getString(R.string.tv_hide_download_box))) {
            return;
        }
        this.animate()
                .translationY(0)
                .setStartDelay(startDelay);
        tvShowHideDlBox.setText(getResources().getString(R.string.tv_hide_download_box));
    }

    /**
     * Mirrors showView: onHideDlBox always fires, and the label is switched only when the slide
     * actually runs. For example, with a 300 px box and a 48 px toggle, the box moves down 249 px
     * and 51 px stay on screen.
     */
    public void hideView(long startDelay) {
        iCallbacks.onHideDlBox();
        if (tvShowHideDlBox.getText().toString().equalsIgnoreCase(getResources()
                .getString(R.string.tv_show_download_box))) {
            return;
        }
        // Slide down so that only the toggle strip stays visible
        this.animate()
                .translationY(this.getHeight() - tvShowHideDlBox.getHeight() - 3)
                .setStartDelay(startDelay);
        tvShowHideDlBox.setText(getResources().getString(R.string.tv_show_download_box));
    }

    /**
     * Does nothing while extracting. Without write permission it shows the grant-access prompt
     * whatever the count is. A count of 0 hides both buttons. Any other count, for example 3, gets
     * the plural "selected" title with the Yes and Clear buttons.
     */
    public void updateSelectionState(final int selectedCount) {
        if (pbDownloadApps.getVisibility() == VISIBLE) {
            return;
        }

        if (!PrefsUtil.getInstance(getContext()).isWriteStoragePermsGranted()) {
            tvDownloadTitle.setText(getResources().getString(R.string.tv_no_permission));
            tvClearSelection.setVisibility(GONE);
            tvYes.setText(getResources().getString(R.string.tv_grant_access));
            tvYes.setVisibility(VISIBLE);
        } else {
            if (selectedCount == 0) {
                tvDownloadTitle.setText(getResources().getString(R.string.tv_no_app_selected));
                tvYes.setText(getResources().getString(R.string.tv_yes));
                tvClearSelection.setVisibility(GONE);
                tvYes.setVisibility(GONE);
            } else {
                tvDownloadTitle.setText(
                        getResources().getQuantityString(
                                R.plurals.tv_num_of_selected_apps, selectedCount, selectedCount));
                tvYes.setText(getResources().getString(R.string.tv_yes));

                tvClearSelection.setVisibility(VISIBLE);

                tvYes.setVisibility(VISIBLE);
            }
        }
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A false or missing status ends the extraction too, reported as none extracted.
            final boolean status = intent.getBooleanExtra(DownloadAppIntentService.EXTRA_EXTRACTION_STATUS, false);
            final int totalExtracted = intent.getIntExtra(DownloadAppIntentService.EXTRA_TOTAL_EXTRACTED, 0);

            setDownloadCompletedState(status ? totalExtracted : 0);
        }
    };

    public void setDownloadList(List<AppInfo> list) {
        this.downloadList = list;
    }

    /**
     * True from setDownloadingState until setDownloadCompletedState hides the progress bar.
     */
    public boolean isDownloading() {
        return pbDownloadApps.getVisibility() == VISIBLE;
    }

    private void setDownloadingState() {
        iCallbacks.onDownloadStarted();
        tvDownloadTitle.setText(getResources().getString(R.string.tv_extracting_now));
        tvClearSelection.setVisibility(GONE);
        tvYes.setVisibility(GONE);
        pbDownloadApps.setVisibility(VISIBLE);
    }

    /**
     * Zero extracted gets its own message. Otherwise the plural string receives the count twice,
     * once to pick the plural form and once as an argument, along with the backup folder name. The
     * button turns into OK, and pressing it brings back the idle state.
     */
    private void setDownloadCompletedState(final int totalExtracted) {
        iCallbacks.onDownloadCompleted();

        if (totalExtracted == 0) {
            tvDownloadTitle.setText(getResources().getString(R.string.tv_no_app_extracted));
        } else {
            tvDownloadTitle.setText(getResources().getQuantityString(
                    R.plurals.tv_num_of_extracted_apps, totalExtracted, totalExtracted, Constants.BACKUP_FOLDER_NAME));
        }
        tvClearSelection.setVisibility(GONE);
        tvYes.setText(getResources().getString(R.string.tv_ok));
        tvYes.setVisibility(VISIBLE);
        pbDownloadApps.setVisibility(GONE);
    }
}
