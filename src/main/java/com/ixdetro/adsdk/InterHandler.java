/*
 * Exposes interstitial and reward-video calls as a singleton that forwards each one to
 * AdmobManager. Creating the instance initializes AdmobManager with the application context, so
 * its generators exist before any load or show call.
 */
package com.ixdetro.adsdk;

import android.support.annotation.Nullable;

import com.ixdetro.adsdk.ads.AdmobManager;
import com.ixdetro.adsdk.ads.listener.OnInterstitialListener;
import com.ixdetro.adsdk.ads.listener.OnRewardListener;
import com.ixdetro.adsdk.utils.JUtils;

public class InterHandler {
    private static InterHandler instance = new InterHandler();

    /**
     * This runs when the class is initialized, through the static field. AdmobManager.init only
     * creates generators that are still null, so extra constructions create no duplicates.
     */
    public InterHandler() {
        AdmobManager.get().init(JUtils.getApp());
    }


    public static InterHandler getInstance() {
        return instance;
    }




    public void loadInterstitialAd(@Nullable OnInterstitialListener onInterstitialListener) {
        AdmobManager.get().loadInterAd(onInterstitialListener);
    }

    /**
     * showIfNotReady is passed through unchanged. Nothing happens when no interstitial generator
     * was configured.
     */
    public void showInterstitialAd(boolean showIfNotReady) {
        AdmobManager.get().showInterAd(showIfNotReady);

    }

    public void loadRewardVideo(@Nullable OnRewardListener onRewardListener) {
        AdmobManager.get().loadRewardVideo(onRewardListener);
    }

    public void showRewardVideo() {
        AdmobManager.get().showRewardVideo();

    }

}
