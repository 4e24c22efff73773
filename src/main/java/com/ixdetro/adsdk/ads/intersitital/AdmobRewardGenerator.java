/*
 * Wraps an AdMob rewarded video behind InterGenerator. init obtains the rewarded video instance
 * from MobileAds. loadRewardVideo attaches a listener that forwards each lifecycle event except
 * leaving the app, then requests an ad using the sub key as the unit id. showRewardVideo plays the
 * ad once it is loaded, otherwise it reports not-ready. A closed video immediately triggers a new
 * request, and unlike the interstitial there is no interval limit on showing.
 */
package com.ixdetro.adsdk.ads.intersitital;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ixdetro.adsdk.ads.listener.OnRewardListener;
import com.ixdetro.adsdk.utils.JLog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class AdmobRewardGenerator extends InterGenerator {


    /**
     * Null until init runs; isLoaded and loadRewardVideo guard against that.
     */
    private RewardedVideoAd mRewardAd;

    public AdmobRewardGenerator(@NonNull Context context) {
        super(context);
    }


    @Override
    public void init() {
        JLog.i("init reward--->appkey:" + getAppKey() + ",subkey:" + getSubKey());
        mRewardAd = MobileAds.getRewardedVideoAdInstance(getCtx());
    }

    /**
     * The last listener passed to loadRewardVideo, used by showRewardVideo to report that no video
     * is ready.
     */
    private OnRewardListener onRewardListener;

    /**
     * Before init this call only initializes, so a second call is needed to start a load. Each
     * call replaces the ad listener.
     */
    public void loadRewardVideo(@Nullable final OnRewardListener listener) {
        onRewardListener = listener;
        if (mRewardAd != null) {
            mRewardAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                @Override
                public void onRewardedVideoAdLoaded() {
                    if (null != listener)
                        listener.onRewardedVideoAdLoaded();
                }

                @Override
                public void onRewardedVideoAdOpened() {
                    if (null != listener)
                        listener.onRewardedVideoAdOpened();
                }

                @Override
                public void onRewardedVideoStarted() {
                    if (null != listener)
                        listener.onRewardedVideoStarted();
                }

                @Override
                public void onRewardedVideoAdClosed() {
                    if (null != listener)
                        listener.onRewardedVideoAdClosed();
                    // Requests the next video with the same sub key as soon as this one closes, so
                    // the listener is notified of that load as well.
                    mRewardAd.loadAd(getSubKey(), new AdRequest.Builder().build());
                }

                @Override
                public void onRewarded(RewardItem rewardItem) {
                    if (null != listener)
                        listener.onRewarded(mRewardAd, rewardItem);
                }

                // Leaving the application is deliberately not forwarded to the listener.
                @Override
                public void onRewardedVideoAdLeftApplication() {

                }

                @Override
                public void onRewardedVideoAdFailedToLoad(int errorCode) {
                    if (null != listener)
                        listener.onRewardedVideoAdFailedToLoad(errorCode);
                }

                @Override
                public void onRewardedVideoCompleted() {
                    if (null != listener)
                        listener.onRewardedVideoCompleted();
                }
            });
            mRewardAd.loadAd(getSubKey(), new AdRequest.Builder().build());
        } else {
            init();
        }

    }


    public void showRewardVideo() {

        if (isLoaded()) {
            mRewardAd.show();
        } else {
            if (onRewardListener != null) {
                // The not-ready callback and its log happen only when a listener exists.
                onRewardListener.onRewardVideoNotReady();
                JLog.w("未加载完毕,无法展示");
            }
        }
    }


    @Override
    public boolean isLoaded() {
        return null != mRewardAd && mRewardAd.isLoaded();
    }

    @Override
    protected int getAdStyle() {
        return 5;
    }

    @NonNull
    @Override
    protected String getPlatform() {
        return "admob";
    }


}
