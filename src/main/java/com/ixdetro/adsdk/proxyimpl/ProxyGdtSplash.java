/*
 * Shows a full-screen splash ad from the SplashAD SDK once a runtime permission request succeeds.
 * init stores the app and position ids from the config's "gdt" entries, and isSplashReady checks
 * only that both are non-empty. loadSplash stores the caller's listener in a field and asks for
 * the storage and phone permission groups. On grant it checks the network, re-initialises AdNative
 * with the user or server native config and creates a SplashAD that reports through
 * splashADListener. Denial, a cancelled rationale and the settings dialog each end in onAdFail,
 * and SDK callbacks go to the same stored listener, so a new loadSplash call redirects any
 * callbacks still pending.
 */
package com.ixdetro.adsdk.proxyimpl;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.ixdetro.adsdk.AdNative;
import com.ixdetro.adsdk.JAdConf;
import com.ixdetro.adsdk.R;
import com.ixdetro.adsdk.config.JConf;
import com.ixdetro.adsdk.listener.OnSplashListener;
import com.ixdetro.adsdk.proxy.ISplashProxy;
import com.ixdetro.adsdk.utils.AlertDialog;
import com.ixdetro.adsdk.utils.JLog;
import com.ixdetro.adsdk.utils.JUtils;
import com.ixdetro.adsdk.utils.NetworkUtils;
import com.ixdetro.adsdk.utils.PermissionUtils;
import com.ixdetro.adsdk.utils.ScreenUtils;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import java.util.List;

public class ProxyGdtSplash implements ISplashProxy {
    private static final String tag = ProxyGdtSplash.class.getSimpleName();

    @Override
    public boolean isSplashReady() {
        // Checks only that ids are present, not that an ad can be fetched.
        return !TextUtils.isEmpty(mAppid) && !TextUtils.isEmpty(mPosid);
    }

    private String mAppid;
    private String mPosid;

    @Override
    public void init(JConf config) {
        mAppid = config.getPlatformAppData().get("gdt");
        mPosid = config.getPlatformSubData().get("gdt");
        JLog.i(tag, "初始化广点通开屏广告，appid/posid=" + mAppid + "/" + mPosid);
    }

    /**
     * Shared by splashADListener and both dialogs; each loadSplash call overwrites it and it may
     * be null, so every use checks it first.
     */
    private OnSplashListener onSplashListener;

    @Override
    public void loadSplash(@NonNull final Activity activity, @NonNull final ViewGroup adContainer, @Nullable final OnSplashListener splashListener) {
        onSplashListener = splashListener;
        JLog.i(tag, "load gdt splash Ad");
        // The rationale step explains a request before it is repeated, callback receives the
        // outcome, and theme makes the activity PermissionUtils opens for the request translucent.
        PermissionUtils
                .permission("android.permission-group.STORAGE", "android.permission-group.PHONE")
                .rationale(new PermissionUtils.OnRationaleListener() {
                    @Override
                    public void rationale(final ShouldRequest shouldRequest) {
                        showRationaleDialog(activity, shouldRequest);
                    }
                })
                .callback(new PermissionUtils.FullCallback() {
                    @Override
                    public void onGranted(List<String> granted) {
                        // Without a network the load fails at once when a listener exists; with a
                        // null listener the code goes on and still creates the SplashAD.
                        if (!NetworkUtils.isNetworkAvailable(activity)) {
                            if (splashListener != null) {
                                JLog.w(tag, "Network not Available load fail");
                                splashListener.onAdFail();
                                return;
                            }
                        }
                        // A user-supplied native config wins over the server one; when both are
                        // null AdNative is left as it is.
                        JConf conf = JAdConf.getServerNativeConf(JUtils.getApp().getApplicationContext());
                        JConf userConf = JAdConf.getUserNativeConf();
                        if (conf != null && userConf == null) {
                            AdNative.get().init(conf);
                        } else if (userConf != null) {
                            AdNative.get().init(userConf);
                        }
                        // The object is not stored; the SDK reports back only through
                        // splashADListener.
                        new SplashAD(activity, adContainer, mAppid, mPosid, splashADListener);
                    }

                    @Override
                    public void onDenied(List<String> deniedForever, List<String> denied) {
                        // Permissions denied for good open the settings dialog, whose buttons
                        // report the failure; an ordinary denial fails at once.
                        if (!deniedForever.isEmpty()) {
                            showOpenAppSettingDialog(activity);
                        } else {
                            if (splashListener != null)
                                splashListener.onAdFail();
                        }
                    }
                })
                .theme(new PermissionUtils.ThemeCallback() {
                    @Override
                    public void onActivityCreate(Activity activity) {
                        ScreenUtils.convertActivityToTranslucent(activity);
                    }
                })
                .request();
    }

