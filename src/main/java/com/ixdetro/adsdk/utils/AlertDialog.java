/*
 * Returns a framework android.app.AlertDialog builder for the given activity; the fully qualified
 * name avoids a clash with this class's own name.
 */
package com.ixdetro.adsdk.utils;

import android.app.Activity;

/**
 * SDK 提示框：系统 AlertDialog 的构建入口（不依赖宿主 Activity 的主题）
 */
public final class AlertDialog {

    private AlertDialog() {
    }

    public static android.app.AlertDialog.Builder newBuilder(Activity activity) {
        return new android.app.AlertDialog.Builder(activity);
    }
}
