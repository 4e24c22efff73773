/*
 * Splash nova stream with style 0, reported as code 1; style 0 makes AbsNovaStream download
 * straight away without the mobile-data prompt, and isApp is forced true.
 */
package com.ixdetro.adsdk.ads.bean;

import android.support.annotation.NonNull;

public class StreamNovaSplash extends AbsNovaStream {

    private static final long serialVersionUID = -8765441952696535000L;

    public StreamNovaSplash(@NonNull NovaInfo nativeAd) {
        super(nativeAd);
        setAppTitle(nativeAd.getAppTitle());
        setAppDesc(nativeAd.getAppDesc());
        setAppImage(nativeAd.getAppImage());
        setAppLogo(nativeAd.getAppLogo());
        setApp(true);
    }

    @Override
    protected int getAdStyle() {
        return 0;
    }

    @NonNull
    @Override
    protected String getPlatform() {
        return "nova";
    }

}
