/*
 * Shows the installed apps in a grid, lets the user search and multi-select them, and hands the
 * selection to a download box. onCreate starts the full-list loader. Each load goes through
 * onCreateLoader, which shows the loading status and builds an AppListLoader or a SearchLoader,
 * and then through onLoadFinished, which turns the cursor into a list for the adapter. Taps in the
 * adapter call back into onAppSelected, which pushes the selection to the download box. The box
 * then calls back to resize the list's bottom margin, clear selections or ask for storage
 * permission. The storage-permission and apps-synced flags live in PrefsUtil, and onDestroy resets
 * both.
 */
package com.nortatra.appbackup.activity;

import android.app.LoaderManager;
import android.content.Loader;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nortatra.appbackup.R;
import com.nortatra.appbackup.adapter.AppListAdapter;
import com.nortatra.appbackup.database.DatabaseManager;
import com.nortatra.appbackup.loader.AppListLoader;
import com.nortatra.appbackup.loader.SearchLoader;
import com.nortatra.appbackup.model.AppInfo;
import com.nortatra.appbackup.service.CheckLatestAppVersionIntentService;
import com.nortatra.appbackup.util.CommonUtil;
import com.nortatra.appbackup.util.CursorUtil;
import com.nortatra.appbackup.util.PrefsUtil;
import com.nortatra.appbackup.widget.DownloadBoxView;
import com.nortatra.appbackup.widget.SearchView;

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Serves as the callback target for permissions, loaders, the app adapter, the download box and
 * the search view, so all of their events land in this one object.
 */
