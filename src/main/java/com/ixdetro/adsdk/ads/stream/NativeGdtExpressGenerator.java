/*
 * Supplies pre-rendered express native ad views from the SDK's NativeExpressAD, tagged platform
 * gdt and style 3. The SDK object is created lazily. initData builds it at full width with height
 * following the content, and gives it a listener that forwards onADLoaded to onAdReceived and
 * onNoAD to onAdFailed. initData then calls reLoadAd. getNativeAd and loadAd call initData first
 * while the object is still null. Render, exposure, click, close and overlay events are ignored.
 */
package com.ixdetro.adsdk.ads.stream;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ViewGroup;

import com.ixdetro.adsdk.utils.JLog;
import com.qq.e.ads.cfg.DownAPPConfirmPolicy;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.List;

/**
 * 腾讯广点通原生广告Express类
 */
public class NativeGdtExpressGenerator extends AbsNativeGenerator<NativeExpressADView> {

    /**
     * Same string the base class builds for gdt with style 3, so init, load and result logs share
     * one tag.
     */
    private static final String tag = "logger_ad_native_gdt_express";

    private NativeExpressAD mNativeAd;

    public NativeGdtExpressGenerator(@NonNull Context context, @NonNull String appKey, @NonNull String subKey) {
        super(context, appKey, subKey);
    }

    @Override
    public int getAdStyle() {
        return 3;
    }

    @NonNull
    @Override
    public String getPlatform() {
        return "gdt";
    }

    @Override
    public void initData() {
        // If the constructor throws, the error is logged and mNativeAd stays null. reLoadAd below
        // still runs, so the scheduled loadAd calls initData again instead of loading.
        try {
            // 全宽, 自适应高度
            mNativeAd = new NativeExpressAD(getCtx(), new ADSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT), getAppKey(), getNativeKey(), new NativeExpressAD.NativeExpressADListener() {
                @Override
                public void onADLoaded(List<NativeExpressADView> list) {
                    onAdReceived(list);
                }

                @Override
                public void onRenderFail(NativeExpressADView nativeExpressADView) {

                }

                @Override
                public void onRenderSuccess(NativeExpressADView nativeExpressADView) {

                }

                @Override
                public void onADExposure(NativeExpressADView nativeExpressADView) {

                }

                @Override
                public void onADClicked(NativeExpressADView nativeExpressADView) {

                }

                @Override
                public void onADClosed(NativeExpressADView nativeExpressADView) {

                }

                @Override
                public void onADLeftApplication(NativeExpressADView nativeExpressADView) {

                }

                @Override
                public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {

                }

                @Override
                public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {

                }

                @Override
                public void onNoAD(AdError adError) {
                    onAdFailed(adError.getErrorCode(), adError.getErrorMsg());
                }
            });
            mNativeAd.setDownAPPConfirmPolicy(DownAPPConfirmPolicy.Default);
            JLog.i(tag, "初始化广告,platform:" + getPlatform() + ",appKey:" + getAppKey() + ",nativeKey:" + getNativeKey());
        } catch (Exception e) {
            JLog.e(tag, "初始化广告,platform:" + getPlatform() + "error:" + e.getMessage());
        }
        reLoadAd();
    }

    @Nullable
    @Override
    public NativeExpressADView getNativeAd() {
        // On the first call, initData has already scheduled a load and set the load time. The
        // reLoadAd inside super.getNativeAd is then normally skipped, and its poll finds an ad
        // only if that load has already returned.
        if (mNativeAd == null) {
            initData();
        }
        return super.getNativeAd();
    }

    @Override
    public void loadAd(int count) {
        // Before init the count is ignored, because initData schedules its own load of
        // defaultCount() ads; after init, a count of 0 or less does nothing.
        if (mNativeAd == null) {
            initData();
        } else if (count > 0) {
            try {
                mNativeAd.loadAD(count);
                JLog.i(tag, "请求广告,platform:" + getPlatform() + ",appKey" + getAppKey() + ",nativeKey:" + getNativeKey());
            } catch (Exception e) {
                // A thrown request is only logged and onAdFailed is not called, so no retry
                // happens until reLoadAd runs again from getNativeAd.
                JLog.e(tag, "请求广告,platform:" + getPlatform() + "error:" + e.getMessage());
            }
        }
    }

    @Override
    public int defaultCount() {
        return 5;
    }
}
