/*
 * One static helper that works on an activity's window: it swaps the window background for a fully
 * transparent ColorDrawable and clears FLAG_DIM_BEHIND, leaving the theme and layout as they are.
 */
package com.ixdetro.adsdk.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.WindowManager;

/**
 * 屏幕相关工具
 */
public final class ScreenUtils {

    private ScreenUtils() {
    }

    /**
     * 把 Activity 的窗口变为透明、不变暗，下面的界面保持可见
     */
    public static void convertActivityToTranslucent(Activity activity) {
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }
}
