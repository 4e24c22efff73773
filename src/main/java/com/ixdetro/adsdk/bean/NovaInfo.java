/*
 * Models one self-served ad from the server and drives its life cycle. Its comma-separated
 * positions decide where it may appear. Per-id view and click counters are saved in
 * SharedPreferences and compared with the server caps. Each view, click, download or install fires
 * a GET to the ad's own report url, tagged with a pos parameter. The local counters start at zero
 * until setLocalViewAndClick reads them, so call it before isViewOver or isClickOver. A click asks
 * for storage permission first; checkDownloadPolicy then shows a confirmation, shows a data-usage
 * warning, or downloads targetUrl through DownloadService.
 */
package com.ixdetro.adsdk.bean;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ixdetro.adsdk.JAdConf;
import com.ixdetro.adsdk.config.JDownloadPolicy;
import com.ixdetro.adsdk.listener.OnAlertListener;
import com.ixdetro.adsdk.net.HttpCallbackStringListener;
import com.ixdetro.adsdk.net.HttpUtils;
import com.ixdetro.adsdk.service.DownloadService;
import com.ixdetro.adsdk.utils.JLog;
import com.ixdetro.adsdk.utils.JSPUtils;
import com.ixdetro.adsdk.utils.JUtils;
import com.ixdetro.adsdk.utils.NetworkUtils;
import com.ixdetro.adsdk.utils.PermissionUtils;
import com.ixdetro.adsdk.utils.ScreenUtils;

import java.util.Arrays;
import java.util.List;

/**
 * 自营（nova）广告：位置决定开屏/信息流/交叉推广；本地记录展示、点击次数并与服务器上限比较；
 * 上报走广告自带的上报地址；点击按下载策略下载广告 apk（target）
 */
public class NovaInfo extends NativeInfo {
    private static final long serialVersionUID = 1L;

    private static final String POS_SPLASH = "splash";
    private static final String POS_NATIVE = "native";
    private static final String POS_RECOMMEND = "interrecommend";

    private String id;
    private String packageName;
    private int appRank;
    private String ins;
    /** 服务器给出的展示、点击上限，0 为不限 */
    private int viewCount;
    private int clickCount;
    /** 本机已展示、点击的次数 */
    private long localView;
    private long localClick;
    private String viewUrl;
    private String clickUrl;
    private String installUrl;
    private String downloadUrl;
    private String webADUrl;
    private String targetUrl;
    private String verticalImage;
    private String splashImage;
    private String positions;
    private String scheme;
    private String type;

