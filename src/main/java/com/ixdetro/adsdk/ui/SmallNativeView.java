package com.ixdetro.adsdk.ui;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdetro.adsdk.R;
import com.ixdetro.adsdk.bean.NativeInfo;
import com.ixdetro.adsdk.bean.NovaInfo;
import com.ixdetro.adsdk.listener.OnAlertListener;
import com.ixdetro.adsdk.loader.ImageHelper;
import com.ixdetro.adsdk.service.AnalysisUtils;

/**
 * NativeAdView 的紧凑版：图标 + 标题 + 描述，点击走广告的点击处理
 */
public class SmallNativeView extends FrameLayout {
    private final ImageView logoView;
    private final TextView titleView;
    private final TextView descView;
    private NativeInfo nativeInfo;

    public SmallNativeView(Context context) {
        super(context);
        inflate(context, R.layout.sdk_item_ad_small, this);
        logoView = (ImageView) findViewById(R.id.ad_app_logo);
        titleView = (TextView) findViewById(R.id.ad_app_title);
        descView = (TextView) findViewById(R.id.ad_app_desc);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nativeInfo != null) {
                    nativeInfo.handleClick(new OnAlertListener() {
                        @Override
                        public void onAlertOk() {
                            if (nativeInfo instanceof NovaInfo) {
                                AnalysisUtils.handleClick(2, (NovaInfo) nativeInfo);
                                AnalysisUtils.handleDownload(2, (NovaInfo) nativeInfo);
                                AnalysisUtils.handleInstall(2, (NovaInfo) nativeInfo);
                            }
                        }

                        @Override
                        public void onAlertCancel() {
                            if (nativeInfo instanceof NovaInfo) {
                                AnalysisUtils.handleClick(2, (NovaInfo) nativeInfo);
                            }
                        }
                    });
                }
            }
        });
    }

    public void setNativeInfo(NativeInfo nativeInfo) {
        this.nativeInfo = nativeInfo;
        if (nativeInfo == null) {
            return;
        }
        ImageHelper.getInstance().loadImage(logoView, nativeInfo.getAppLogo());
        titleView.setText(nativeInfo.getAppTitle());
        descView.setText(nativeInfo.getAppDesc());
        if (nativeInfo instanceof NovaInfo) {
            AnalysisUtils.handleView(2, (NovaInfo) nativeInfo);
        }
    }
}
