/*
 * Logs debug text under one tag; a null message is logged as "null".
 */
package com.ralledor.shortvideo.ybutils;

import android.util.Log;

/**
 * 调试日志
 */
public class YBPrint {
    private static final String TAG = "YBPrint";

    public static void p(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