    public void setId(String id) {
        this.id = id;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setAppRank(int appRank) {
        this.appRank = appRank;
    }

    public void setIns(String ins) {
        this.ins = ins;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public void setClickCount(int clickCount) {
        this.clickCount = clickCount;
    }

    public void setViewUrl(String viewUrl) {
        this.viewUrl = viewUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public void setInstallUrl(String installUrl) {
        this.installUrl = installUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setWebADUrl(String webADUrl) {
        this.webADUrl = webADUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public void setVerticalImage(String verticalImage) {
        this.verticalImage = verticalImage;
    }

    public void setSplashImage(String splashImage) {
        this.splashImage = splashImage;
    }

    public String getSplashImage() {
        return splashImage;
    }

    /** 逗号分隔的位置，如 "splash,native" */
    public void setPositions(String positions) {
        this.positions = positions;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Splits on commas and needs an exact token match. For example, "splash, native" with a space
     * yields " native", which does not match "native". Null or empty positions match no position.
     */
    private boolean hasPosition(String position) {
        return !TextUtils.isEmpty(positions) && Arrays.asList(positions.split(",")).contains(position);
    }

    public boolean isSplash() {
        return hasPosition(POS_SPLASH);
    }

    public boolean isNative() {
        return hasPosition(POS_NATIVE);
    }

    public boolean isRecommend() {
        return hasPosition(POS_RECOMMEND);
    }

    /** 合并本机记录的展示、点击次数 */
    public void setLocalViewAndClick() {
        // Counters are kept per ad id, and an ad with no saved count reads 0.
        localView = JSPUtils.getLong(key("view"), 0L);
        localClick = JSPUtils.getLong(key("click"), 0L);
    }

    private String key(String what) {
        // For example, id 42 gives "nova_view_42" and "nova_click_42"; a null id gives
        // "nova_view_null".
        return "nova_" + what + "_" + id;
    }

    public boolean isViewOver() {
        // A cap of 0 or less means unlimited. For example, with viewCount 3, a localView of 3 is
        // over and 2 is not.
        return viewCount > 0 && localView >= viewCount;
    }

    public boolean isClickOver() {
        return clickCount > 0 && localClick >= clickCount;
    }

    public boolean isInstalled() {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // Presence is checked by lookup: getPackageInfo throws NameNotFoundException for a
            // package that is not on the device.
            JUtils.getApp().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** position：1 开屏，2 信息流，3 交叉推广 */
    public void analysisView(int position) {
        // The count is raised and saved before reporting, so it counts toward the cap even when
        // viewUrl is empty or the report request fails.
        localView++;
        JSPUtils.putLong(key("view"), localView);
        report(viewUrl, position);
    }

    public void analysisClick(int position) {
        localClick++;
        JSPUtils.putLong(key("click"), localClick);
        report(clickUrl, position);
    }

    public void analysisDownload(int position) {
        report(downloadUrl, position);
    }

    public void analysisInstall(int position) {
        report(installUrl, position);
    }

    private void report(@Nullable String url, int position) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Appends pos to any existing query. For example, a url ending "?id=1" reported with
        // position 2 ends "?id=1&pos=2".
        String reportUrl = Uri.parse(url).buildUpon().appendQueryParameter("pos", String.valueOf(position)).build().toString();
        // Runs asynchronously, and the outcome only reaches the log; a failed report is not
        // retried.
        HttpUtils.getInstance().doGet(JUtils.getApp(), reportUrl, new HttpCallbackStringListener() {
            @Override
            public void onFinish(@NonNull String response) {
                JLog.i("nova report ok:" + response);
            }

            @Override
            public void onError(@NonNull Exception e) {
                JLog.w("nova report failed:" + e.getMessage());
            }
        });
    }

    /**
     * 先申请存储权限，再按下载策略处理；权限被永久拒绝时引导去设置
     */
    @Override
    public void handleClick(@Nullable OnAlertListener onAlertListener) {
        super.handleClick(onAlertListener);
        // Requests the whole storage permission group; the download flow continues only from
        // onGranted.
        PermissionUtils.permission("android.permission-group.STORAGE")
                .rationale(new PermissionUtils.OnRationaleListener() {
                    @Override
                    public void rationale(ShouldRequest shouldRequest) {
                        showRationaleDialog(shouldRequest);
                    }
                }).callback(new PermissionUtils.FullCallback() {
                    @Override
                    public void onGranted(List<String> permissionsGranted) {
                        checkDownloadPolicy();
                    }

                    @Override
                    public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                        // A plain denial does nothing. Only a permanent denial shows the settings
                        // dialog, because the system will no longer display the request.
                        if (!permissionsDeniedForever.isEmpty()) {
                            showOpenAppSettingDialog();
                        }
                    }
                }).theme(new PermissionUtils.ThemeCallback() {
                    @Override
                    public void onActivityCreate(Activity activity) {
                        // Makes the permission-request activity translucent, so the current screen
                        // stays visible behind the system prompt.
                        ScreenUtils.convertActivityToTranslucent(activity);
                    }
                }).request();
    }

    /**
     * POLICY_ALWAYS_SHOW 先确认（非 Wi-Fi 先提示流量）；POLICY_AUTO_DOWNLOAD 直接下载；
     * POLICY_DEFAULT Wi-Fi 下直接下载，否则提示流量
     */
    @Override
    void checkDownloadPolicy() {
        JDownloadPolicy policy = JAdConf.getDownloadPolicy();
        boolean wifi = NetworkUtils.isWifi(JUtils.getApp());
        if (policy == JDownloadPolicy.POLICY_ALWAYS_SHOW) {
            if (wifi) {
                showDownloadDialog();
            } else {
                showAlertWifiDialog(true);
            }
        } else if (policy == JDownloadPolicy.POLICY_AUTO_DOWNLOAD || wifi) {
            doClickWithPermissions();
            // handleClick accepts a null listener, so this check is needed.
            if (mOnAlertListener != null) {
                mOnAlertListener.onAlertOk();
            }
        } else {
            showAlertWifiDialog(false);
        }
    }

    /** 下载广告 apk 到 JDownload 目录，文件名为包名 */
    @Override
    void doClickWithPermissions() {
        // With no target url nothing is downloaded, and the caller gets no signal.
        if (TextUtils.isEmpty(targetUrl)) {
            return;
        }
        // Saves to JDownload/<packageName>.apk. For example, com.foo gives com.foo.apk, and a null
        // packageName gives null.apk.
        DownloadService.Builder.create(targetUrl)
                .setStoreDir("JDownload")
                .setStoreFileName(packageName + ".apk")
                .setIsSendBroadcast(true)
                .build(JUtils.getApp());
    }
}
