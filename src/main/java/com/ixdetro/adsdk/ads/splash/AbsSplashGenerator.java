/*
 * Base for splash ad sources. It holds the app key and sub key fixed at construction, and each
 * subclass implements loadSplash and names its platform. When a subclass's ad fails,
 * handleSplashFail logs under a tag built from the platform name and hands the same activity,
 * container and listener to SplashManager.loadAdIfAble.
 */
package com.ixdetro.adsdk.ads.splash;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ViewGroup;

import com.ixdetro.adsdk.ads.SplashManager;
import com.ixdetro.adsdk.ads.listener.OnSplashListener;
import com.ixdetro.adsdk.utils.JLog;

public abstract class AbsSplashGenerator {

    private String mAppKey;
    private String mSubKey;

    public AbsSplashGenerator(@NonNull String appkey, @NonNull String subkey) {
        this.mAppKey = appkey;
        this.mSubKey = subkey;
    }

    @NonNull
    public String getSubKey() {
        return mSubKey;
    }

    @NonNull
    public String getAppKey() {
        return mAppKey;
    }

    public abstract void loadSplash(@NonNull Activity activity, @NonNull ViewGroup container, @Nullable OnSplashListener listener);

    @NonNull
    protected abstract String getPlatform();


    /**
     * Package-private, so only splash generators in this package can trigger the fallback.
     * Subclasses call it after reporting their own failure to the listener.
     */
    void handleSplashFail(@NonNull Activity activity, @NonNull ViewGroup container, @Nullable OnSplashListener listener){
        JLog.e("logger_ad_splash_"+getPlatform(),"handleSplashFail");
        SplashManager.get().loadAdIfAble(activity, container, listener);
    }

}