    /**
     * Maps SDK events to OnSplashListener: dismissed goes to onAdDismiss, no ad to onAdFail,
     * present to onAdLoad and tick to onAdTick, while clicks are only logged.
     */
    private SplashADListener splashADListener = new SplashADListener() {
        @Override
        public void onADDismissed() {
            JLog.i(tag, "SplashGdt，onADDismissed");
            if (onSplashListener != null) {
                onSplashListener.onAdDismiss();
            }
        }

        @Override
        public void onNoAD(AdError error) {
            JLog.w(tag, "SplashGdt，onNoAD， " + error.getErrorCode() + "," + error.getErrorMsg());
            if (onSplashListener != null) {
                onSplashListener.onAdFail();
            }
        }

        @Override
        public void onADPresent() {
            // The ad is on screen at this point, and the host learns of it as onAdLoad.
            JLog.i(tag, "SplashGdt--->" + "onAdLoaded:");
            if (onSplashListener != null) {
                onSplashListener.onAdLoad();
            }
        }

        @Override
        public void onADClicked() {
            JLog.i(tag, "SplashGdt--->" + "onADClicked:");
        }

        @Override
        public void onADTick(long millisUntilFinished) {
            JLog.i(tag, "SplashGdt--->" + "onADTick:" + millisUntilFinished);
            if (onSplashListener != null) {
                onSplashListener.onAdTick(millisUntilFinished);
            }
        }
    };

    /**
     * When the activity is null or finishing no dialog appears, the pending request is never
     * resumed and no failure is reported.
     */
    private void showRationaleDialog(@Nullable Activity activity, final PermissionUtils.OnRationaleListener.ShouldRequest shouldRequest) {
        if (activity != null && !activity.isFinishing()) {
            // The dialog cannot be dismissed without a button, so one of the two outcomes below
            // always follows.
            AlertDialog.newBuilder(activity)
                    .setTitle(android.R.string.dialog_alert_title)
                    .setMessage(R.string.sdk_permission_rationale_message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // again(true) resumes the system permission request, whose result then
                            // reaches the FullCallback.
                            shouldRequest.again(true);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // again(false) abandons the request, so the failure has to be reported
                            // here.
                            shouldRequest.again(false);
                            if (onSplashListener != null) {
                                JLog.w(tag, "splash loadAd permission cancel");
                                onSplashListener.onAdFail();
                            }
                        }
                    })
                    .setCancelable(false)
                    .create()
                    .show();
        }
    }

    /**
     * Both buttons report onAdFail; OK also opens the app's details screen in system settings so
     * the permissions can be granted by hand. It is skipped, with nothing reported, for a null or
     * finishing activity.
     */
    private void showOpenAppSettingDialog(@Nullable Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            AlertDialog.newBuilder(activity)
                    .setTitle(android.R.string.dialog_alert_title)
                    .setMessage(R.string.sdk_permission_denied_forever_message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (onSplashListener != null) {
                                JLog.w(tag, "splash loadAd permission setting");
                                onSplashListener.onAdFail();
                            }
                            PermissionUtils.launchAppDetailsSettings();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (onSplashListener != null) {
                                JLog.w(tag, "splash loadAd permission cancel");
                                onSplashListener.onAdFail();
                            }
                        }
                    })
                    .setCancelable(false)
                    .create()
                    .show();
        }
    }
}