public class MainActivity extends AppCompatActivity implements
        EasyPermissions.PermissionCallbacks,
        LoaderManager.LoaderCallbacks<Cursor>,
        AppListAdapter.ICallbacks,
        DownloadBoxView.ICallbacks,
        SearchView.ICallbacks {

    /**
     * Loader ids. LOADER_SEARCH must be started with a bundle holding EXTRA_SEARCH_QUERY, because
     * onCreateLoader reads it without a null check.
     */
    private static final int LOADER_ALL = 100;
    private static final int LOADER_SEARCH = 200;

    private static final int RC_WRITE_EXTERNAL_STORAGE_PERM = 1;

    private Toolbar mToolbar;
    private RecyclerView mRecyclerView;
    /**
     * Kept in a field so onConfigurationChanged can change the column count without replacing the
     * layout manager.
     */
    private GridLayoutManager mLayoutManager;
    private SearchView mSearchView;

    private DownloadBoxView mDlBoxView;

    private LinearLayout llLoading;
    private ProgressBar pbLoading;
    private TextView tvStatus;

    private AppListAdapter mAdapter;

    /**
     * Assigned each time the menu is prepared and handed to toggleSearchView, so it is null until
     * the options menu has been prepared.
     */
    private MenuItem mSearchAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Use the toolbar as the action bar
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        // Setup RecyclerView
        mRecyclerView = findViewById(R.id.rvAppList);
        mRecyclerView.setHasFixedSize(true);

        // Setup RecyclerView's LayoutManager
        final int numOfCols = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 3 : 4;
        mLayoutManager = new GridLayoutManager(this, numOfCols);
        mRecyclerView.setLayoutManager(mLayoutManager);

        llLoading = findViewById(R.id.llLoading);
        pbLoading = findViewById(R.id.pbLoading);
        tvStatus = findViewById(R.id.tvStatus);

        mDlBoxView = findViewById(R.id.vDlBox);
        mDlBoxView.setICallbacks(this);
        // Stays hidden until the first load finishes, when onLoadFinished makes it visible.
        mDlBoxView.setVisibility(View.GONE);

        // Built in code rather than found in the layout, and wired to this activity for onSearch
        // and onCloseSearchView.
        mSearchView = new SearchView(this);
        mSearchView.setICallbacks(this);

        // Init loader
        getLoaderManager().restartLoader(LOADER_ALL, null /*bundle*/, this);

        // Check write external storage permission
        checkMarshmallowPermissions();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Run service to check the latest app version
        CheckLatestAppVersionIntentService.startActionCheckLatestAppVersion(this);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.search, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        mSearchAction = menu.findItem(R.id.action_search);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search:
                mSearchView.toggleSearchView(getSupportActionBar(), mSearchAction);

                // A true result right after toggling means search mode was just switched on, so
                // the callbacks are set again at that point.
                if (mSearchView.ismIsSearchMode()) {
                    mSearchView.setICallbacks(this);
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        // If in search mode, turn off search mode.
        if (mSearchView.ismIsSearchMode()) {
            // Back leaves search mode first, and only exits the activity when search is not
            // active.
            mSearchView.toggleSearchView(getSupportActionBar(), mSearchAction);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        // Closes the shared database every time the activity stops, before the superclass runs its
        // own stop handling.
        closeDatabaseAccess();

        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Both flags are cleared so they do not outlive this activity. The permission flag is set
        // again by checkMarshmallowPermissions on the next onCreate.
        PrefsUtil.getInstance(this).setWriteStoragePermsGranted(false);
        PrefsUtil.getInstance(this).setAppsSynced(false);

        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Landscape gets four columns and every other value gets three. onCreate instead tests for
        // portrait, so an undefined orientation gives four there and three here.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mLayoutManager.setSpanCount(4);
        } else {
            mLayoutManager.setSpanCount(3);
        }
    }

    private void closeDatabaseAccess() {
        DatabaseManager.getInstance(this).closeDatabase();
    }

    /**
     * Applies one visibility to the container, spinner and text together. It always sets the
     * loading text, even when hiding, and showEmptyStatus may then overwrite it.
     */
    private void showLoadingStatus(final int visibility) {
        llLoading.setVisibility(visibility);
        pbLoading.setVisibility(visibility);
        tvStatus.setVisibility(visibility);

        tvStatus.setText(getString(R.string.tv_loading_list));
    }

    /**
     * Reuses the loading container but hides the spinner, leaving only the empty-list message.
     */
    private void showEmptyStatus() {
        llLoading.setVisibility(View.VISIBLE);
        pbLoading.setVisibility(View.GONE);
        tvStatus.setVisibility(View.VISIBLE);

        tvStatus.setText(getString(R.string.tv_empty_list));
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        // Shown before each load is built. onLoadFinished hides it again.
        showLoadingStatus(View.VISIBLE);

        switch (id) {
            case LOADER_SEARCH:
                // The bundle comes from onSearch. A restart of this id without a bundle would fail
                // on this line.
                String searchQuery = bundle.getString(SearchLoader.EXTRA_SEARCH_QUERY);
                return new SearchLoader(this, searchQuery);
            case LOADER_ALL:
            // Any id other than LOADER_SEARCH falls through to the full app list.
            default:
                return new AppListLoader(this);
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Cursor cursor) {
        showLoadingStatus(View.GONE);

        if (loader != null) {
            switch (loader.getId()) {
                case LOADER_ALL:
                case LOADER_SEARCH:
                    // The adapter is created and wired to the callbacks on the first result only.
                    // Later results from either loader just swap its data, and the static
                    // selection list is left untouched.
                    if (mAdapter == null) {
                        mAdapter = new AppListAdapter(this, CursorUtil.convertCursor(cursor));
                        mRecyclerView.setAdapter(mAdapter);
                        mAdapter.setICallbacks(this);
                    } else {
                        mAdapter.updateDataSet(CursorUtil.convertCursor(cursor));
                    }

                    // Runs after the loading status is hidden, so an empty result leaves the
                    // empty-list message showing instead of a blank grid.
                    if (CursorUtil.isEmptyCursor(cursor)) {
                        showEmptyStatus();
                    }

                    // The download box appears once any load has finished, whether or not the
                    // result was empty.
                    mDlBoxView.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        if (loader != null) {
            // Removing the adapter makes AppListAdapter.onDetachedFromRecyclerView swap its
            // callbacks back to the no-op set.
            mRecyclerView.setAdapter(null);
        }
    }

    @Override
    public void onAppSelected(AppInfo appInfo) {
        // Called by the adapter after each toggle. getSelectedApps returns the adapter's own list
        // rather than a copy, so the box holds the live selection.
        mDlBoxView.updateSelectionState(mAdapter.getTotalSelectedApp());
        mDlBoxView.showView(0L);
        mDlBoxView.setDownloadList(mAdapter.getSelectedApps());
    }

    @Override
    public boolean isDownloading() {
        // The adapter ignores taps while this returns true, so the selection cannot change during
        // a download.
        return mDlBoxView.isDownloading();
    }

    @Override
    public void onShowDlBox() {
        // Adjust bottom margin to the download box state
        if (mRecyclerView != null) {
            int bottomMargin;

            // Picks the margin from the selection size. Two selected apps give
            // list_margin_bottom_show, and none gives list_margin_bottom_default.
            if (mAdapter.getSelectedApps().size() > 0) {
                bottomMargin = (int) getResources().getDimension(R.dimen.list_margin_bottom_show);
            } else {
                bottomMargin = (int) getResources().getDimension(R.dimen.list_margin_bottom_default);
            }
            CommonUtil.setRelativeLayoutMargin(mRecyclerView, 0, 0, 0, bottomMargin);
        }
    }

    @Override
    public void onHideDlBox() {
        // Set bottom margin for the hidden download box
        if (mRecyclerView != null) {
            int bottomMargin = (int) getResources().getDimension(R.dimen.list_margin_bottom_hide);
            CommonUtil.setRelativeLayoutMargin(mRecyclerView, 0, 0, 0, bottomMargin);
        }
    }

    @Override
    public void onClearSelections() {
        // Clearing leaves the selection empty, so the onShowDlBox call that follows resolves to
        // the default bottom margin.
        if (mAdapter != null) {
            mAdapter.clearSelections();
            onShowDlBox();
        }
    }

    @Override
    public void onDownloadStarted() {

    }

    @Override
    public void onDownloadCompleted() {
        // Clears the selections but, unlike onClearSelections, does not recompute the list margin.
        if (mAdapter != null) {
            mAdapter.clearSelections();
        }
    }

    @Override
    public void onRequestWriteStoragePermission() {
        checkMarshmallowPermissions();
    }

    @Override
    public void onCloseSearchView() {
        // Closing search replaces any search result with the full list again.
        getLoaderManager().restartLoader(LOADER_ALL, null, this);
    }

    @Override
    public void onSearch(String searchQuery) {
        Bundle bundle = new Bundle();
        bundle.putString(SearchLoader.EXTRA_SEARCH_QUERY, searchQuery);

        // restartLoader drops any running search load and starts a new one with the latest query.
        getLoaderManager().restartLoader(LOADER_SEARCH, bundle, this);
    }

    /**
     * Called from onCreate, from the download box, and by EasyPermissions after a grant. When the
     * permission is already held, only the stored flag is updated.
     */
    @AfterPermissionGranted(RC_WRITE_EXTERNAL_STORAGE_PERM)
    private void checkMarshmallowPermissions() {
        if (!EasyPermissions.hasPermissions(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            // The string is the rationale EasyPermissions shows when asking, and the answer
            // arrives through onRequestPermissionsResult.
            EasyPermissions.requestPermissions(this, getString(R.string.toast_request_write_external_storage),
                    RC_WRITE_EXTERNAL_STORAGE_PERM, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

        } else {
            PrefsUtil.getInstance(this).setWriteStoragePermsGranted(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The result is forwarded to EasyPermissions on the next line, which then calls
        // onPermissionsGranted or onPermissionsDenied.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // EasyPermissions handles the request result.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        PrefsUtil.getInstance(this).setWriteStoragePermsGranted(true);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        // On denial the user sees a long toast, and the stored flag is set to false.
        Toast.makeText(this, getString(R.string.toast_request_write_external_storage_denied), Toast.LENGTH_LONG).show();
        PrefsUtil.getInstance(this).setWriteStoragePermsGranted(false);
    }
}
