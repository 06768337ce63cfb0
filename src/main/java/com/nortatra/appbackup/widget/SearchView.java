/*
 * Provides a search field shown in the action bar: toggleSearchView swaps the title for this view
 * and back, attaching the editor listener on opening and removing it on closing. A keyboard search
 * action sends the typed text to the activity through onSearch, but a repeat of the last keyword
 * (ignoring case) is skipped. mIsSearchMode records which state is active. The EditText is taken
 * from the action bar's custom view on first opening.
 */
package com.nortatra.appbackup.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortatra.appbackup.R;
import com.nortatra.appbackup.util.CommonUtil;

public class SearchView extends LinearLayout {

    private boolean mIsSearchMode = false;

    /**
     * Last keyword passed to onSearch; cleared when the view closes, so reopening can submit the
     * same word again.
     */
    private String mSearchKeyword;

    private EditText etSearch;

    /**
     * No-op stubs until setICallbacks runs and again after detach, so callback calls never need a
     * null check.
     */
    private ICallbacks iCallbacks = sDummyCallbacks;
    private static ICallbacks sDummyCallbacks = new ICallbacks() {
        @Override
        public void onCloseSearchView() {
        }

        @Override
        public void onSearch(String keyword) {
        }
    };

    public interface ICallbacks {
        void onCloseSearchView();

        void onSearch(String keyword);
    }

    public SearchView(Context context) {
        super(context);
        initView(context);
    }

    public void setICallbacks(Activity activity) {
        if (activity instanceof ICallbacks) {
            iCallbacks = (ICallbacks) activity;
        } else {
            throw new IllegalStateException("Activity must implement custom view's callbacks.");
        }
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_search, this);
    }

    @Override
    protected void onDetachedFromWindow() {
        iCallbacks = sDummyCallbacks;
        super.onDetachedFromWindow();
    }

    private void registerListeners() {
        if (!CommonUtil.isNullOrEmpty(etSearch)) {
            etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only the search action is handled. If the last keyword was "Maps",
                    // submitting "maps" returns false without calling onSearch. When no keyword is
                    // stored yet, any text is submitted, including an empty one.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        if (!TextUtils.isEmpty(mSearchKeyword)) {
                            if (mSearchKeyword.equalsIgnoreCase(
                                    v.getText().toString())) {
                                return false;
                            }
                        }

                        mSearchKeyword = v.getText().toString();

                        iCallbacks.onSearch(mSearchKeyword);
                        return true;
                    }
                    return false;
                }
            });

            // Focus is moved to the field so typing goes straight into it when search opens.
            etSearch.requestFocus();
        }
    }

    private void removeListeners() {
        if (!CommonUtil.isNullOrEmpty(etSearch)) {
            etSearch.setOnEditorActionListener(null);
        }
    }

    public boolean ismIsSearchMode() {
        return mIsSearchMode;
    }

    /**
     * Each call flips between the two modes. Closing notifies the activity, hides the keyboard,
     * clears the keyword and the text, restores the title and the search icon, and detaches the
     * listener. Opening installs this view full-size as the custom view, tints the field white,
     * shows the clear icon, attaches the listener and shows the keyboard.
     */
    public void toggleSearchView(ActionBar actionBar, MenuItem item) {
        if (mIsSearchMode) {
            iCallbacks.onCloseSearchView();
            CommonUtil.hideSoftKeyboard(getContext(), etSearch);

            mSearchKeyword = null;
            etSearch.setText(null);

            actionBar.setDisplayShowCustomEnabled(false);
            actionBar.setDisplayShowTitleEnabled(true);

            item.setIcon(ContextCompat.getDrawable(getContext(), R.drawable.ic_menu_search));

            removeListeners();
            mIsSearchMode = false;
        } else {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(this, new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
            actionBar.setDisplayShowTitleEnabled(false);

            if (CommonUtil.isNullOrEmpty(etSearch)) {
                // The lookup goes through the action bar's custom view, which is this view only
                // after setCustomView above, so it has to stay after that call.
                etSearch = actionBar.getCustomView().findViewById(R.id.etSearch);
            }
            etSearch.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

            item.setIcon(ContextCompat.getDrawable(getContext(), R.drawable.abc_ic_clear_material));

            registerListeners();
            CommonUtil.showSoftKeyboard(getContext(), etSearch);
            mIsSearchMode = true;
        }
    }
}
