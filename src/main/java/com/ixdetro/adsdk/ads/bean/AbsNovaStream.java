/*
 * Wraps a nova ad for display and click handling, reporting show, click and download events to
 * AnalysisUtils with a code equal to getAdStyle() plus one (style 0, 1 or 2 gives 1, 2 or 3).
 * handleClick first runs JStream's click routing, which for app ads requests storage permission
 * and then calls onAppDownloadPermissionGranted or onAppDownloadPermissionDenied, and only then
 * reports the click. A granted permission leads to an APK download into a "JDownload" directory,
 * named by the ad id. The downloaded file is then passed to AppUtils.installApp.
 */
package com.ixdetro.adsdk.ads.bean;

import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ixdetro.adsdk.JAdConf;
import com.ixdetro.adsdk.R;
import com.ixdetro.adsdk.ads.config.JDownloadPolicy;
import com.ixdetro.adsdk.net.DefaultHttpUtils;
import com.ixdetro.adsdk.net.HttpManager;
import com.ixdetro.adsdk.service.AnalysisUtils;
import com.ixdetro.adsdk.utils.AppUtils;
import com.ixdetro.adsdk.utils.FileUtils;
import com.ixdetro.adsdk.utils.JLog;
import com.ixdetro.adsdk.utils.JUtils;
import com.ixdetro.adsdk.utils.NetworkUtils;

import java.io.File;

/**
 * nova 基础实现
 */

public abstract class AbsNovaStream extends JStream<NovaInfo> {

    public AbsNovaStream(@NonNull NovaInfo nativeAd) {
        super(nativeAd);
    }

    @Override
    public void handleShow(ViewGroup view) {
        // Styles outside 0 to 2 report nothing; for example, a native stream (style 1) reports
        // code 2.
        if (getAdStyle() == 0) {
            AnalysisUtils.handleView(1, getNativeAd());
        } else if (getAdStyle() == 1) {
            AnalysisUtils.handleView(2, getNativeAd());
        } else if (getAdStyle() == 2) {
            AnalysisUtils.handleView(3, getNativeAd());
        }
    }

    @Override
    public void handleClick(ViewGroup view) {
        // Permission routing runs before the click is reported, and the click report is made
        // whatever the permission outcome is.
        super.handleClick(view);
        if (getAdStyle() == 0) {
            AnalysisUtils.handleClick(1, getNativeAd());
        } else if (getAdStyle() == 1) {
            AnalysisUtils.handleClick(2, getNativeAd());
        } else if (getAdStyle() == 2) {
            AnalysisUtils.handleClick(3, getNativeAd());
        }
    }

    /**
     * Empty because the nova subclasses in this package all call setApp(true), so JStream never
     * routes their clicks here.
     */
    @Override
    protected void onWebClick(ViewGroup view) {
    }

    /**
     * A denied permission is silently ignored, with no message and no download.
     */
    @Override
    protected void onAppDownloadPermissionDenied(ViewGroup view) {

    }

    @Override
    protected void onAppDownloadPermissionGranted(ViewGroup view) {
        if (getAdStyle() == 0) {
            AnalysisUtils.handleDownload(1, getNativeAd());
        } else if (getAdStyle() == 1) {
            AnalysisUtils.handleDownload(2, getNativeAd());
        } else if (getAdStyle() == 2) {
            AnalysisUtils.handleDownload(3, getNativeAd());
        }

        //是否需要提示
        if (getAdStyle() == 0 ||
                NetworkUtils.isWifi(view.getContext()) ||
                JAdConf.getDownloadPolicy() == JDownloadPolicy.POLICY_AUTO_DOWNLOAD) {
            // Reached for splash ads (style 0), on Wi-Fi, or under the auto-download policy, so
            // the download starts with no confirmation.
            download();
            return;
        }

        // On other networks, a dialog that the back key and outside taps cannot close asks first;
        // OK starts the download and Cancel drops it.
        new AlertDialog.Builder(view.getContext())
                .setTitle(android.R.string.dialog_alert_title)
                .setMessage(R.string.sdk_rcmd_dialog_message_without_wifi)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        download();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .create().show();
    }

    /**
     * The file name is the ad id plus ".apk", so the same ad always downloads to the same path;
     * progress and errors are only logged, with no retry.
     */
    private void download() {
        Toast.makeText(JUtils.getApp().getApplicationContext(), "开始下载" + getAppTitle(), Toast.LENGTH_SHORT).show();
        new DefaultHttpUtils().download(getNativeAd().getTargetUrl(), FileUtils.getFileDir(JUtils.getApp(), "JDownload").getAbsolutePath(), getNativeAd().getId() + ".apk",
                new HttpManager.FileCallback() {
                    @Override
                    public void onProgress(float progress, long total) {
                        JLog.i("downloading:" + progress);
                    }

                    @Override
                    public void onError(@NonNull String message) {
                        JLog.i("download error:" + message);
                    }

                    @Override
                    public void onResponse(File file) {
                        JLog.i("download success:" + file.getAbsolutePath());
                        // Installation starts only after the callback reports a finished file.
                        AppUtils.installApp(JUtils.getApp(), file);
                    }
                });
    }

}
