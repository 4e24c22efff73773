package com.ixdetro.adsdk.rate;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * All rating state sits in one private preferences file. Changing the file name or any key string
 * loses previously saved values.
 */
public class PreferencesHelper {

    private static final String PACKAGE_NAME = "com.ixdetro.adsdk.rate";

    private PreferencesHelper() {
    }

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PACKAGE_NAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor getPreferencesEditor(Context context) {
        return getPreferences(context).edit();
    }

    /**
     * 保存次数
     *
     * @param context   上下文
     * @param showTimes 次数
     */
    public static void saveShowTimes(Context context, int showTimes) {
        // Also stamps the current time under pref_last_show_time. apply() updates memory at once
        // and writes to disk asynchronously.
        getPreferencesEditor(context).putInt("pref_rate_show_pre", showTimes).putLong("pref_last_show_time", System.currentTimeMillis()).apply();
    }

    /**
     * 获取次数偏好值
     *
     * @param context 上下文
     * @return 次数
     */
    public static int getShowTimes(Context context) {
        return getPreferences(context).getInt("pref_rate_show_pre", 0);
    }

    /**
     * 保存不再显示偏好值
     *
     * @param context 上下文
     * @param value   偏好值
     */
    public static void saveNeverShowAgain(Context context, boolean value) {
        // Keep this key string exactly as written, or saved flags can no longer be read.
        getPreferencesEditor(context).putBoolean("pref_never_show_gain", value).apply();

    }

    /**
     * 获取不再显示偏好值
     *
     * @param context 上下文
     * @return 偏好值
     */
    public static boolean getNeverShowAgain(Context context) {
        return getPreferences(context).getBoolean("pref_never_show_gain", false);

    }

    /**
     * 保存点击时间
     *
     * @param context 上下文
     * @param value   毫秒
     */
    public static void saveClickTime(Context context, long value) {
        getPreferencesEditor(context).putLong("pref_click_mills", value).apply();

    }

    /**
     * 获取点击时间
     *
     * @param context 上下文
     * @return 时间
     */
    public static long getClickTime(Context context) {
        // The default 0 means never clicked. AppRate tests for exactly this value.
        return getPreferences(context).getLong("pref_click_mills", 0);
    }

    /**
     * 保存确认点击间隔
     *
     * @param context         上下文
     * @param successInterval 间隔
     */
    public static void saveSuccessInterval(Context context, int successInterval) {
        getPreferencesEditor(context).putInt("pref_success_interval", successInterval).apply();
    }

    /**
     * 获取确认点击间隔
     *
     * @param context 上下文
     */
    public static int getSuccessInterval(Context context) {
        // Defaults to 10 seconds when no interval has been saved.
        return getPreferences(context).getInt("pref_success_interval", 10);
    }

}
