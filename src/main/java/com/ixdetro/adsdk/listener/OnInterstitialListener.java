/*
 * Callbacks following an interstitial ad from load or load failure through opening, impression,
 * click and close.
 */
package com.ixdetro.adsdk.listener;

/**
 * 插屏广告回调
 */
public interface OnInterstitialListener {
    void onAdFailedToLoad(int errorCode);

    void onAdClicked();

    void onAdClosed();

    void onAdImpression();

    void onAdLeftApplication();

    void onAdLoaded();

    void onAdOpened();
}
