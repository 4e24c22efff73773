/*
 * Holds one platform ad object of type T together with its display fields (title, description,
 * logo, image), which subclass constructors fill through setters. An isApp flag picks the click
 * path: app ads go through a storage permission request, and the result arrives at
 * onAppDownloadPermissionGranted or onAppDownloadPermissionDenied, while other ads go to
 * onWebClick. When PermissionUtils asks for a rationale, a dialog lets the user choose whether to
 * request again. Subclasses supply the platform name, the ad style and what to do when the ad is
 * shown.
 */
package com.ixdetro.adsdk.ads.bean;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;

import com.ixdetro.adsdk.R;
import com.ixdetro.adsdk.utils.PermissionUtils;
import com.ixdetro.adsdk.utils.ScreenUtils;

import java.io.Serializable;
import java.util.List;

/**
 * <p>
 * 抽象的流的管理
 */

public abstract class JStream<T> implements Serializable {
    /**
     * Shown title, filled by subclass constructors through setAppTitle.
     */
    private String appTitle;
    /**
     * 描述
     */
    private String appDesc;
    /**
     * 图标
     */
    private String appLogo;
    /**
     * 大图
     */
    private String appImage;
    /**
     * Defaults to false, which sends clicks to onWebClick until a subclass calls setApp(true).
     */
    private boolean isApp;
    /**
     * The wrapped platform ad, set once by the public constructor and returned by getNativeAd.
     */
    private T mNativeAd;

    public String getAppDesc() {
        return appDesc;
    }

    public String getAppLogo() {
        return appLogo;
    }

    public String getAppImage() {
        return appImage;
    }

    public String getAppTitle() {
        return appTitle;
    }

    /**
     * These setters are package-private, unlike setAppImage, so only classes in this package can
     * set them.
     */
    void setAppTitle(String appTitle) {
        this.appTitle = appTitle;
    }

    void setAppDesc(String appDesc) {
        this.appDesc = appDesc;
    }

    void setAppLogo(String appLogo) {
        this.appLogo = appLogo;
    }

    public void setAppImage(String appImage) {
        this.appImage = appImage;
    }

    void setApp(boolean app) {
        isApp = app;
    }

    public boolean isApp() {
        return isApp;
    }

    /**
     * 获取当前的平台
     */
    @NonNull
    protected abstract String getPlatform();

    @NonNull
    public T getNativeAd() {
        return mNativeAd;
    }

    /**
     * Private, so every instance must be built with a wrapped ad.
     */
    private JStream() {
    }

    public JStream(@NonNull T nativeAd) {
        mNativeAd = nativeAd;
    }

    /**
     * 返回 广告样式: 0 开屏, 1 原生, 2 插屏
     */
    protected abstract int getAdStyle();

    /**
     * 流显示时操作
     */
    public abstract void handleShow(ViewGroup view);

    /**
     * 点击响应处理
     *
     * @param view 需要点击的view
     */
    public void handleClick(ViewGroup view) {
        // The permission result arrives through the listener, which forwards to the subclass hooks
        // with the same view.
        if (isApp) {
            checkPermission(view, new OnPermissionListener() {
                @Override
                public void onGranted() {
                    onAppDownloadPermissionGranted(view);
                }

                @Override
                public void onDenied() {
                    onAppDownloadPermissionDenied(view);
                }
            });
        } else {
            onWebClick(view);
        }
    }

    /**
     * 点击web
     */
    protected abstract void onWebClick(ViewGroup view);

    /**
     * 权限拒绝
     */
    protected abstract void onAppDownloadPermissionDenied(ViewGroup view);

    /**
     * 权限允许
     */
    protected abstract void onAppDownloadPermissionGranted(ViewGroup view);

    /**
     * OK calls again(true) to request once more and Cancel calls again(false); because the dialog
     * cannot be cancelled, one of the two always reaches shouldRequest.
     */
    private void showRationaleDialog(Context context, final PermissionUtils.OnRationaleListener.ShouldRequest shouldRequest) {
        new AlertDialog.Builder(context)
                .setTitle(android.R.string.dialog_alert_title)
                .setMessage(R.string.sdk_permission_rationale_message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        shouldRequest.again(true);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        shouldRequest.again(false);
                    }
                })
                .setCancelable(false)
                .create().show();
    }

    /**
     * 检查存储权限
     */
    private void checkPermission(@NonNull final ViewGroup view, @NonNull final OnPermissionListener onPermissionListener) {
        // Requests the storage permission group and makes the request Activity translucent.
        // Permanently and temporarily denied permissions both end in the same onDenied call.
        PermissionUtils.permission("android.permission-group.STORAGE")
                .rationale(new PermissionUtils.OnRationaleListener() {
                    @Override
                    public void rationale(final PermissionUtils.OnRationaleListener.ShouldRequest shouldRequest) {
                        showRationaleDialog(view.getContext(), shouldRequest);
                    }
                })
                .callback(new PermissionUtils.FullCallback() {
                    @Override
                    public void onGranted(List<String> permissionsGranted) {
                        onPermissionListener.onGranted();
                    }

                    @Override
                    public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                        onPermissionListener.onDenied();
                    }
                }).theme(new PermissionUtils.ThemeCallback() {
            @Override
            public void onActivityCreate(Activity activity) {
                ScreenUtils.convertActivityToTranslucent(activity);
            }
        }).request();
    }

    @Override
    public String toString() {
        // isApp and the wrapped ad are left out of the text.
        return "JStream{" +
                "appTitle='" + appTitle + '\'' +
                ", appDesc='" + appDesc + '\'' +
                ", appLogo='" + appLogo + '\'' +
                ", appImage='" + appImage + '\'' +
                '}';
    }

    /**
     * Links the PermissionUtils callback to the two abstract permission hooks.
     */
    interface OnPermissionListener {
        void onGranted();

        void onDenied();
    }
}
