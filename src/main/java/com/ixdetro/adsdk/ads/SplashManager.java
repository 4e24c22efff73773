/*
 * Holds the ordered list of splash ad platforms that have complete keys and tries them one at a
 * time on the main thread. init must run first to build the enabled list from configuration.
 * loadSplash then copies it into a working queue that loadAdIfAble consumes one platform per call,
 * until a platform starts loading or the queue is empty and onAllAdFailed fires.
 */
package com.ixdetro.adsdk.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.ixdetro.adsdk.JAdConf;
import com.ixdetro.adsdk.ads.listener.OnSplashListener;
import com.ixdetro.adsdk.ads.splash.SplashGdtGenerator;
import com.ixdetro.adsdk.ads.splash.SplashNovaGenerator;
import com.ixdetro.adsdk.utils.JLog;

import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class SplashManager {


    private static final String tag = "logger_ad_splash";

    /**
     * A single eagerly created instance, so the enabled list and generators built by init persist
     * across loads.
     */
    private static SplashManager mInstance = new SplashManager();

    public static SplashManager get() {
        return mInstance;
    }

    @Nullable
    private SplashGdtGenerator splashGdtGenerator;
    @Nullable
    private SplashNovaGenerator splashNovaGenerator;

    /**
     * enableSplashSort is the per-load working queue consumed by loadAdIfAble;
     * enableSplashSortCopy is the enabled order built by init and only read afterwards.
     */
    private ConcurrentLinkedQueue<String> enableSplashSort = new ConcurrentLinkedQueue<>();
    private ConcurrentLinkedQueue<String> enableSplashSortCopy = new ConcurrentLinkedQueue<>();

    public void init() {
        // Runs only while the enabled list is empty, so repeated calls do not re-read
        // configuration; if no platform qualified the first time, a later call tries again.
        if (enableSplashSortCopy.isEmpty()) {
            List<String> mSplashSort = JAdConf.get().getSplashSort();
            for (String platform : mSplashSort) {
                String appKey = JAdConf.get().getAppKey(platform);
                String subKey = JAdConf.get().getSubKey(0, platform);
                // A platform is enabled only with a non-empty appKey and subKey and only if it is
                // gdt or nova; a name listed twice is queued twice but shares one generator.
                if (!TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(subKey)) {
                    if (TextUtils.equals(platform, "gdt")) {
                        if (splashGdtGenerator == null) {
                            splashGdtGenerator = new SplashGdtGenerator(appKey, subKey);
                        }
                        enableSplashSortCopy.offer(platform);
                        JLog.i(tag, "splash init add sort :" + platform);
                    } else if (TextUtils.equals(platform, "nova")) {
                        if (splashNovaGenerator == null) {
                            splashNovaGenerator = new SplashNovaGenerator(appKey, subKey);
                        }
                        enableSplashSortCopy.offer(platform);
                        JLog.i(tag, "splash init add sort :" + platform);
                    }
                }
            }
        }
    }

    public boolean isEnable() {
        return enableSplashSortCopy.peek() != null;
    }

    /**
     * Refills the working queue from the enabled order, so every load starts again from the first
     * platform.
     */
    public void loadSplash(@NonNull Activity activity, @NonNull ViewGroup viewGroup, @Nullable OnSplashListener onSplashListener) {
        enableSplashSort.clear();
        enableSplashSort.addAll(enableSplashSortCopy);
        JLog.i(tag, "start to load splash");
        loadAdIfAble(activity, viewGroup, onSplashListener);
    }

    public void loadAdIfAble(@NonNull final Activity activity, @NonNull final ViewGroup viewGroup, @Nullable final OnSplashListener onSplashListener) {
        // Each call takes one platform off the queue. Example: with order [gdt, nova], the first
        // call loads gdt, a second loads nova, and a third gets null and fires onAllAdFailed on
        // the calling thread.
        final String platform = enableSplashSort.poll();
        if (TextUtils.isEmpty(platform)) {
            JLog.i(tag, "splash end to load ,no more platform");
            if (onSplashListener != null) {
                onSplashListener.onAllAdFailed();
            }
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (TextUtils.equals(platform, "gdt") && splashGdtGenerator != null) {
                        JLog.i(tag, "splash start to load ,current:" + platform);
                        splashGdtGenerator.loadSplash(activity, viewGroup, onSplashListener);
                    } else if (TextUtils.equals(platform, "nova") && splashNovaGenerator != null) {
                        JLog.i(tag, "splash start to load ,current:" + platform);
                        splashNovaGenerator.loadSplash(activity, viewGroup, onSplashListener);
                    } else {
                        loadAdIfAble(activity, viewGroup, onSplashListener);
                    }
                }
            });
        }
    }
}
