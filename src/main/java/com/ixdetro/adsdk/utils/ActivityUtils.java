/*
 * Tracks live activities in a static list, with the most recently created or resumed activity
 * last. Lifecycle callbacks keep the list current, so SDK code can find the top activity without
 * being given one. Each activity appears once and is removed when it is destroyed.
 */
package com.ixdetro.adsdk.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.annotation.Nullable;

import java.util.LinkedList;

/**
 * 记录存活的 Activity，最近进入前台的在栈顶
 */
public final class ActivityUtils {

    private static final LinkedList<Activity> STACK = new LinkedList<>();

    private ActivityUtils() {
    }

    static void register(Application app) {
        // Starts from an empty list. An activity created before registration is unknown until it
        // is next resumed.
        STACK.clear();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                toTop(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                toTop(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                STACK.remove(activity);
            }
        });
    }

    private static void toTop(Activity activity) {
        // Removing and then appending keeps each activity once and moves it to the top. For
        // example, list A, B becomes B, A when A resumes.
        STACK.remove(activity);
        STACK.addLast(activity);
    }

    @Nullable
    public static Activity getTopActivity() {
        // Returns null while nothing is tracked, for example before the first activity is created.
        return STACK.isEmpty() ? null : STACK.getLast();
    }
}
