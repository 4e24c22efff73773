/*
 * Keeps one process-wide interstitial manager that wraps the proxy for the "admob" platform entry
 * and limits how often an ad may be shown. init picks the proxy and reads the minimum gap in
 * seconds from JAdSDK's config. showInterstitial compares that gap with the last show time kept in
 * JSPUtils, then hands off to the proxy only when the config is enabled and an ad is loaded.
 */
package com.ixdetro.adsdk;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ixdetro.adsdk.config.JConf;
import com.ixdetro.adsdk.listener.OnInterstitialListener;
import com.ixdetro.adsdk.proxy.IInterstitialProxy;
import com.ixdetro.adsdk.proxyimpl.ProxyAdMobStitial;
import com.ixdetro.adsdk.utils.JLog;
import com.ixdetro.adsdk.utils.JSPUtils;

public final class AdInterstitial implements IInterstitialProxy {

    private static AdInterstitial instance= new AdInterstitial();

    private IInterstitialProxy interstitialProxy;

    private boolean isEnable;

    /**
     * Stays 0 when the config value is empty or not a number (the parse error is only logged),
     * which turns the throttle off.
     */
    private long interval;//跳转插屏间隔时间

    private AdInterstitial() {
    }

    public static AdInterstitial get() {
        return instance;
    }

    @Override
    public void init(JConf conf) {
        isEnable = conf.isEnable();
        // If no entry equals "admob", the proxy stays null, so isLoaded returns false and every
        // show reports failure.
        for(String platform:conf.getPlatformSortData()){
            if(TextUtils.equals("admob",platform)){//加载admob广告
                interstitialProxy = ProxyAdMobStitial.get();
                interstitialProxy.init(conf);
            }
        }

        String intervalStr = JAdSDK.get().getConfig().get("pos_ad_interstitial_interval_android");
        try{
            if(!TextUtils.isEmpty(intervalStr))
                this.interval = Long.valueOf(intervalStr);
        }catch (Exception e){
            JLog.e(e);
        }
    }

    @Override
    public boolean isLoaded() {
        return interstitialProxy!=null&&interstitialProxy.isLoaded();
    }

    @Override
    public void showInterstitial(@Nullable OnInterstitialListener interstitialListener){
        showInterstitial(interstitialListener,false);
    }

    @Override
    public void showInterstitial(@Nullable OnInterstitialListener interstitialListener,boolean isTest) {
        long lastMillis = JSPUtils.getLong("pos_ad_interstitial_interval_android",0L);//获取上次跳转的时间
        long currentMillis = System.currentTimeMillis();//当前时间
        // Counts whole seconds elapsed; for example, a last show 45,500 ms ago gives 45, which an
        // interval of 60 rejects.
        Long intervalLong = (currentMillis-lastMillis)/1000L;//间隔的秒数
        JLog.w("lastTimeMillis:"+lastMillis+",currentTimeMillis:"+currentMillis);
        JLog.w("interval:"+interval+",now interval:"+intervalLong);
        // A stored time of zero means there was no earlier show, so the first call is never
        // throttled. Test calls skip this check.
        if(!isTest&&lastMillis!=0L&&intervalLong<interval){
            JLog.w("间隔时间内，不再显示");
            if(interstitialListener!=null)
                interstitialListener.onAdFailedToLoad(-1);
            return;
        }
        if(isEnable&&isLoaded()){
            // The time is written before handing off and only for real shows, so a test show does
            // not start a new gap.
            if(!isTest)
                JSPUtils.putLong("pos_ad_interstitial_interval_android", System.currentTimeMillis());//存储本次显示时间
            interstitialProxy.showInterstitial(interstitialListener);
        }else{
            if(interstitialListener!=null)
                interstitialListener.onAdFailedToLoad(-1);
        }
    }


}
