/*
 * Serves native banner ads from NovaManager's stream data. loadAd and loadSmallAd wrap the current
 * stream entry in a full-size or small view and make it the container's only child, and
 * loadAdStream returns the raw entry for the caller to draw. init only starts NovaManager's pull,
 * so readiness depends on that pull having produced a stream entry. Express ads are not served
 * here.
 */
package com.ixdetro.adsdk.proxyimpl;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ViewGroup;

import com.ixdetro.adsdk.bean.NativeInfo;
import com.ixdetro.adsdk.bean.NovaInfo;
import com.ixdetro.adsdk.config.JConf;
import com.ixdetro.adsdk.proxy.INativeProxy;
import com.ixdetro.adsdk.ui.NativeAdView;
import com.ixdetro.adsdk.ui.SmallNativeView;

public class ProxyNovaNative implements INativeProxy {

    @Override
    public boolean isNativeAdReady() {
        // Ready once NovaManager holds a stream entry; the load methods do nothing without one.
        return NovaManager.get().getStream() != null;
    }

    @Override
    public void loadAd(@NonNull ViewGroup adContainer) {
        NovaInfo novaInfo = NovaManager.get().getStream();
        if (novaInfo != null) {
            // A new view is built on each call; with no stream entry the container is left
            // unchanged.
            NativeAdView nativeAd = new NativeAdView(adContainer.getContext());
            nativeAd.setNativeInfo(novaInfo);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ViewGroup parent = (ViewGroup) nativeAd.getParent();
            if (parent != null) {
                parent.removeAllViewsInLayout();
            }
            // Emptying the container first leaves the ad as its only child.
            adContainer.removeAllViewsInLayout();
            adContainer.addView(nativeAd, lp);
        }
    }

    @Override
    public void loadSmallAd(@NonNull ViewGroup adContainer) {
        NovaInfo novaInfo = NovaManager.get().getStream();
        if (novaInfo != null) {
            // Same steps as loadAd, with the smaller layout.
            SmallNativeView smallNativeAd = new SmallNativeView(adContainer.getContext());
            smallNativeAd.setNativeInfo(novaInfo);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ViewGroup parent = (ViewGroup) smallNativeAd.getParent();
            if (parent != null) {
                parent.removeAllViewsInLayout();
            }
            adContainer.removeAllViewsInLayout();
            adContainer.addView(smallNativeAd, lp);
        }
    }

    @Nullable
    @Override
    public NativeInfo loadAdStream(@NonNull ViewGroup viewGroup) {
        // Returns the entry without building a view; the container argument is not used.
        return NovaManager.get().getStream();
    }

    @Override
    public void init(JConf config) {
        NovaManager.get().pullNovaAdList();
    }

    @Override
    public boolean isNativeExpressReady() {
        return false;
    }

    @Override
    public void loadExpress(@NonNull ViewGroup viewGroup, int width, int height) {

    }
}
