/*
 * Contract for an interstitial provider: init with a JConf, check isLoaded, then show with a
 * listener, optionally in test mode.
 */
package com.ixdetro.adsdk.proxy;

import com.ixdetro.adsdk.config.JConf;
import com.ixdetro.adsdk.listener.OnInterstitialListener;

public interface IInterstitialProxy {
    void init(JConf conf);

    boolean isLoaded();

    void showInterstitial(OnInterstitialListener listener);

    void showInterstitial(OnInterstitialListener listener, boolean isTest);
}
