/*
 * Decides whether to show the app-rating dialog, using remote config and a persisted show counter,
 * and forwards update checks to UpdateUtils. handleOnRate reads the texts and limits from JAdSDK's
 * config map and fills in built-in defaults. It then configures the shared AppRate builder and
 * either shows the dialog and bumps the counter, or hands control back through the listener.
 */
package com.ixdetro.adsdk;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ixdetro.adsdk.rate.AppRate;
import com.ixdetro.adsdk.rate.OnRateListener;
import com.ixdetro.adsdk.update.OnButtonClickListener;
import com.ixdetro.adsdk.update.UpdateUtils;
import com.ixdetro.adsdk.utils.JLog;
import com.ixdetro.adsdk.utils.JSPUtils;

import java.util.Map;

public class JAppHandler {
    private static JAppHandler sInstance = new JAppHandler();

    private JAppHandler() {

    }


    protected static JAppHandler getInstance() {
        return sInstance;
    }

    /**
     * 处理用户评分分支
     *
     * @param activity
     */
    public void handleOnRate(@NonNull final Context activity,@Nullable final OnRateListener onRateListener) {
        Map<String, String> map = JAdSDK.get().getConfig();
        String rate_ok = map.get("rate_confirm_text_android");
        String rate_cancel = map.get("rate_cancel_text_android");
        String rate_message = map.get("rate_message_android");
        String enable_rate_android = map.get("enable_rate_android");
        String limit_times = map.get("rate_limit_time_android");

        if (TextUtils.isEmpty(rate_cancel)) {
            rate_cancel = "下次再说";
        }
        if (TextUtils.isEmpty(rate_ok)) {
            rate_ok = "去评价";
        }
        if (TextUtils.isEmpty(rate_message)) {
            rate_message = "喜欢就去市场好评支持一下吧";
        }
        // Defaults to 3 shows. A missing or non-numeric rate_limit_time_android makes parseInt
        // throw; the exception is caught, so the default stays.
        int timeLimit = 3;
        try {
            timeLimit = Integer.parseInt(limit_times);
        } catch (Exception e) {
            JLog.e("time limit error");
        }
        int times = JSPUtils.getInstance().getInt("sp_key_rate_times", 0);
        // Enabled only when the config value is exactly "true" and the dialog has been shown fewer
        // times than the limit. For example, limit 3 with 2 prior shows enables it, and the
        // increment below then disables it on the next call.
        boolean rateEnable = TextUtils.equals(String.valueOf(true), enable_rate_android) && times < timeLimit;
        final AppRate appRate = AppRate.getInstance().setButtonClickListener(new OnButtonClickListener() {
            @Override
            public void onButtonClick(int which) {
            }
        })
                .setCancelMessage(rate_cancel)
                .setMessage(rate_message)
                .setPlayStoreMessage(rate_ok)
                .setAppPackage(activity.getPackageName())
                .setRateEnable(rateEnable);
        if (appRate.shouldShowDialog(activity)) {
            appRate.showDialog(activity);
            // The counter grows only when the dialog is actually shown, so skipped calls do not
            // use up the limit.
            JSPUtils.getInstance().put("sp_key_rate_times", times + 1);
        } else {
            // When no dialog is shown, the caller continues its own flow through handleAfter. A
            // null listener simply ends the call.
            if (onRateListener != null) {
                onRateListener.handleAfter();
            }

        }
    }

    /**
     * 选择更新方式
     *
     * @param context
     */
    public void checkUpdate(Context context, boolean toastIfLatestVersion) {
        UpdateUtils.checkUpdate(context, toastIfLatestVersion);
    }


}
