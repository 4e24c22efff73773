/*
 * Wraps an AdMob interstitial behind InterGenerator. init creates the ad object with the sub key
 * as its unit id. loadInterAd attaches a listener that forwards load, click, failure and close
 * events to the caller, then starts a load. showInterAd shows the ad once it is loaded. After each
 * close a fresh ad is requested, so the next show can find one ready. Shows that don't ignore the
 * interval are throttled by a minimum gap in seconds read from the SDK config, and the last show
 * time is stored through JSPUtils so it survives between calls.
 */
package com.ixdetro.adsdk.ads.intersitital;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ixdetro.adsdk.JAdSDK;
import com.ixdetro.adsdk.ads.listener.OnInterstitialListener;
import com.ixdetro.adsdk.utils.JLog;
import com.ixdetro.adsdk.utils.JSPUtils;
import com.ixdetro.adsdk.utils.JUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdmobInterGenerator extends InterGenerator {


    /**
     * Null until init runs; loadInterAd and isLoaded both check for that.
     */
    private InterstitialAd mInterstitialAd;

    public AdmobInterGenerator(@NonNull Context context) {
        super(context);
    }


    /**
     * The listener from the most recent loadInterAd call, kept so showInterAd can report not-ready
     * or interval refusals.
     */
    private OnInterstitialListener onInterstitialListener;

    @Override
    protected int getAdStyle() {
        return 4;
    }


    @NonNull
    @Override
    protected String getPlatform() {
        return "admob";
    }

    @Override
    public void init() {
        mInterstitialAd = new InterstitialAd(JUtils.getApp().getApplicationContext());
        // The sub key doubles as the ad unit id, so it must be set before init is called.
        mInterstitialAd.setAdUnitId(getSubKey());
        JLog.i("init inter--->appkey:" + getAppKey() + ",subkey:" + getSubKey());
    }


    /**
     * If init has not run yet, this call only initializes and does not load, so the caller must
     * call it again. Each call replaces the previous ad listener.
     */
    public void loadInterAd(@Nullable final OnInterstitialListener listener) {
        onInterstitialListener = listener;
        if (mInterstitialAd != null) {
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    if (null != listener) {
                        listener.onAdClose();
                    }
                    // Reloads straight after closing so a new ad is ready for the next show; the
                    // same listener stays attached and will report this load too.
                    mInterstitialAd.loadAd(new AdRequest.Builder().build());
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    if (null != listener) {
                        listener.onAdClick();
                    }
                }


                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    if (null != listener) {
                        listener.onAdLoaded();
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    if (null != listener) {
                        // The platform error code is passed through unchanged with a fixed
                        // message.
                        listener.onAdFail(errorCode, "加载失败");
                    }
                }
            });
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
        } else init();
    }

    @Override
    public boolean isLoaded() {
        return null != mInterstitialAd && mInterstitialAd.isLoaded();
    }

    /**
     * Minimum gap in seconds between shows. It starts at 0, which means no throttle, and keeps its
     * last parsed value when the config entry is later missing or invalid.
     */
    private long interval;

    /**
     * @param ignore 是否忽略间隔时间
     */
    public void showInterAd(boolean ignore) {

        if (isLoaded()) {
            if (ignore) {
                mInterstitialAd.show();
            } else {
                String strInterval = JAdSDK.get().getConfig().get("pos_ad_interstitial_interval_android");
                try {
                    // An empty or unparsable config value leaves interval unchanged; the parse
                    // error is only logged.
                    if (!TextUtils.isEmpty(strInterval)) {
                        interval = Long.valueOf(strInterval);
                    }
                } catch (Exception e) {
                    JLog.e(e);
                }

                long lastTimeMillis = JSPUtils.getInstance().getLong("sp_key_ad_interstitial_last_time", 0);
                long currentTimeMillis = System.currentTimeMillis();
                // For example, a last show at 1,000,000 ms and now 1,045,500 ms gives 45 s, so
                // with an interval of 60 the show is refused.
                Long elapsedSeconds = (currentTimeMillis - lastTimeMillis)/1000;
                JLog.w("lastTimeMillis:" + lastTimeMillis + ",currentTimeMillis:" + currentTimeMillis);
                JLog.w("interval:" + interval+",now interval:"+elapsedSeconds);
                // A stored 0 means no show has been recorded yet, so the first show always passes.
                if (lastTimeMillis == 0 || elapsedSeconds >= interval) {
                    // The time is saved before show() is called, so the gap counts from the show
                    // attempt.
                    JSPUtils.getInstance().put("sp_key_ad_interstitial_last_time", System.currentTimeMillis());
                    mInterstitialAd.show();

                } else {
                    JLog.w("间隔时间内，不再显示");
                    if (onInterstitialListener != null) {
                        onInterstitialListener.onAdFail(-1, "间隔时间内，不再显示");
                    }
                }
            }

        } else {
            if (onInterstitialListener != null) {
                // Not-ready is reported only when a listener was given; without one this branch
                // does nothing.
                onInterstitialListener.onAdNotReady();
                JLog.w("未加载完毕,无法展示");
            }
        }
    }


}
