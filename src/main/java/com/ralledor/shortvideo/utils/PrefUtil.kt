/*
 * Reads and writes integers in the private file "app_prefs", opening it on each call; writes use
 * apply(), so a following getInt sees the value before it reaches disk.
 */
package com.ralledor.shortvideo.utils

import android.content.Context

/** The app's own settings, kept in one preferences file. */
object PrefUtil {
    private const val NAME = "app_prefs"

    fun putInt(context: Context, key: String, value: Int) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putInt(key, value).apply()
    }

    fun getInt(context: Context, key: String, defValue: Int): Int {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getInt(key, defValue)
    }
}
