/*
 * Contract for a native ad provider. It is initialised with a JConf and reports readiness. It
 * renders full, small or sized express ads into a container, or returns a NativeInfo for stream
 * ads.
 */
package com.ixdetro.adsdk.proxy;

import android.view.ViewGroup;

import com.ixdetro.adsdk.bean.NativeInfo;
import com.ixdetro.adsdk.config.JConf;

public interface INativeProxy {
    void init(JConf conf);

    boolean isNativeAdReady();

    boolean isNativeExpressReady();

    void loadAd(ViewGroup adContainer);

    void loadSmallAd(ViewGroup adContainer);

    void loadExpress(ViewGroup adContainer, int width, int height);

    NativeInfo loadAdStream(ViewGroup adContainer);
}
