/*
 * Starts a splash ad in the given container. It starts right away when SplashManager is already
 * enabled, otherwise after JAdConf has loaded server configuration and calls back onNext.
 */
package com.ixdetro.adsdk;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.ixdetro.adsdk.ads.SplashManager;
import com.ixdetro.adsdk.ads.listener.OnSplashListener;
import com.ixdetro.adsdk.utils.JLog;

public class SplashHandler {
    private static SplashHandler instance = new SplashHandler();

    /**
     * Read only when the load actually starts. In the deferred path, a listener set after
     * loadSplash but before onNext is still used; set it first to cover the immediate path.
     */
    private OnSplashListener onSplashListener;

    public static SplashHandler getInstance() {
        return instance;
    }


    public void loadSplash(@NonNull final Activity activity, @NonNull final ViewGroup adContainer) {
        if (SplashManager.get().isEnable()) {
            JLog.e("loadSplash--->ready normal");
            SplashManager.get().loadSplash(activity, adContainer, onSplashListener);
        } else {
            JAdConf.get().setUpAfterLoadServerInfo(new JAdConf.OnAdConfListener() {
                @Override
                public void onNext() {
                    JLog.e("loadSplash--->request onNext");
                    SplashManager.get().loadSplash(activity, adContainer, onSplashListener);
                }
            });
        }
    }

    public SplashHandler setOnSplashListener(@NonNull OnSplashListener onSplashListener) {
        this.onSplashListener = onSplashListener;
        return this;
    }


}
