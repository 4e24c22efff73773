package com.ralledor.shortvideo.utils

import android.content.Context

object Tool {
    /** dp to whole pixels at the screen's density; without a context 1dp counts as 1px. */
    fun dp2px(context: Context?, dp: Float): Int {
        val density = context?.resources?.displayMetrics?.density ?: 1f
        // Adding 0.5 rounds to the nearest pixel; for example, 3dp at density 1.5 gives 4.5 + 0.5,
        // so 5px.
        return (dp * density + 0.5f).toInt()
    }
}
