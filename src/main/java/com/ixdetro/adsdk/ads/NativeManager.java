/*
 * Picks a native ad from several sources in the configured priority order and places it in views.
 * init reads the native order from JAdConf and builds the nova, gdt and gdt_express generators it
 * names. loadNative then walks the order and returns the first ready ad wrapped as a JStream,
 * which the view methods wrap in NativeAdView or SmallNativeView. Express ads skip the stream path
 * and come straight from the gdt_express generator. Readiness checks walk the same order and build
 * any generators that are still missing.
 */
package com.ixdetro.adsdk.ads;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.ixdetro.adsdk.JAdConf;
import com.ixdetro.adsdk.ads.bean.JStream;
import com.ixdetro.adsdk.ads.bean.NovaInfo;
import com.ixdetro.adsdk.ads.bean.StreamGDT;
import com.ixdetro.adsdk.ads.bean.StreamNovaNative;
import com.ixdetro.adsdk.ads.stream.NativeGdtExpressGenerator;
import com.ixdetro.adsdk.ads.stream.NativeGdtGenerator;
import com.ixdetro.adsdk.ui.NativeAdView;
import com.ixdetro.adsdk.ui.SmallNativeView;
import com.ixdetro.adsdk.utils.JLog;
import com.ixdetro.adsdk.utils.JUtils;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.ads.nativ.NativeExpressADView;

import java.util.ArrayList;
import java.util.List;

public class NativeManager {
    private static NativeManager mInstance = new NativeManager();
    private NativeGdtGenerator mGdtGenerator;
    private NativeGdtExpressGenerator mExpressGenerator;
    private NovaManager mNovaGenerator;
    private static final String tag = "logger_ad_native";

    /**
     * Static priority list of source names. Later methods iterate it in order, so init must fill
     * it before they can find anything; an empty list makes every lookup return null or false.
     */
    private static List<String> enableSort = new ArrayList<>();


    public static NativeManager get() {
        return mInstance;
    }

    public void init(Context context) {
        if (enableSort.isEmpty()) {
            enableSort = JAdConf.get().getNativeSort();
        }
        for (String sort : enableSort) {
            if (TextUtils.equals(sort, "nova")) {
                initNova();
            } else if (TextUtils.equals(sort, "gdt")) {
                initGdt(context);
            } else if (TextUtils.equals(sort, "gdt_express")) {
                initGdtExpress(context);
            }
        }
    }

    private void initNova() {
        if (mNovaGenerator == null) {
            // Created and asked to load immediately, so loading starts before the first poll of
            // getNovaAd.
            mNovaGenerator = new NovaManager(1);
            mNovaGenerator.loadAd();
        }
    }

    private void initGdt(Context context) {
        String appKey = JAdConf.get().getAppKey("gdt");
        String subKey = JAdConf.get().getSubKey(1, "gdt");
        JLog.i(tag, "init native gdt--->appKey" + appKey + "subKey:" + subKey);
        // The gdt generator is built only once, and only when both the app key and the slot key
        // are non-empty. Otherwise it stays null and that source yields nothing.
        if (mGdtGenerator == null && !TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(subKey)) {
            mGdtGenerator = new NativeGdtGenerator(context, appKey, subKey);
            mGdtGenerator.initData();
        }
    }

    private void initGdtExpress(Context context) {
        String appKey = JAdConf.get().getAppKey("gdt");
        String subKey = JAdConf.get().getSubKey(3, "gdt");
        JLog.i(tag, "init native gdtExpress--->appKey" + appKey + "subKey:" + subKey);
        if (mExpressGenerator == null && !TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(subKey)) {
            mExpressGenerator = new NativeGdtExpressGenerator(context, appKey, subKey);
            mExpressGenerator.initData();
        }
    }

    public boolean loadNative(@NonNull ViewGroup adContainer) {
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        Context context = adContainer.getContext();
        JStream stream = loadNative(context);
        if (stream == null) {
            JLog.w(tag, "get native null");
            return false;
        }
        NativeAdView adView = new NativeAdView(context);

        adView.setStream(stream);
        ViewGroup parent = (ViewGroup) adView.getParent();
        if (parent != null) {
            parent.removeAllViews();
        }
        // Clearing the container first keeps it to a single ad view across repeated calls.
        adContainer.removeAllViews();
        adContainer.addView(adView, layoutParams);
        JLog.w(tag, "get native success");
        return true;
    }


