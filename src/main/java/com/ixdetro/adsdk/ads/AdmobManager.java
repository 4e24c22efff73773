/*
 * Owns the AdMob interstitial and reward-video generators as a singleton. init builds whichever
 * generators the configured interstitial order lists, and the load and show methods forward to
 * them. Load calls report not-ready to their listeners when the matching generator was never
 * built.
 */
package com.ixdetro.adsdk.ads;

import android.content.Context;
import android.text.TextUtils;

import com.ixdetro.adsdk.JAdConf;
import com.ixdetro.adsdk.ads.intersitital.AdmobInterGenerator;
import com.ixdetro.adsdk.ads.intersitital.AdmobRewardGenerator;
import com.ixdetro.adsdk.ads.listener.OnInterstitialListener;
import com.ixdetro.adsdk.ads.listener.OnRewardListener;
import com.ixdetro.adsdk.utils.JLog;

import java.util.ArrayList;
import java.util.List;

public class AdmobManager {

    private AdmobInterGenerator interGenerator;
    private AdmobRewardGenerator rewardGenerator;
    private static AdmobManager mInstance = new AdmobManager();

    /**
     * Filled from JAdConf's interstitial order on the first init that finds it empty, and reused
     * afterwards. Being static, it is shared by every caller.
     */
    private static List<String> enableSort = new ArrayList<>();

    public static AdmobManager get() {
        return mInstance;
    }

    public void init(Context context) {
        if (enableSort.isEmpty()) {
            enableSort = JAdConf.get().getInterSort();
        }
        for (String sort : enableSort) {
            JLog.i(sort);
            if (TextUtils.equals(sort, "admob")) {
                // The null checks keep each generator created and initialized at most once,
                // however many times init runs.
                if (interGenerator == null) {
                    interGenerator = new AdmobInterGenerator(context);
                    interGenerator.init();
                }

            } else if (TextUtils.equals(sort, "admob_video")) {
                if (rewardGenerator == null) {
                    rewardGenerator = new AdmobRewardGenerator(context);
                    rewardGenerator.init();
                }

            }

        }

    }

    public void loadInterAd(OnInterstitialListener onInterstitialListener) {
        if (interGenerator != null) {
            interGenerator.loadInterAd(onInterstitialListener);
        }else{
            if (onInterstitialListener!=null){
                onInterstitialListener.onAdNotReady();
            }
        }
    }

    /**
     * Without an interstitial generator, the call does nothing and no callback fires;
     * showRewardVideo below behaves the same way.
     */
    public void showInterAd(boolean showIfNotReady) {
        if (interGenerator != null)
            interGenerator.showInterAd(showIfNotReady);
    }

    public void loadRewardVideo(OnRewardListener onRewardListener) {
        if (rewardGenerator != null) {
            rewardGenerator.loadRewardVideo(onRewardListener);
        }else {
            if (onRewardListener!=null){
                onRewardListener.onRewardVideoNotReady();
            }
        }
    }

    public void showRewardVideo() {
        if (rewardGenerator != null) {
            rewardGenerator.showRewardVideo();
        }
    }

}
