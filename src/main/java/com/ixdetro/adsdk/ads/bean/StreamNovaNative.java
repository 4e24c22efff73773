/*
 * Native nova stream with style 1, reported to AnalysisUtils as code 2; display fields come from
 * NovaInfo and isApp is forced true, so every click goes through storage permission and download.
 */
package com.ixdetro.adsdk.ads.bean;

import android.support.annotation.NonNull;

public class StreamNovaNative extends AbsNovaStream {

    private static final long serialVersionUID = 7731975594477448637L;

    public StreamNovaNative(@NonNull NovaInfo nativeAd) {
        super(nativeAd);
        setAppTitle(nativeAd.getAppTitle());
        setAppDesc(nativeAd.getAppDesc());
        setAppImage(nativeAd.getAppImage());
        setAppLogo(nativeAd.getAppLogo());
        setApp(true);
    }

    @Override
    protected int getAdStyle() {
        return 1;
    }

    @NonNull
    @Override
    protected String getPlatform() {
        return "nova";
    }


}
