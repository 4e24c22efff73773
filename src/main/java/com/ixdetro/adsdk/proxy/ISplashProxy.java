/*
 * Contract for a splash provider: init with a JConf, check isSplashReady, then load into a
 * container and report through OnSplashListener.
 */
package com.ixdetro.adsdk.proxy;

import android.app.Activity;
import android.view.ViewGroup;

import com.ixdetro.adsdk.config.JConf;
import com.ixdetro.adsdk.listener.OnSplashListener;

public interface ISplashProxy {
    void init(JConf conf);

    boolean isSplashReady();

    void loadSplash(Activity activity, ViewGroup adContainer, OnSplashListener splashListener);
}
