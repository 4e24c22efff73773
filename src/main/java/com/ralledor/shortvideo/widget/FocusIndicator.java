/*
 * Outlines the view's full bounds and recolors the outline per focus state. focus() shows white
 * and cancels a pending hide; success and failure recolor and schedule a hide 800 ms later; cancel
 * removes the pending hide and hides at once.
 */
package com.ralledor.shortvideo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 手动对焦框：对焦中为白色，成功为绿色，失败为红色，取消时隐藏
 */
public class FocusIndicator extends View {
    private static final long HIDE_DELAY_MS = 800;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * One shared Runnable, so removeCallbacks can cancel a pending hide; focus() relies on this so
     * a new focus right after a success is not hidden by the earlier timer.
     */
    private final Runnable mHide = new Runnable() {
        @Override
        public void run() {
            setVisibility(INVISIBLE);
        }
    };

    public FocusIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(4);
        setVisibility(INVISIBLE);
    }

    public void focus() {
        removeCallbacks(mHide);
        show(Color.WHITE);
    }

    public void focusSuccess() {
        show(Color.GREEN);
        postDelayed(mHide, HIDE_DELAY_MS);
    }

    public void focusFail() {
        show(Color.RED);
        postDelayed(mHide, HIDE_DELAY_MS);
    }

    public void focusCancel() {
        removeCallbacks(mHide);
        setVisibility(INVISIBLE);
    }

    private void show(int color) {
        mPaint.setColor(color);
        setVisibility(VISIBLE);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is centered on the rectangle edge, so insetting by half its width keeps the
        // whole line inside the view: with the 4px stroke the rectangle runs from 2 to width - 2.
        float half = mPaint.getStrokeWidth() / 2;
        canvas.drawRect(half, half, getWidth() - half, getHeight() - half, mPaint);
    }
}
