/*
 * Converts dp to px with the system display density: 10 dp at density 3 gives 30 px.
 */
package com.ralledor.shortvideo.ybutils;

import android.content.res.Resources;

/**
 * dp 与 px 换算，按系统屏幕密度
 */
public class DpToPxAndPxToDp {

    public static float convertDpToPixel(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
