/*
 * Image view whose height is always half of its measured width; centre cropping fills that box.
 */
package com.ixdetro.adsdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 宽度撑满、高度按固定比例（2:1）的图片
 */
public class RatioImageView extends ImageView {

    private static final float RATIO = 0.5f;

    public RatioImageView(Context context) {
        this(context, null);
    }

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // The width comes from the parent's measure spec, and the height spec is ignored. For
        // example, 720 px wide gives 360 px high, with the cast truncating any fraction.
        setMeasuredDimension(width, (int) (width * RATIO));
    }
}
