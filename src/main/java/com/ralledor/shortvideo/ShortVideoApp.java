/*
 * Runs once at process start and sets up in a fixed order: RecordSettings, Umeng pre-init then
 * full init under the channel "default", the ad SDK, the stored login, and last the account server
 * address. Umeng gets its key and UserObservable its address from the manifest's application
 * meta-data.
 */
package com.ralledor.shortvideo;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.ixdetro.adsdk.JAdSDK;
import com.ralledor.shortvideo.model.observable.UserObservable;
import com.ralledor.shortvideo.user.UserLoginManager;
import com.ralledor.shortvideo.ybutils.RecordSettings;
import com.umeng.commonsdk.UMConfigure;

/**
 * 程序入口：读取随语言变化的文字，初始化友盟统计（app key 取自 manifest 的 UMENG_APPKEY），启动广告 SDK
 */
public class ShortVideoApp extends Application {
    private static final String UMENG_CHANNEL = "default";

    @Override
    public void onCreate() {
        super.onCreate();
        RecordSettings.init(this);
        String appKey = getMetaData("UMENG_APPKEY");
        UMConfigure.preInit(this, appKey, UMENG_CHANNEL);
        UMConfigure.init(this, appKey, UMENG_CHANNEL, UMConfigure.DEVICE_TYPE_PHONE, null);
        JAdSDK.get().init(this);
        // 账号：本地保存的登录与账号服务器地址
        UserLoginManager.INSTANCE.init(this);
        UserObservable.INSTANCE.init(getMetaData("ACCOUNT_SERVER_URL"));
    }

    /**
     * Returns null when the package has no meta-data bundle or the key is absent, so Umeng and
     * UserObservable can receive null.
     */
    private String getMetaData(String key) {
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
