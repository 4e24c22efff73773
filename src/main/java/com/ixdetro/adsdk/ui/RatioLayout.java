/*
 * A FrameLayout subclass that adds no behaviour of its own; its size comes entirely from the
 * LayoutParams the caller sets.
 */
package com.ixdetro.adsdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 按比例摆放内容的容器：大小由外部按比例算好后通过 LayoutParams 设置
 */
public class RatioLayout extends FrameLayout {

    public RatioLayout(Context context) {
        super(context);
    }

    public RatioLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
