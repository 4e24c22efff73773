/*
 * Contract for an inter-recommend ad provider: init with a JConf, then show into a
 * FragmentActivity and report through the listener.
 */
package com.ixdetro.adsdk.proxy;

import android.support.v4.app.FragmentActivity;

import com.ixdetro.adsdk.config.JConf;
import com.ixdetro.adsdk.listener.OnInterRecommendListener;

public interface IInterRecommendProxy {
    void init(JConf conf);

    void loadInterRecommend(FragmentActivity activity, OnInterRecommendListener listener);
}
