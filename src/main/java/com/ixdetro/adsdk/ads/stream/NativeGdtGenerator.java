/*
 * Supplies data-only native ads (NativeADDataRef) from the SDK's NativeAD, tagged platform gdt and
 * style 1. It uses the same lazy setup as the express generator: initData builds the SDK object
 * and calls reLoadAd, and getNativeAd and loadAd run initData while that object is still null.
 * Both a failed request (onNoAD) and an error on a single ad (onADError) go to onAdFailed, so
 * either can start a reload when the queue is empty.
 */
package com.ixdetro.adsdk.ads.stream;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ixdetro.adsdk.utils.JLog;
import com.qq.e.ads.cfg.DownAPPConfirmPolicy;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.comm.util.AdError;

import java.util.List;

/**
 * 腾讯广点通原生广告类
 */

public class NativeGdtGenerator extends AbsNativeGenerator<NativeADDataRef> {

    /**
     * Null until initData succeeds; a failed construction leaves it null, so the next loadAd
     * retries initData instead of loading.
     */
    private NativeAD mNativeAd;

    public NativeGdtGenerator(@NonNull Context context, @NonNull String appKey, @NonNull String subKey) {
        super(context, appKey, subKey);
    }

    @Override
    public int getAdStyle() {
        return 1;
    }

    @NonNull
    @Override
    public String getPlatform() {
        return "gdt";
    }

    @Override
    public void initData() {
        try {
            mNativeAd = new NativeAD(getCtx(), getAppKey(), getNativeKey(), new NativeAD.NativeAdListener() {
                @Override
                public void onADLoaded(List<NativeADDataRef> list) {
                    onAdReceived(list);
                }

                @Override
                public void onNoAD(AdError adError) {
                    onAdFailed(adError.getErrorCode(), adError.getErrorMsg());
                }

                @Override
                public void onADStatusChanged(NativeADDataRef nativeADDataRef) {

                }

                @Override
                public void onADError(NativeADDataRef nativeADDataRef, AdError adError) {
                    onAdFailed(adError.getErrorCode(), adError.getErrorMsg());
                }
            });
            mNativeAd.setDownAPPConfirmPolicy(DownAPPConfirmPolicy.Default);
            // Logged with the one-argument JLog form, without the tag the express generator
            // passes.
            JLog.i("初始化广告,platform:" + getPlatform() + ",appKey:" + getAppKey() + ",nativeKey:" + getNativeKey());
        } catch (Exception e) {
            JLog.e("初始化广告错误 platform:" + getPlatform() + "error:" + e.getMessage());
        }
        reLoadAd();
    }

    @Override
    public int defaultCount() {
        return 5;
    }

    @Nullable
    @Override
    public NativeADDataRef getNativeAd() {
        if (mNativeAd == null) {
            initData();
        }
        return super.getNativeAd();
    }

    @Override
    public void loadAd(int count) {
        // Before init the count is ignored, and initData schedules a load of 5 ads; after init, a
        // count of 0 or less does nothing.
        if (mNativeAd == null) {
            initData();
        } else if (count > 0) {
            try {
                mNativeAd.loadAD(count);
                JLog.i("请求广告,platform:" + getPlatform() + ",appKey" + getAppKey() + ",nativeKey:" + getNativeKey());
            } catch (Exception e) {
                JLog.e("请求广告,platform:" + getPlatform() + "error:" + e.getMessage());
            }
        }

    }
}
