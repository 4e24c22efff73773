/*
 * A frame layout that shows one native ad, with image, logo, title and description, and reacts to
 * clicks anywhere on the view. Every constructor leads to initView, which inflates the layout
 * returned by layoutId into this view and looks up the child views. setNativeInfo stores the ad
 * and fills those views. A click hands an alert callback to the stored info's handleClick, and
 * analytics with source 2 are sent only for NovaInfo records: click, download and install on ok,
 * and the click alone on cancel.
 */
package com.ixdetro.adsdk.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixdetro.adsdk.R;
import com.ixdetro.adsdk.bean.NativeInfo;
import com.ixdetro.adsdk.bean.NovaInfo;
import com.ixdetro.adsdk.listener.OnAlertListener;
import com.ixdetro.adsdk.loader.ImageHelper;
import com.ixdetro.adsdk.service.AnalysisUtils;

public class NativeAdView extends FrameLayout {
    private ShapeImageView logoView;    //app的logo
    private TextView adTitleView;       //app的title
    private TextView adSubTitleView;    //app的描述
    private RatioImageView imageView;        //app的展示图片
    /**
     * Read by the click listener at the moment of the click, so a later setNativeInfo changes what
     * a click acts on.
     */
    private NativeInfo nativeInfo;

    public NativeAdView(Context context) {
        this(context, null);
    }

    public NativeAdView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NativeAdView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NativeAdView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    public void setNativeInfo(NativeInfo nativeInfo) {
        this.nativeInfo = nativeInfo;
        // Passing null clears the stored ad so that clicks do nothing, but the views keep showing
        // the previous ad.
        if (nativeInfo != null) {
            updateUi(nativeInfo);
        }
    }

    private void initView(Context context) {
        // Passing this as the root attaches the inflated views directly as children of this frame.
        inflate(context, layoutId(), this);
        imageView = (RatioImageView) findViewById(R.id.ad_app_image);
        logoView = (ShapeImageView) findViewById(R.id.ad_app_logo);
        adTitleView = (TextView) findViewById(R.id.ad_app_title);
        adSubTitleView = (TextView) findViewById(R.id.ad_app_desc);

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

    /** 布局；紧凑版 SmallNativeView 换成自己的 */
    int layoutId() {
        // Called from the constructor through initView, so an override runs before a subclass's
        // own fields are initialized and must not depend on them.
        return R.layout.sdk_item_ad_ratio_match_width;
    }

    /**
     * Each view is null-checked because a layout returned by layoutId may leave out some of these
     * ids.
     */
    private void updateUi(@NonNull NativeInfo nativeInfo) {
        if (imageView != null) ImageHelper.getInstance().loadImage(imageView, nativeInfo.getAppImage());
        if (logoView != null) ImageHelper.getInstance().loadImage(logoView, nativeInfo.getAppLogo());
        if (adTitleView != null) adTitleView.setText(nativeInfo.getAppTitle());
        if (adSubTitleView != null) adSubTitleView.setText(nativeInfo.getAppDesc());
        if (nativeInfo instanceof NovaInfo) {
            // A view event is recorded on every setNativeInfo call with a NovaInfo, so setting the
            // same ad again counts it again.
            AnalysisUtils.handleView(2, (NovaInfo) nativeInfo);
        }

    }
}
