/*
 * Loads a splash ad from the com.qq.e SDK into the given container using the app key and sub key,
 * and turns its callbacks into OnSplashListener calls tagged "gdt". Creating the SplashAD is the
 * only step taken: the instance is not stored, and all progress arrives through its listener. Both
 * a no-ad callback and an exception thrown during construction are reported as failures, followed
 * by handleSplashFail so SplashManager gets a chance to load another splash.
 */
package com.ixdetro.adsdk.ads.splash;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ViewGroup;

import com.ixdetro.adsdk.ads.listener.OnSplashListener;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

public class SplashGdtGenerator extends AbsSplashGenerator {


    public SplashGdtGenerator(@NonNull String appkey, @NonNull String subkey) {
        super(appkey, subkey);
    }

    @NonNull
    @Override
    protected String getPlatform() {
        return "gdt";
    }

    @Override
    public void loadSplash(@NonNull final Activity activity, @NonNull final ViewGroup container, @Nullable final OnSplashListener listener) {
        if (listener != null) {
            // onAdWillLoad always comes first, before any SDK callback.
            listener.onAdWillLoad(getPlatform());
        }

        try {
            // No separate load or show method is called, and the instance is not kept.
            new SplashAD(activity, container, getAppKey(), getSubKey(), new SplashADListener() {

                @Override
                public void onADDismissed() {
                    if (null != listener) {
                        listener.onAdClosed(getPlatform());
                    }
                }

                @Override
                public void onNoAD(AdError adError) {
                    if (null != listener) {
                        listener.onAdFailed(getPlatform(), adError.getErrorCode(), adError.getErrorMsg());
                    }
                    // The listener hears about the failure before the fallback starts, so it sees
                    // this source fail before any later source begins loading.
                    handleSplashFail(activity, container, listener);
                }


                // Exposure is not forwarded; display is reported from onADPresent instead.
                @Override
                public void onADExposure() {

                }

                @Override
                public void onADPresent() {
                    if (null != listener) {
                        listener.onAdDisplay(getPlatform());
                    }
                }

                @Override
                public void onADClicked() {
                    if (null != listener) {
                        listener.onAdClicked(getPlatform());
                    }
                }

                @Override
                public void onADTick(long millisUntilFinished) {
                    if (null != listener) {
                        // The remaining time is passed on unchanged in milliseconds.
                        listener.onAdTick(getPlatform(), millisUntilFinished);
                    }
                }
            });
        }catch(Exception e) {
            if(null != listener){
                // Code -1 marks an exception thrown while setting up the ad; the message may be
                // null.
                listener.onAdFailed(getPlatform(),-1,e.getMessage());
            }
            handleSplashFail(activity, container, listener);
        }

    }

}
