/*
 * Keeps one process-wide splash ad manager that chooses between the "gdt" and "nova" proxies by
 * the config's platform order and falls back to the other one when the first fails. init stores
 * the config and builds a proxy for each listed entry, first probing for the "gdt" library with
 * Class.forName. loadSplash checks isSplashReady, then starts the first ready platform inside a
 * listener that forwards tick, load and dismiss events. On failure, that listener tries the other
 * platform if it is ready.
 */
package com.ixdetro.adsdk;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.ixdetro.adsdk.config.JConf;
import com.ixdetro.adsdk.listener.OnSplashListener;
import com.ixdetro.adsdk.proxy.ISplashProxy;
import com.ixdetro.adsdk.proxyimpl.ProxyGdtSplash;
import com.ixdetro.adsdk.proxyimpl.ProxyNovaSplash;
import com.ixdetro.adsdk.utils.JLog;

/**
 * 开屏广告管理类
 */
public final class AdSplash implements ISplashProxy {

    private static final String tag = "AdSplash";

    private static AdSplash instance = new AdSplash();

    /**
     * These are static and only ever assigned by init, so a proxy outlives a later init that no
     * longer lists its platform.
     */
    private static ISplashProxy iSplashGdt;

    private static ISplashProxy iSplashNova;

    /**
     * Starts as a freshly built config, so isSplashReady and loadSplash have something to read
     * before init.
     */
    private JConf jConf = JConf.newBuilder().build();

    private AdSplash() {
    }

    public static AdSplash get() {
        return instance;
    }

    @Override
    public void init(JConf conf) {
        this.jConf = conf;
        // No enable flag is cached; isSplashReady reads it from jConf on each call.
        for (String platform : conf.getPlatformSortData()) {
            if (TextUtils.equals("gdt", platform)) {//加载广点通广告
                try {
                    Class.forName("com.qq.e.ads.splash.SplashAD");
                    iSplashGdt = new ProxyGdtSplash();
                    iSplashGdt.init(conf);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
            if (TextUtils.equals("nova", platform)) {//nova开屏
                iSplashNova = new ProxyNovaSplash();
                iSplashNova.init(conf);
            }
        }
    }

    @Override
    public boolean isSplashReady() {
        boolean iSplashGdtReady = iSplashGdt != null && iSplashGdt.isSplashReady();
        boolean iSplashNovaReady = iSplashNova != null && iSplashNova.isSplashReady();
        boolean isReady = iSplashGdtReady || iSplashNovaReady;
        // Ready means the config is enabled and at least one proxy exists and reports ready.
        return jConf != null && jConf.isEnable() && isReady;
    }

    @Override
    public void loadSplash(@NonNull Activity activity, @NonNull ViewGroup adContainer, @Nullable OnSplashListener splashListener) {
        if (!isSplashReady()) {
            // Covers a disabled config, no init and no ready proxy: the listener hears onAdFail
            // and nothing is loaded.
            if (splashListener != null)
                splashListener.onAdFail();
            return;
        }
        // Example: with order ["nova","gdt"] and both ready, the "nova" branch runs and "gdt"
        // becomes its fallback. If only "gdt" is ready, the loop passes over "nova" and starts
        // "gdt".
        for (String platform : jConf.getPlatformSortData()) {
            if (TextUtils.equals("gdt", platform) && iSplashGdt != null && iSplashGdt.isSplashReady()) {//广点通开屏广告优先
                loadGdtSplashFirst(activity, adContainer, splashListener);
                break;
            }else if (TextUtils.equals("nova", platform) && iSplashNova != null && iSplashNova.isSplashReady()) {//自营开屏广告优先
                loadNovaSplashFirst(activity, adContainer, splashListener);
                break;
            }
        }
        if(iSplashNova == null && iSplashGdt == null){
            if(splashListener!=null){
                JLog.w(tag,"既没有广点通开屏也没有自营开屏");
                splashListener.onAdFail();
            }
        }
    }

    /**
     * 优先加载Nova开屏
     */
    private void loadNovaSplashFirst(@NonNull Activity activity, @NonNull ViewGroup adContainer, @Nullable final OnSplashListener splashListener) {
        // The caller's listener is wrapped rather than passed through, so that a failure can be
        // caught and retried on the other platform.
        iSplashNova.loadSplash(activity, adContainer, new OnSplashListener() {
            @Override
            public void onAdTick(long millisUntilFinished) {
                if (splashListener != null)
                    splashListener.onAdTick(millisUntilFinished);
            }

            @Override
            public void onAdLoad() {
                JLog.i(tag, "自营广告加载成功");
                if (splashListener != null)
                    splashListener.onAdLoad();
            }

            @Override
            public void onAdFail() {
                // Readiness is checked again at the time of failure. The fallback gets the
                // caller's listener directly, so a second failure ends there and does not bounce
                // back to nova.
                if (iSplashGdt!=null&&iSplashGdt.isSplashReady()) {
                    JLog.i(tag, "优先自营广告加载失败，开始加载广点通开屏广告");
                    iSplashGdt.loadSplash(activity, adContainer, splashListener);//备选调广点通开屏广告
                } else{
                    JLog.i(tag, "优先自营广告加载失败，广点通开屏广告不存在，开屏广告失败");
                    if (splashListener != null)
                        splashListener.onAdFail();
                }
            }

            @Override
            public void onAdDismiss() {
                JLog.i(tag, "自营广告消失");
                if (splashListener != null)
                    splashListener.onAdDismiss();
            }
        });
    }

    /**
     * 优先加载广点通开屏
     */
    private void loadGdtSplashFirst(@NonNull Activity activity, @NonNull ViewGroup adContainer, @Nullable final OnSplashListener splashListener) {
        // Mirrors loadNovaSplashFirst with the two platforms swapped.
        iSplashGdt.loadSplash(activity, adContainer, new OnSplashListener() {
            @Override
            public void onAdTick(long millisUntilFinished) {
                if (splashListener != null)
                    splashListener.onAdTick(millisUntilFinished);
            }

            @Override
            public void onAdLoad() {
                JLog.i(tag, "广点通广告加载成功");
                if (splashListener != null)
                    splashListener.onAdLoad();
            }

            @Override
            public void onAdFail() {
                // The nova fallback gets the caller's own listener, so one loadSplash call makes
                // at most two attempts.
                if (iSplashNova!=null&&iSplashNova.isSplashReady()) {
                    JLog.i(tag, "优先广点通广告加载失败，开始加载自营开屏广告");
                    iSplashNova.loadSplash(activity, adContainer, splashListener);//备选调自营开屏广告
                } else{
                    JLog.i(tag, "优先广点通广告加载失败，自营开屏广告不存在，开屏广告失败");
                    if (splashListener != null)
                        splashListener.onAdFail();
                }
            }

            @Override
            public void onAdDismiss() {
                JLog.i(tag, "广点通广告消失");
                if (splashListener != null)
                    splashListener.onAdDismiss();
            }
        });
    }

}
