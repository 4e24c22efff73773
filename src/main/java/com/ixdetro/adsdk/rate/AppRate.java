/*
 * Decides whether an app-rating prompt may appear, shows it as a RateDialogFragment, and sends the
 * user to the store listing. Settings live in fields of one shared instance. Counters and flags
 * (show count, click time, confirm interval, never-show flag) persist through PreferencesHelper. A
 * typical flow is with(), then the setters, then shouldShowDialog and showDialog. goToPlayStore
 * records the click time, and when the dialog later closes, calculateNeverShowAgain compares that
 * time with the interval to decide whether prompts stop for good.
 */
package com.ixdetro.adsdk.rate;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;

import com.ixdetro.adsdk.utils.JLog;
import com.ixdetro.adsdk.utils.JUtils;

public class AppRate {

    private final Context context;

    /**
     * 强制弹窗
     */
    private boolean isForce;
    /**
     * 展示次数上限
     */
    private int showTimeLimit;
    /**
     * 是否开启评分
     */
    private boolean rateEnable;
    /**
     * 应用市场包名
     */
    private String appPackage;

    private AppRate(Context context) {
        // Only the application context is kept, so the singleton holds no activity. The show
        // counter is reset to zero each time the singleton is first built in a process, so
        // showTimeLimit counts shows per process run.
        this.context = context.getApplicationContext();
        // 初始化展示次数
        PreferencesHelper.saveShowTimes(context, 0);
    }

    private static AppRate singleton = null;

    /**
     * Double-checked locking builds the instance once; the context passed on any later call is
     * ignored.
     */
    public static AppRate with(Context context) {
        if (singleton == null) {
            synchronized (AppRate.class) {
                if (singleton == null) {
                    singleton = new AppRate(context);
                }
            }
        }
        return singleton;
    }

    /**
     * 设置应用在应用市场的包名
     *
     * @param appPackage 应用包名
     * @return AppRate
     */
    public AppRate setAppPackage(String appPackage) {
        this.appPackage = appPackage;
        return this;
    }

    /**
     * 是否开启评分功能
     *
     * @param rateEnable boolean
     * @return AppRate
     */
    public AppRate setRateEnable(boolean rateEnable) {
        this.rateEnable = rateEnable;
        return this;
    }

    /**
     * 是否强制弹出
     *
     * @param force boolean
     * @return AppRate
     */
    public AppRate setForceRate(boolean force) {
        isForce = force;
        return this;
    }

    /**
     * 设置弹出的次数
     *
     * @param showTimeLimit 次数
     * @return AppRate
     */
    public AppRate setShowInterval(int showTimeLimit) {
        this.showTimeLimit = showTimeLimit;
        return this;
    }

    /**
     * 设置确认点击间隔
     *
     * @param successInterval 间隔
     * @return AppRate
     */
    public AppRate setSuccessInterval(int successInterval) {
        // The interval is in seconds, since calculateNeverShowAgain multiplies it by 1000. It is
        // persisted, written only when it differs from the stored value, which defaults to 10.
        int interval = PreferencesHelper.getSuccessInterval(context);
        if (interval != successInterval) {
            PreferencesHelper.saveSuccessInterval(context, successInterval);
        }
        return this;
    }

    /**
     * 是否需要弹窗
     *
     * @param context 上下文
     * @return boolean
     */
    public boolean shouldShowDialog(Context context) {
        boolean neverShowAgain = PreferencesHelper.getNeverShowAgain(context);
        int showTimes = PreferencesHelper.getShowTimes(context);
        boolean shouldShow = true;
        // Force overrides only the show limit: the never-show flag and rateEnable still gate the
        // result. A limit of 0 means unlimited; with a limit of 3, a stored count of 2 gives true
        // and a count of 3 gives false.
        if (isForce) {
            shouldShow = true;
        } else if (showTimeLimit != 0) {
            shouldShow = showTimes < showTimeLimit;
        }
        return !neverShowAgain && rateEnable && shouldShow;
    }

