/*
 * Static helpers for toasts, the app's own version code, null-or-empty checks, soft keyboard
 * control and RelativeLayout margins. The methods keep no state and do not depend on one another.
 */
package com.nortatra.appbackup.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.List;

/**
 * Helper class containing common utils used for the application.
 */
public final class CommonUtil {

    public static final void showToast(Context context, @StringRes int msgResId, int length) {
        Toast toast = Toast.makeText(context, msgResId, length);
        // Both overloads place the toast at the bottom centre, raised 30 pixels above the edge.
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 30);
        toast.show();
    }

    public static final void showToast(Context context, String message, int length) {
        Toast toast = Toast.makeText(context, message, length);
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 30);
        toast.show();
    }

    public static int getAppVersionCode(Context context) throws PackageManager.NameNotFoundException {
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        // The integer code that the version check compares with the published version_code. Flag 0
        // requests no extra package data.
        return info.versionCode;
    }

    /**
     * Lists count as empty by their size, and any other object counts as empty when its toString()
     * is empty. An empty String or StringBuilder returns true, but an empty Set returns false
     * because it prints as "[]".
     */
    public static final boolean isNullOrEmpty(Object object) {
        if (object == null) {
            return true;
        } else if (object instanceof List<?>) {
            return ((List<?>) object).isEmpty();
        } else {
            return object.toString().isEmpty();
        }
    }


    public static final void showSoftKeyboard(Context context, EditText field) {
        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focus is requested before asking for the keyboard, which shows only for a focused view.
        field.requestFocus();
        inputManager.showSoftInput(field, InputMethodManager.SHOW_IMPLICIT);
    }

    public static final void hideSoftKeyboard(Context context, EditText field) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding uses the field's window token, so the field does not need focus; flag 0 passes no
        // extra options.
        imm.hideSoftInputFromWindow(field.getWindowToken(), 0);
    }


    public static final void setRelativeLayoutMargin(View view, int left, int top, int right, int bottom) {
        // The cast works only when the view sits in a RelativeLayout, and other parameter types
        // throw ClassCastException.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.setMargins(left, top, right, bottom);
        view.setLayoutParams(params);
    }

}
