/*
 * Writes debug lines under one fixed tag; a null message logs as "null".
 */
package com.selrozo.quanliren.util;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "quanliren";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
