/*
 * Small UI helpers: show or hide the soft keyboard through InputMethodManager, and format epoch
 * milliseconds with a caller-given pattern. The methods share no state.
 */
package com.selrozo.quanliren.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {

    public static void openSoftKeyboard(Context context, EditText et) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void closeSoftKeyboard(Context context) {
        // Hiding needs the focused view's window token, so any context that is not an Activity, or
        // an Activity with no focused view, leaves the keyboard as it is.
        if (context instanceof Activity) {
            View focus = ((Activity) context).getCurrentFocus();
            if (focus != null) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
            }
        }
    }

    /**
     * Formats a millisecond time stamp in the local time zone.
     */
    public static String formatUTC(long time, String pattern) {
        // A new formatter is built per call; a malformed pattern throws IllegalArgumentException
        // from the SimpleDateFormat constructor.
        return new SimpleDateFormat(pattern).format(new Date(time));
    }
}
