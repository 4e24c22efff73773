/*
 * Keeps one process-wide native ad manager that sends requests to per-platform proxies in the
 * order of the config's platform list. init creates a proxy for each recognised entry ("gdt",
 * "gdt_express" and "nova") and keeps the config for later lookups. The load methods walk the same
 * list and give the container to the first proxy that is ready. The express path stands apart: it
 * uses only the "gdt_express" proxy and takes no part in the ordered choice or in isNativeAdReady.
 */
package com.ixdetro.adsdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.ixdetro.adsdk.bean.NativeInfo;
import com.ixdetro.adsdk.config.JConf;
import com.ixdetro.adsdk.proxy.INativeProxy;
import com.ixdetro.adsdk.proxyimpl.ProxyGdtNative;
import com.ixdetro.adsdk.proxyimpl.ProxyGdtNativeExpress;
import com.ixdetro.adsdk.proxyimpl.ProxyNovaNative;

/**
 * 原生广告管理类
 */
public final class AdNative implements INativeProxy {

    private static AdNative instance = new AdNative();

    private INativeProxy nativeGdt;

    private INativeProxy nativeGdtExpress;

    private INativeProxy nativeNova;

    /**
     * Kept from init so that each load call can reuse its platform order.
     */
    private JConf jConf;

    private boolean isEnable;

    private AdNative() {
    }

    public static AdNative get() {
        return instance;
    }

    @Override
    public void init(JConf conf) {
        this.jConf = conf;
        isEnable = conf.isEnable();
        // Fields are only ever assigned here, so a second init keeps any proxy from an earlier
        // init even if its platform is no longer listed.
        for (String platform:conf.getPlatformSortData()
             ) {
            if(TextUtils.equals("gdt",platform)){//加载广点通广告
                // Class.forName checks that the platform library is present before the proxy is
                // built. If it is absent, the stack trace is printed and nativeGdt stays null, so
                // that platform is skipped.
                try{
                    Class.forName("com.qq.e.ads.nativ.NativeAD");
                    nativeGdt = ProxyGdtNative.get();
                    nativeGdt.init(conf);
                }catch (ClassNotFoundException e){
                    e.printStackTrace();
                }
            }
            if(TextUtils.equals("gdt_express",platform)){//加载广点通模板广告
                try{
                    Class.forName("com.qq.e.ads.nativ.NativeExpressAD");
                    nativeGdtExpress = ProxyGdtNativeExpress.get();
                    nativeGdtExpress.init(conf);
                }catch (ClassNotFoundException e){
                    e.printStackTrace();
                }
            }
            if(TextUtils.equals("nova",platform)){
                nativeNova = new ProxyNovaNative();
                nativeNova.init(conf);
            }
        }
    }

    @Override
    public boolean isNativeAdReady() {
        // True when the config is enabled and either the "gdt" or the "nova" proxy is ready.
        return isEnable&&(((nativeGdt!=null&&nativeGdt.isNativeAdReady())||(nativeNova!=null&&nativeNova.isNativeAdReady())));
    }

    @Override
    public boolean isNativeExpressReady() {
        return isEnable&&nativeGdtExpress!=null&&nativeGdtExpress.isNativeExpressReady();
    }

    @Override
    public void loadAd(@NonNull ViewGroup nativeAdViewContainer) {
        if(!isEnable)
            return;
        // jConf is set only by init; before init isEnable is still false, so the guard above
        // returns first.
        for(String platform:jConf.getPlatformSortData()){
            // The first listed platform with a ready proxy wins, and break ends the search. If
            // none is ready, the container is left untouched.
            if(TextUtils.equals("gdt",platform)&&nativeGdt!=null&&nativeGdt.isNativeAdReady()){//加载广点通原生广告
                nativeGdt.loadAd(nativeAdViewContainer);
                break;
            }else if(TextUtils.equals("nova",platform)&&nativeNova!=null&&nativeNova.isNativeAdReady()){
                nativeNova.loadAd(nativeAdViewContainer);
                break;
            }
        }
    }

    @Override
    public void loadSmallAd(@NonNull ViewGroup nativeAdViewContainer) {
        if(!isEnable)
            return;
        // Uses the same selection as loadAd, and jConf is non-null here for the same reason.
        for(String platform:jConf.getPlatformSortData()){
            if(TextUtils.equals("gdt",platform)&&nativeGdt!=null&&nativeGdt.isNativeAdReady()){//加载广点通原生广告
                nativeGdt.loadSmallAd(nativeAdViewContainer);
                break;
            }else if(TextUtils.equals("nova",platform)&&nativeNova!=null&&nativeNova.isNativeAdReady()){
                nativeNova.loadSmallAd(nativeAdViewContainer);
                break;
            }
        }
    }

    @Override
    public void loadExpress(@NonNull ViewGroup nativeAdContainer, int maxWidthDp, int maxHeightDp) {
        if(!isEnable)
            return;
        // Unlike the other loads, this one checks no readiness; it calls the express proxy
        // whenever one was created.
        if(nativeGdtExpress!=null){
            nativeGdtExpress.loadExpress(nativeAdContainer,maxWidthDp,maxHeightDp);
        }
    }

    @Nullable
    @Override
    public NativeInfo loadAdStream(@NonNull ViewGroup nativeAdViewContainer) {
        if(!isEnable)
            return null;
        // Returns the chosen proxy's result directly, or null when the config is disabled or no
        // listed platform has a ready proxy.
        for(String platform:jConf.getPlatformSortData()){
            if(TextUtils.equals("gdt",platform)&&nativeGdt!=null&&nativeGdt.isNativeAdReady()){//加载广点通原生广告
                return nativeGdt.loadAdStream(nativeAdViewContainer);
            }else if(TextUtils.equals("nova",platform)&&nativeNova!=null&&nativeNova.isNativeAdReady()){
                return nativeNova.loadAdStream(nativeAdViewContainer);
            }
        }
        return null;
    }

}
