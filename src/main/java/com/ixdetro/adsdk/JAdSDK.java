/*
 * Gives the SDK a single shared entry point. init stores the Application and registers a
 * package-added receiver that passes each newly installed package name to install reporting. It
 * then loads the saved configuration before fetching the server configuration. loadSplash
 * delegates to the splash loader, and getConfig delegates to the configuration holder.
 */
package com.ixdetro.adsdk;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ViewGroup;

import com.ixdetro.adsdk.listener.OnSplashListener;
import com.ixdetro.adsdk.service.AnalysisUtils;
import com.ixdetro.adsdk.utils.JUtils;

import java.util.Map;

/**
 * SDK 对外入口：应用启动时 init，开屏广告，在线配置
 */
public final class JAdSDK {

    private static final JAdSDK instance = new JAdSDK();

    private JAdSDK() {
    }

    public static JAdSDK get() {
        return instance;
    }

    /**
     * 在 Application.onCreate 中调用：先用本地保存的配置初始化各广告，
     * 再拉取在线配置；并监听应用安装，上报自营广告的安装
     */
    public void init(@NonNull Application app) {
        JUtils.init(app);
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // ACTION_PACKAGE_ADDED broadcasts carry a package: uri, so the filter must accept that
        // scheme to match them. The scheme-specific part of that uri is the bare package name.
        filter.addDataScheme("package");
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getData() != null) {
                    AnalysisUtils.handleInstallAction(intent.getData().getSchemeSpecificPart());
                }
            }
        }, filter);
        SdkInit.get().loadConfig();
        SdkInit.get().setUpAfterLoadServerInfo();
    }

    public void loadSplash(@NonNull Activity activity, @NonNull ViewGroup adContainer, @Nullable OnSplashListener listener) {
        AdSplash.get().loadSplash(activity, adContainer, listener);
    }

    /** 在线配置的键值（随在线配置更新） */
    @NonNull
    public Map<String, String> getConfig() {
        return SdkInit.get().getServerInfo();
    }
}
