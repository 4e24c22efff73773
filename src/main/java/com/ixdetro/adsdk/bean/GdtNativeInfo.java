/*
 * Wraps one native ad from the ad library's NativeADDataRef together with the view that shows it.
 * The constructor copies the ad's title, description, image and icon into NativeInfo and reports
 * an exposure at once. A click on an ad that is not an app is forwarded straight to the ad. For an
 * app ad, the storage and phone permission groups are requested first; once they are granted,
 * checkDownloadPolicy chooses between dialogs and a direct click from the configured download
 * policy and the Wi-Fi state. The dialogs in NativeInfo call back into doClickWithPermissions to
 * perform the click.
 */
package com.ixdetro.adsdk.bean;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.ixdetro.adsdk.JAdConf;
import com.ixdetro.adsdk.config.JDownloadPolicy;
import com.ixdetro.adsdk.listener.OnAlertListener;
import com.ixdetro.adsdk.utils.JUtils;
import com.ixdetro.adsdk.utils.NetworkUtils;
import com.ixdetro.adsdk.utils.PermissionUtils;
import com.ixdetro.adsdk.utils.ScreenUtils;
import com.qq.e.ads.nativ.NativeADDataRef;

import java.lang.ref.WeakReference;
import java.util.List;

public class GdtNativeInfo extends NativeInfo {
    private static final long serialVersionUID = -6333478447423143247L;
    private NativeADDataRef nativeADDataRef;

    /**
     * Held weakly, so this info does not keep the view reachable. If the view has been collected,
     * get() returns null and onClicked receives that null.
     */
    private WeakReference<View> weakView;

    /**
     * onExposured is called on every construction, so wrapping the same ad twice calls it twice.
     */
    public GdtNativeInfo(@NonNull NativeADDataRef nativeADDataRef, View view) {
        this.nativeADDataRef = nativeADDataRef;

        // 设置原生信息基本信息
        setAppTitle(nativeADDataRef.getTitle());
        setAppDesc(nativeADDataRef.getDesc());
        setAppImage(nativeADDataRef.getImgUrl());
        setAppLogo(nativeADDataRef.getIconUrl());

        // 注册曝光事件
        nativeADDataRef.onExposured(view);

        weakView = new WeakReference<>(view);
    }

    @Override
    public void handleClick(@Nullable OnAlertListener onAlertListener) {
        // Stores the listener in the shared static field first, so the dialogs opened later in
        // this flow notify it.
        super.handleClick(onAlertListener);
        if (nativeADDataRef.isAPP()) {
            PermissionUtils.permission("android.permission-group.STORAGE", "android.permission-group.PHONE")
                    .rationale(new PermissionUtils.OnRationaleListener() {
                @Override
                public void rationale(PermissionUtils.OnRationaleListener.ShouldRequest shouldRequest) {
                    showRationaleDialog(shouldRequest);
                }
            }).callback(new PermissionUtils.FullCallback() {
                @Override
                public void onGranted(List<String> permissionsGranted) {
                    checkDownloadPolicy();
                }

                @Override
                public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                    // Only a permanent denial leads to the settings dialog. An ordinary denial
                    // ends the click silently, without calling the listener.
                    if (!permissionsDeniedForever.isEmpty()) {
                        showOpenAppSettingDialog();
                    }
                }
            }).theme(new PermissionUtils.ThemeCallback() {
                @Override
                public void onActivityCreate(Activity activity) {
                    ScreenUtils.convertActivityToTranslucent(activity);
                }
            }).request();
        } else {
            nativeADDataRef.onClicked(weakView.get());
        }
    }

    @Override
    void doClickWithPermissions() {
        nativeADDataRef.onClicked(weakView.get());
    }

    /**
     * POLICY_ALWAYS_SHOW: on Wi-Fi it shows the download dialog, otherwise the Wi-Fi warning
     * followed by the download dialog. POLICY_AUTO_DOWNLOAD clicks at once. POLICY_DEFAULT clicks
     * at once on Wi-Fi and otherwise warns, and accepting the warning clicks directly. Any other
     * value, including null, does nothing and notifies no one.
     */
    @Override
    void checkDownloadPolicy() {
        JDownloadPolicy policy = JAdConf.getDownloadPolicy();
        if (policy == JDownloadPolicy.POLICY_ALWAYS_SHOW) {
            if (NetworkUtils.isWifi(JUtils.getApp())) {
                showDownloadDialog();
            } else {
                showAlertWifiDialog(true);
            }
        } else if (policy == JDownloadPolicy.POLICY_AUTO_DOWNLOAD) {
            nativeADDataRef.onClicked(weakView.get());
        } else if (policy == JDownloadPolicy.POLICY_DEFAULT) {
            if (NetworkUtils.isWifi(JUtils.getApp())) {
                nativeADDataRef.onClicked(weakView.get());
            } else {
                showAlertWifiDialog(false);
            }
        }
    }
}