    public boolean loadNativeExpress(@NonNull ViewGroup adContainer,int adWidth, int adHeight) {
        // The container's own layout params are resized to adWidth by adHeight before the
        // generator check, so they change even when false is returned. The same params object is
        // passed when the ad view is added.
        ViewGroup.LayoutParams layoutParams = adContainer.getLayoutParams();
        layoutParams.width = adWidth;
        layoutParams.height = adHeight;

        if (mExpressGenerator == null) {
            JLog.w(tag, "get native express null");
            return false;
        }
        NativeExpressADView adView = mExpressGenerator.getNativeAd();
        if (adView == null) return false;
        adView.render();
        // If the express view is still attached to a previous parent, it is detached, because
        // Android throws IllegalStateException when adding a view that already has a parent.
        ViewGroup parent = (ViewGroup) adView.getParent();
        if (parent != null) {
            parent.removeAllViews();
        }
        adContainer.removeAllViews();
        adContainer.addView(adView, layoutParams);
        JLog.w(tag, "get native express success");
        return true;
    }





    public boolean loadSmallNative(@NonNull ViewGroup adContainer) {
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Context context = adContainer.getContext();
        JStream stream = loadNative(context);
        if (stream == null) {
            JLog.w(tag, "get native small null");
            return false;
        }
        SmallNativeView adView = new SmallNativeView(context);
        adView.setStream(stream);
        ViewGroup parent = (ViewGroup) adView.getParent();
        if (parent != null) {
            parent.removeAllViews();
        }
        adContainer.removeAllViews();
        adContainer.addView(adView, layoutParams);
        JLog.w(tag, "get native small success");

        return true;
    }


    /**
     * Only nova and gdt are consulted here; gdt_express entries are ignored. A missing generator
     * is built on the spot but not polled in the same pass, and an empty source falls through to
     * the next entry. For example, order [nova, gdt] with no nova ad but a gdt ad returns a
     * StreamGDT; null means no source had an ad.
     */
    public JStream loadNative(Context context) {

        for (String sort : enableSort) {
            if (TextUtils.equals(sort, "nova")) {
                if (mNovaGenerator == null) {
                    initNova();
                } else {
                    NovaInfo novaNative = mNovaGenerator.getNovaAd();
                    if (novaNative == null) {
                        continue;
                    }
                    return new StreamNovaNative(novaNative);
                }
            } else if (TextUtils.equals(sort, "gdt")) {
                if (mGdtGenerator == null) {
                    initGdt(context);
                } else {
                    NativeADDataRef gdtNative = mGdtGenerator.getNativeAd();
                    if (gdtNative == null) {
                        continue;
                    }
                    return new StreamGDT(gdtNative);
                }
            }
        }

        return null;
    }


    /**
     * 判断原生广告是否准备就绪
     */
    public boolean isNativeAdReady() {
        // Follows loadNative's order, except that a built gdt generator gives the final answer:
        // its emptiness is returned without looking at later entries.
        for (String sort : enableSort) {
            if (TextUtils.equals(sort, "nova")) {
                if (mNovaGenerator == null) {
                    initNova();
                } else {
                    NovaInfo novaNative = mNovaGenerator.getNovaAd();
                    if (novaNative == null) {
                        continue;
                    }
                    return true;
                }
            } else if (TextUtils.equals(sort, "gdt")) {
                if (mGdtGenerator == null) {
                    // Built with the application context because no context is passed in here.
                    initGdt(JUtils.getApp());
                } else {
                    return !mGdtGenerator.isEmpty();
                }
            }
        }

        return false;
    }


    public boolean isNativeExpressReady() {
        // Only gdt_express entries count. Returns false when the generator had to be built during
        // this call or when none is listed.
        for (String sort : enableSort) {
            if (!TextUtils.equals(sort, "gdt_express")) {
                continue;
            }
            if (mExpressGenerator == null) {
                initGdtExpress(JUtils.getApp());
            } else {
                return !mExpressGenerator.isEmpty();
            }
        }
        return false;
    }
}
