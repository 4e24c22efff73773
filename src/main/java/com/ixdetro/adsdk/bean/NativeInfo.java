/*
 * Base class for a native ad's display fields and its click flow. Subclasses supply
 * checkDownloadPolicy and doClickWithPermissions, while this class owns the confirmation dialogs
 * they open. handleClick records the caller's listener in a static field shared by every instance,
 * so the listener from the most recent click receives the ok and cancel notifications from
 * whichever dialog is showing. Each dialog is shown on the current top activity and cannot be
 * cancelled. When there is no top activity, or it is finishing, the dialog is skipped with no
 * callback.
 */
package com.ixdetro.adsdk.bean;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.annotation.Nullable;

import com.ixdetro.adsdk.R;
import com.ixdetro.adsdk.listener.OnAlertListener;
import com.ixdetro.adsdk.utils.ActivityUtils;
import com.ixdetro.adsdk.utils.AlertDialog;
import com.ixdetro.adsdk.utils.PermissionUtils;

import java.io.Serializable;

public abstract class NativeInfo implements Serializable {
    private String appTitle;
    private String appDesc;
    private String appLogo;
    private String appImage;
    /**
     * Static, so it is not serialized with an instance, and every handleClick on any instance
     * replaces it.
     */
    static OnAlertListener mOnAlertListener;

    public void setAppTitle(String appTitle) {
        this.appTitle = appTitle;
    }

    public void setAppDesc(String appDesc) {
        this.appDesc = appDesc;
    }

    public void setAppLogo(String appLogo) {
        this.appLogo = appLogo;
    }

    public void setAppImage(String appImage) {
        this.appImage = appImage;
    }

    public String getAppTitle() {
        return appTitle;
    }

    public String getAppDesc() {
        return appDesc;
    }

    public String getAppLogo() {
        return appLogo;
    }

    public String getAppImage() {
        return appImage;
    }

    /**
     * GdtNativeInfo calls this before its own logic. A null argument clears the previous listener,
     * and the dialogs then skip their notifications.
     */
    public void handleClick(@Nullable OnAlertListener onAlertListener) {
        mOnAlertListener = onAlertListener;
    }

    abstract void checkDownloadPolicy();

    abstract void doClickWithPermissions();

    /**
     * The positive button answers again(true) and the negative answers again(false). Neither
     * notifies mOnAlertListener.
     */
    void showRationaleDialog(final PermissionUtils.OnRationaleListener.ShouldRequest shouldRequest) {
        Activity activity = ActivityUtils.getTopActivity();
        // Returning here leaves shouldRequest unanswered, so the permission flow gets neither
        // again(true) nor again(false).
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AlertDialog.newBuilder(activity)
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
                .create()
                .show();
    }

    /**
     * Ok opens the app's system settings page without notifying the listener; only cancel reports
     * onAlertCancel.
     */
    void showOpenAppSettingDialog() {
        Activity activity = ActivityUtils.getTopActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        AlertDialog.newBuilder(activity)
                .setTitle(android.R.string.dialog_alert_title)
                .setMessage(R.string.sdk_permission_denied_forever_message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionUtils.launchAppDetailsSettings();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mOnAlertListener != null) {
                            mOnAlertListener.onAlertCancel();
                        }
                    }
                })
                .setCancelable(false)
                .create()
                .show();
    }

    /**
     * Ok runs the subclass click first and calls onAlertOk only after that call returns; cancel
     * reports onAlertCancel and performs no click.
     */
    void showDownloadDialog() {
        Activity activity = ActivityUtils.getTopActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        AlertDialog.newBuilder(activity)
                .setTitle(android.R.string.dialog_alert_title)
                .setMessage(R.string.sdk_rcmd_dialog_message_download)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doClickWithPermissions();
                        if (mOnAlertListener != null) {
                            mOnAlertListener.onAlertOk();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mOnAlertListener != null) {
                            mOnAlertListener.onAlertCancel();
                        }
                    }
                })
                .setCancelable(false)
                .create()
                .show();
    }

    /**
     * When confirm is true, accepting the warning leads to the download confirmation dialog. When
     * it is false, accepting clicks through directly and does not notify onAlertOk.
     */
    void showAlertWifiDialog(final boolean confirm) {
        // With confirm true, the ok button opens showDownloadDialog, which checks the top activity
        // again; if it is gone by then, the flow ends with no callback at all.
        Activity activity = ActivityUtils.getTopActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        AlertDialog.newBuilder(activity)
                .setTitle(android.R.string.dialog_alert_title)
                .setMessage(R.string.sdk_rcmd_dialog_message_without_wifi)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (confirm) {
                            showDownloadDialog();
                        } else {
                            doClickWithPermissions();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mOnAlertListener != null) {
                            mOnAlertListener.onAlertCancel();
                        }
                    }
                })
                .setCancelable(false)
                .create()
                .show();
    }

    /**
     * Lists only the four display fields; the static listener and subclass state are left out.
     */
    @Override
    public String toString() {
        return "NativeInfo{" +
                "appTitle='" + appTitle + '\'' +
                ", appDesc='" + appDesc + '\'' +
                ", appLogo='" + appLogo + '\'' +
                ", appImage='" + appImage + '\'' +
                '}';
    }
}
