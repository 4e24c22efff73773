/*
 * Keeps the process Application in a static field; init stores it and starts activity tracking.
 * When init was never called, getApp finds the current application through reflection on the
 * framework's ActivityThread. If that fails, getApp throws IllegalStateException.
 */
package com.ixdetro.adsdk.utils;

import android.annotation.SuppressLint;
import android.app.Application;

/**
 * 持有 Application，供 SDK 各处取用；同时登记 Activity 栈（ActivityUtils）
 */
public class JUtils {

    @SuppressLint("StaticFieldLeak")
    private static Application sApplication;

    public static void init(Application app) {
        // The same-instance check keeps ActivityUtils from registering its callbacks twice when
        // init is called repeatedly.
        if (sApplication == app) {
            return;
        }
        sApplication = app;
        ActivityUtils.register(app);
    }

    static boolean isInit() {
        return sApplication != null;
    }

    public static Application getApp() {
        if (sApplication == null) {
            try {
                // 未初始化时取当前进程的 Application
                Class<?> activityThread = Class.forName("android.app.ActivityThread");
                init((Application) activityThread.getMethod("currentApplication").invoke(null));
            } catch (Exception e) {
                throw new IllegalStateException("JUtils: no application", e);
            }
        }
        return sApplication;
    }
}
