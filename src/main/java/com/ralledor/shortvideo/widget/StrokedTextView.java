/*
 * Adds an outline to PLTextView text: onDraw paints the text layout in stroke style with the
 * outline color and width, restores the paint, and lets the normal drawing fill the glyphs over
 * it. A width of 0 or less, or no layout yet, skips the outline entirely.
 */
package com.ralledor.shortvideo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.TextPaint;

import com.qiniu.pili.droid.shortvideo.PLTextView;

/**
 * 带描边的文字，描边先画，文字再画在上面
 */
public class StrokedTextView extends PLTextView {
    private float mStrokeWidth;
    private int mStrokeColor;

    public StrokedTextView(Context context) {
        super(context);
    }

    public float getStrokeWidth() {
        return mStrokeWidth;
    }

    public void setStrokeWidth(float strokeWidth) {
        mStrokeWidth = strokeWidth;
        invalidate();
    }

    public int getStrokeColor() {
        return mStrokeColor;
    }

    public void setStrokeColor(int strokeColor) {
        mStrokeColor = strokeColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        if (mStrokeWidth > 0 && layout != null) {
            TextPaint paint = getPaint();
            // The paint is shared with super.onDraw, so its color and style are saved and put
            // back; otherwise the fill would be drawn hollow in the outline color.
            int color = paint.getColor();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(mStrokeWidth);
            paint.setColor(mStrokeColor);
            canvas.save();
            // Same offset the TextView applies to its text, so the outline lines up with the
            // filled glyphs.
            canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
            layout.draw(canvas);
            canvas.restore();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(color);
        }
        super.onDraw(canvas);
    }
}
