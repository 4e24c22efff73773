/*
 * Interstitial nova stream with style 2, so AbsNovaStream reports code 3 and asks before
 * downloading off Wi-Fi; display fields come from NovaInfo and every click takes the app download
 * path.
 */
package com.ixdetro.adsdk.ads.bean;

import android.support.annotation.NonNull;

/**
 * nova 插屏流
 */
public class StreamNovaInter extends AbsNovaStream {

    private static final long serialVersionUID = -8269294500996200872L;

    public StreamNovaInter(@NonNull NovaInfo nativeAd) {
        super(nativeAd);
        setAppTitle(nativeAd.getAppTitle());
        setAppDesc(nativeAd.getAppDesc());
        setAppImage(nativeAd.getAppImage());
        setAppLogo(nativeAd.getAppLogo());
        setApp(true);
    }

    @Override
    protected int getAdStyle() {
        return 2;
    }

    @NonNull
    @Override
    protected String getPlatform() {
        return "nova";
    }

}
