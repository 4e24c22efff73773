/*
 * Shows a splash from NovaManager as a NovaSplashView. The public loadSplash registers a listener
 * on the manager and calls loadAd. When info arrives, the private overload runs on the UI thread:
 * it wraps the info in a StreamNovaSplash, fills the container with the view and starts it. The
 * view's countdown ticks and its finish are forwarded as tick and close events. A null info counts
 * as a failure and goes to handleSplashFail, while a manager failure is only reported to the
 * listener.
 */
package com.ixdetro.adsdk.ads.splash;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ViewGroup;

import com.ixdetro.adsdk.ads.NovaManager;
import com.ixdetro.adsdk.ads.bean.NovaInfo;
import com.ixdetro.adsdk.ads.bean.StreamNovaSplash;
import com.ixdetro.adsdk.ads.listener.OnSplashListener;
import com.ixdetro.adsdk.ui.NovaSplashView;
import com.ixdetro.adsdk.utils.CountDownTimerUtils;

public class SplashNovaGenerator extends AbsSplashGenerator {

    /**
     * One manager per generator, reused across loadSplash calls.
     */
    private NovaManager novaGenerator;
    public SplashNovaGenerator(@NonNull String appkey, @NonNull String subkey) {
        super(appkey, subkey);
        novaGenerator = new NovaManager(0);
    }

    @NonNull
    @Override
    protected String getPlatform() {
        return "nova";
    }

    @Override
    public void loadSplash(@NonNull final Activity activity, @NonNull final ViewGroup container, @Nullable final OnSplashListener listener) {

        if (listener != null) {
            listener.onAdWillLoad(getPlatform());
        }
        // Replaces any listener set by an earlier loadSplash call on this generator.
        novaGenerator.setOnNovaListener(new NovaManager.OnNovaListener() {
            @Override
            public void onAdReceived(@Nullable final NovaInfo novaInfo) {
                // The view work in the overload has to happen on the UI thread, so it is posted
                // there whatever thread the manager calls back on.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadSplash(activity,container,listener,novaInfo);
                    }
                });
            }

            @Override
            public void onAdFailed(int err_code, @NonNull String err_msg) {
                if (null != listener) {
                    // The manager's own error code is replaced by -1, but its message is kept.
                    listener.onAdFailed(getPlatform(), -1, err_msg);
                }
            }
        });

        novaGenerator.loadAd();
    }

    private void loadSplash(@NonNull final Activity activity, @NonNull final ViewGroup container, @Nullable final OnSplashListener listener, @Nullable final NovaInfo novaInfo) {


        // A null info means there is nothing to show: the failure is reported with a fixed message
        // and the fallback is tried.
        if (novaInfo == null) {
            if (null != listener) {
                listener.onAdFailed(getPlatform(), -1, "未找到可用开屏广告");
            }
            handleSplashFail(activity, container, listener);
            return;
        }
        StreamNovaSplash streamNovaSplash = new StreamNovaSplash(novaInfo);

        NovaSplashView adView = new NovaSplashView(activity);
        // setOnTickListener returns the view, which lets setStream be chained onto it. Finishing
        // the countdown is the only path that reports close.
        adView.setOnTickListener(new CountDownTimerUtils.TickDelegate() {
            @Override
            public void onTick(long pMillisUntilFinished) {
                if (null != listener) {
                    listener.onAdTick(getPlatform(), pMillisUntilFinished);
                }
            }
        }, new CountDownTimerUtils.FinishDelegate() {
            @Override
            public void onFinish() {
                if (null != listener) {
                    listener.onAdClosed(getPlatform());
                }
            }
        }).setStream(streamNovaSplash);


        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        ViewGroup parent = (ViewGroup) adView.getParent();
        if (parent != null) {
            parent.removeAllViewsInLayout();
        }
        // Clears earlier content so the new view is the container's only child. The InLayout
        // variant skips a layout request, and addView then makes one.
        container.removeAllViewsInLayout();
        container.addView(adView, layoutParams);

        adView.show();
        // Display is reported right after show() is called, not from a callback on the view.
        if (listener != null) {
            listener.onAdDisplay(getPlatform());
        }
    }


}
