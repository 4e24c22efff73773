/*
 * Wraps one AdMob interstitial behind a singleton. init reads the app id and unit id stored under
 * "admob" in the config, initializes the SDK, creates the ad, attaches the shared listener and
 * requests the first load. Both show methods store the caller's listener and then show the ad. The
 * shared AdListener forwards each SDK event to whichever listener was stored last. After the ad
 * closes, it requests the next ad right away. Until init has run, showing does nothing and
 * isLoaded returns false.
 */
package com.ixdetro.adsdk.proxyimpl;

import android.support.annotation.Nullable;

import com.ixdetro.adsdk.config.JConf;
import com.ixdetro.adsdk.listener.OnInterstitialListener;
import com.ixdetro.adsdk.proxy.IInterstitialProxy;
import com.ixdetro.adsdk.utils.JLog;
import com.ixdetro.adsdk.utils.JUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

/**
 * 1.初始化
 * 2.显示插屏
 * 3.判断是否加载加载成功
 * 4.广告事件回调
 */
public class ProxyAdMobStitial implements IInterstitialProxy {

    private static ProxyAdMobStitial instance = new ProxyAdMobStitial();

    private ProxyAdMobStitial() {
    }

    public static ProxyAdMobStitial get() {
        return instance;
    }

    private InterstitialAd mInterstitialAd;

    @Override
    public void init(JConf conf) {
        String appId = conf.getPlatformAppData().get("admob");
        String unitId = conf.getPlatformSubData().get("admob");

        JLog.i("初始化AdMob插屏广告,appId/unitId:" + appId + "/" + unitId);
        MobileAds.initialize(JUtils.getApp().getApplicationContext(), appId);
        mInterstitialAd = new InterstitialAd(JUtils.getApp().getApplicationContext());
        mInterstitialAd.setAdUnitId(unitId);
        mInterstitialAd.setAdListener(adListener);
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * 展示插屏
     *
     * @param listener 展示监听器，可能为null
     */
    @Override
    public void showInterstitial(@Nullable OnInterstitialListener listener) {
        // This replaces the previous listener, so events from the reload after a close go to the
        // listener from the latest show.
        this.listener = listener;
        if (mInterstitialAd != null) {
            mInterstitialAd.show();
        }
    }

    @Override
    public void showInterstitial(@Nullable OnInterstitialListener listener, boolean isAppWall) {
        this.listener = listener;
        if (mInterstitialAd != null) {
            mInterstitialAd.show();
        }
    }

    @Override
    public boolean isLoaded() {
        return mInterstitialAd != null && mInterstitialAd.isLoaded();
    }

    private OnInterstitialListener listener;

    /**
     * Field initializers run before the constructor body, so this listener exists before init
     * attaches it.
     */
    private AdListener adListener = new AdListener() {

        @Override
        public void onAdClicked() {
            super.onAdClicked();
            if (listener != null) {
                listener.onAdClicked();
            }
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            if (listener != null) {
                listener.onAdClosed();
            }
            // 提前加载下一次
            if (mInterstitialAd != null) {
                AdRequest adRequest = new AdRequest.Builder().build();
                mInterstitialAd.loadAd(adRequest);
            }
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            if (listener != null) {
                listener.onAdFailedToLoad(errorCode);
            }
        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();
            if (listener != null) {
                listener.onAdImpression();
            }
        }

        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
            if (listener != null) {
                listener.onAdLeftApplication();
            }
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            if (listener != null) {
                listener.onAdLoaded();
            }
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            if (listener != null) {
                listener.onAdOpened();
            }
        }
    };
}