    /**
     * 显示弹窗
     *
     * @param activity 上下文AppCompatActivity
     * @param listener 点击事件监听 回调引导处理
     */
    public void showDialog(AppCompatActivity activity, String message, String storeMessage, String cancelMessage, OnRateListener listener) {
        // newInstance replaces the dialog's static listener even when a dialog with the same tag
        // is already showing and nothing new is shown.
        final RateDialogFragment fragment = RateDialogFragment.newInstance(message, storeMessage, cancelMessage, listener);
        // 记录日志
        logAll(activity);
        // The tag lookup keeps a second dialog off screen, and the show counter is incremented
        // only when a dialog is actually shown.
        if (activity.getSupportFragmentManager()
                .findFragmentByTag(RateDialogFragment.TAG) == null) {
            fragment.show(activity.getSupportFragmentManager(), RateDialogFragment.TAG);
            // 计算展示次数
            calculateShow(activity, listener);
        }
    }


    /**
     * 记录相关信息
     *
     * @param context 上下文
     */
    private static void logAll(Context context) {
        final int showTimes = PreferencesHelper.getShowTimes(context);
        final int successInterval = PreferencesHelper.getSuccessInterval(context);
        final long lastClickMills = PreferencesHelper.getClickTime(context);
        final boolean neverShowAgain = PreferencesHelper.getNeverShowAgain(context);
        JLog.i("showTimes--->" + showTimes);
        JLog.i("successInterval--->" + successInterval);
        JLog.i("lastClickMills--->" + lastClickMills);
        JLog.i("neverShowAgain--->" + neverShowAgain);
        JLog.i("currentTimeMillis--->" + System.currentTimeMillis());
    }

    /**
     * 设置显示次数逻辑
     *
     * @param activity 上下文 AppCompatActivity
     * @param listener 监听
     */
    private void calculateShow(Context activity, OnRateListener listener) {
        // Reads, increments and writes back the persisted count; the listener then gets the new
        // count with the limit and force flag, e.g. (1, 3, false) on the first show.
        int newShowTimes = PreferencesHelper.getShowTimes(activity) + 1;
        PreferencesHelper.saveShowTimes(activity, newShowTimes);
        // 记录日志
        logAll(activity);
        if (listener != null) {
            listener.handleAlert(newShowTimes, showTimeLimit, isForce);
        }
    }

    /**
     * 处理返回逻辑
     *
     * @return 毫秒
     */
    public static long[] calculateNeverShowAgain() {
        // It is static and called from the dialog's onDismiss, so it takes the application from
        // JUtils rather than a caller's context.
        Application application = JUtils.getApp();
        long lastClickMills = PreferencesHelper.getClickTime(application);
        int successInterval = PreferencesHelper.getSuccessInterval(application);
        logAll(application);
        // A click time of 0 means the store button was never pressed, so no decision is made. With
        // interval 10 and a return 12,000 ms after the click, 12,000 exceeds 10,000 and the
        // never-show flag is set; a return after 8,000 ms leaves it unset.
        if (lastClickMills != 0) {
            long fromLastMills = successInterval * 1000L;
            if (lastClickMills + fromLastMills < System.currentTimeMillis()) {
                // 超过确认间隔后不再提醒
                PreferencesHelper.saveNeverShowAgain(singleton.context, true);
            }
        }
        // The first element is milliseconds since the click (the raw current time when no click is
        // stored), and the second is the interval in seconds.
        return new long[]{System.currentTimeMillis() - lastClickMills, successInterval};
    }

    /**
     * 再次显示
     *
     * @param context 上下文
     * @return boolean
     */
    public static boolean nextShowAgain(Context context) {
        boolean neverShowAgain = PreferencesHelper.getNeverShowAgain(context);
        return !neverShowAgain;
    }

    /**
     * 点击事件
     */
    public void goToPlayStore() {
        // The click time is saved before leaving the app so the later return in onDismiss can be
        // measured against it.
        PreferencesHelper.saveClickTime(singleton.context, System.currentTimeMillis());
        // The market: scheme opens a store app; when no activity handles it, the https listing is
        // opened instead. NEW_TASK is needed because the activity is started from the application
        // context, not from an activity.
        try {
            // 直接进入应用商店
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + singleton.appPackage));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            singleton.context.startActivity(intent);
        } catch (ActivityNotFoundException exc) {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id="
                            + singleton.appPackage));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            singleton.context.startActivity(intent);
        }
    }
}
