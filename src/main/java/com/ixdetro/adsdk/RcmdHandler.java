/*
 * Shows a recommendation interstitial dialog at most once per configured interval.
 * loadInterRecommend checks an on/off config value, reads the interval, then asks a NovaManager
 * for an ad. The result callback moves to the UI thread and compares the current time against a
 * persisted last-shown timestamp. It then either shows RecommendDialog or reports the ad as
 * disabled through the listener.
 */
package com.ixdetro.adsdk;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ixdetro.adsdk.ads.NovaManager;
import com.ixdetro.adsdk.ads.bean.NovaInfo;
import com.ixdetro.adsdk.ads.bean.StreamNovaInter;
import com.ixdetro.adsdk.ads.listener.OnInterRecommendListener;
import com.ixdetro.adsdk.ui.RecommendDialog;
import com.ixdetro.adsdk.utils.JLog;
import com.ixdetro.adsdk.utils.JSPUtils;

import java.util.Map;

public class RcmdHandler {
    private static RcmdHandler sInstance = new RcmdHandler();
    /**
     * Interval in seconds, kept on the singleton. It is only overwritten when a parseable value is
     * configured, so otherwise it keeps the previous call's value, or 0 on first use.
     */
    private long interval;

    private RcmdHandler() {

    }


    /**
     * 加载插屏推荐广告，距上次显示未超过配置的间隔时不再显示
     *
     * @param onInterRecommendListener 插屏推荐广告的监听回调
     * @see OnInterRecommendListener
     */
    public void loadInterRecommend(@NonNull final Activity activity,@Nullable final OnInterRecommendListener onInterRecommendListener) {

        Map<String, String> jAdConf = JAdSDK.get().getConfig();
        String enable = jAdConf.get("pos_ad_sort_interrecommend_android");
        // Only the exact string "false" disables the slot. A missing key falls through and loads
        // the ad.
        if (TextUtils.equals(enable, String.valueOf(false))) {
            if (onInterRecommendListener != null)
                onInterRecommendListener.onAdDisable();
        } else {

            NovaManager novaFactory = new NovaManager(2);
            String time = jAdConf.get("pos_ad_interrecommend_interval_android");
            try {
                if (!TextUtils.isEmpty(time)){
                    interval = Long.valueOf(time);
                }
            } catch (Exception e) {
                JLog.e(e);
            }
            novaFactory.setOnNovaListener(new NovaManager.OnNovaListener() {
                @Override
                public void onAdReceived(@Nullable final NovaInfo novaNative) {
                    // Dialog work is posted to the activity's UI thread rather than done on the
                    // callback's own thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (novaNative != null) {
                                long lastTimeMillis = JSPUtils.getInstance().getLong("sp_key_ad_interrecommend_last_time", 0L);
                                long currentTimeMillis = System.currentTimeMillis();
                                // Integer division truncates to whole seconds. For example, 59,999
                                // ms elapsed counts as 59 s, which is still below an interval of
                                // 60.
                                Long elapsedSeconds = (currentTimeMillis - lastTimeMillis) / 1000;
                                JLog.w("lastTimeMillis:"+lastTimeMillis+",currentTimeMillis:"+currentTimeMillis);
                                JLog.w("interval:"+interval+",now interval:"+elapsedSeconds);
                                // A stored 0 means the dialog has never been shown, so it shows
                                // regardless of interval. With an interval of 0, every received ad
                                // is shown.
                                if (lastTimeMillis == 0L || elapsedSeconds >= interval) {
                                    // The timestamp is saved before the dialog is shown, so the
                                    // next interval starts from this display attempt.
                                    JSPUtils.getInstance().put("sp_key_ad_interrecommend_last_time", System.currentTimeMillis());
                                    new RecommendDialog(activity).setListener(onInterRecommendListener).setBundle(new StreamNovaInter(novaNative)).show();

                                } else {
                                    JLog.w("间隔时间内，不再显示");
                                    if (onInterRecommendListener != null)
                                        onInterRecommendListener.onAdDisable();
                                }

                            } else {
                                if (onInterRecommendListener != null)
                                    onInterRecommendListener.onAdDisable();
                            }
                        }
                    });
                }

                @Override
                public void onAdFailed(int code, @NonNull String msg) {
                    // A load failure is reported as onAdFail, distinct from the onAdDisable used
                    // for switched-off or throttled cases. It is delivered without switching
                    // threads.
                    if (onInterRecommendListener != null) {
                        onInterRecommendListener.onAdFail();
                    }
                }
            });
            novaFactory.loadAd();
        }


    }


    protected static RcmdHandler getInstance() {
        return sInstance;
    }


}
