/*
 * Native ad view that differs from NativeAdView only by returning the compact item layout from
 * layoutId.
 */
package com.ixdetro.adsdk.ui;

import android.content.Context;

import com.ixdetro.adsdk.R;

/**
 * NativeAdView 的紧凑版：图标 + 标题 + 描述，点击走广告的点击处理
 */
public class SmallNativeView extends NativeAdView {

    public SmallNativeView(Context context) {
        super(context);
    }

    @Override
    int layoutId() {
        return R.layout.sdk_item_ad_small;
    }
}
