/*
 * Splash ad callbacks: failure, dismissal, load, and remaining milliseconds on each tick.
 */
package com.ixdetro.adsdk.listener;

/**
 * 开屏广告回调
 */
public interface OnSplashListener {
    void onAdFail();

    void onAdDismiss();

    void onAdLoad();

    void onAdTick(long millisUntilFinished);
}
