/*
 * Callbacks for the inter-recommend ad: failure, close and click.
 */
package com.ixdetro.adsdk.listener;

/**
 * 插屏推荐回调
 */
public interface OnInterRecommendListener {
    void onAdFail();

    void onAdClosed();

    void onAdClicked();
}
