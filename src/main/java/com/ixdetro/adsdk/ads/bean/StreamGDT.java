/*
 * Wraps a com.qq.e NativeADDataRef as a native-style (1) "gdt" stream, copying its title,
 * description, image, icon and app flag when constructed. Showing and both click paths are passed
 * to the SDK's onExposured and onClicked. The only case handled here is a denied storage
 * permission, which shows a short toast.
 */
package com.ixdetro.adsdk.ads.bean;

import android.support.annotation.NonNull;
import android.view.ViewGroup;
import android.widget.Toast;

import com.qq.e.ads.nativ.NativeADDataRef;

public class StreamGDT extends JStream<NativeADDataRef> {

    private static final long serialVersionUID = -6333478447423143247L;

    public StreamGDT(@NonNull NativeADDataRef nativeAd) {
        super(nativeAd);
        setAppTitle(nativeAd.getTitle());
        setAppDesc(nativeAd.getDesc());
        setAppImage(nativeAd.getImgUrl());
        setAppLogo(nativeAd.getIconUrl());
        // The SDK's own app flag decides whether clicks first request storage permission.
        setApp(nativeAd.isAPP());
    }

    @Override
    protected int getAdStyle() {
        return 1;
    }

    @NonNull
    @Override
    protected String getPlatform() {
        return "gdt";
    }

    @Override
    public void handleShow(ViewGroup view) {
        getNativeAd().onExposured(view);
    }

    @Override
    protected void onAppDownloadPermissionGranted(ViewGroup view) {
        // After permission is granted, the click is simply forwarded to the SDK object.
        getNativeAd().onClicked(view);
    }

    @Override
    protected void onAppDownloadPermissionDenied(ViewGroup view) {

        Toast.makeText(view.getContext(), "缺少存储权限,无法下载安装", Toast.LENGTH_SHORT).show();

    }

    @Override
    protected void onWebClick(ViewGroup view) {
        getNativeAd().onClicked(view);
    }

}
