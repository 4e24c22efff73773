/*
 * Public singleton facade over NativeManager for native ads. Callers can have it inflate a
 * full-width or small view into a container, pull the raw JStream to render themselves, or place
 * an express view at a given size. They can check readiness first to avoid a false result.
 */
package com.ixdetro.adsdk;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ViewGroup;

import com.ixdetro.adsdk.ads.NativeManager;
import com.ixdetro.adsdk.ads.bean.JStream;

public class NativeHandler {
    private static NativeHandler instance = new NativeHandler();

    private NativeHandler() {

    }

    public static NativeHandler getInstance() {
        return instance;
    }

    /**
     * 填充通栏原生广告位
     *
     * @param view
     */
    public boolean loadAd(@NonNull final ViewGroup view) {
        // Returns false and leaves the container untouched when no source has an ad ready.
        return NativeManager.get().loadNative(view);
    }

    /**
     * 填充小尺寸原生广告位
     *
     * @param view
     */
    public boolean loadSmallAd(@NonNull final ViewGroup view) {
        return NativeManager.get().loadSmallNative(view);
    }

    /**
     * 拉取通栏原生广告位数据，成功拉取返回对象，失败返回空
     *
     * @param context
     */
    @Nullable
    public JStream loadAdStream(@NonNull Context context) {
        return NativeManager.get().loadNative(context);
    }


    /**
     * 判断通栏原生广告是否准备就绪
     */
    public boolean isNativeAdReady() {
        return NativeManager.get().isNativeAdReady();
    }

    public boolean isNativeExpressReady() {
        return NativeManager.get().isNativeExpressReady();
    }

    public boolean loadExpress(@NonNull ViewGroup adContainer,int adWidth, int adHeight) {
       return NativeManager.get().loadNativeExpress(adContainer,adWidth,adHeight);

    }
}
