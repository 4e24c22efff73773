/*
 * Draws a range selector over a strip: shading outside two handle positions, a frame between them
 * and a solid handle at each inner edge. A touch down picks the nearer handle, and each move drags
 * it within the view and the minimum gap, redraws and reports both positions. The end of the
 * gesture reports which handle moved. The right position stays -1 until the first size change and
 * reads as the full width until then.
 */
package com.ralledor.shortvideo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 缩略图条上的选择框：左右两个可拖动的把手，中间为选中的范围
 */
public class ThumbnailView extends View {

    /**
     * Positions are in px from the left edge: onScrollBorder comes on every drag move,
     * onScrollStateChange once per finished drag, with true when the left handle was dragged.
     */
    public interface OnScrollBorderListener {
        void onScrollBorder(float start, float end);

        void onScrollStateChange(boolean scrollLeft);
    }

    private final Paint mHandlePaint = new Paint();
    private final Paint mFramePaint = new Paint();
    private final Paint mShadePaint = new Paint();
    /**
     * Handle width in px, 12 dp scaled once by the screen density: at density 2 it is 24 px.
     */
    private final float mHandleWidth;

    private OnScrollBorderListener mListener;
    private float mLeftInterval;
    /**
     * -1 means not yet placed; getRightInterval then answers the current width.
     */
    private float mRightInterval = -1;
    /**
     * Stays 0 unless set, so the handles may then meet.
     */
    private int mMinInterval;
    /**
     * Set on touch down and kept for the whole gesture.
     */
    private boolean mScrollLeft;
    /**
     * Moves that arrive outside a gesture begun here are refused.
     */
    private boolean mDragging;

    public ThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHandleWidth = 12 * getResources().getDisplayMetrics().density;
        mHandlePaint.setColor(Color.parseColor("#FED000"));
        mFramePaint.setColor(Color.parseColor("#FED000"));
        mFramePaint.setStyle(Paint.Style.STROKE);
        // Width in raw px, not scaled by density.
        mFramePaint.setStrokeWidth(4);
        mShadePaint.setColor(Color.parseColor("#99000000"));
    }

    public void setOnScrollBorderListener(OnScrollBorderListener listener) {
        mListener = listener;
    }

    /**
     * 左把手离左边的距离（px）
     */
    public float getLeftInterval() {
        return mLeftInterval;
    }

    /**
     * 右把手离左边的距离（px）
     */
    public float getRightInterval() {
        return mRightInterval < 0 ? getWidth() : mRightInterval;
    }

    /**
     * 两个把手之间的最小距离（px）
     */
    public void setMinInterval(int minInterval) {
        mMinInterval = minInterval;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Places the right handle at the edge on first layout and pulls it in when the view
        // shrinks past it: a handle at 500 with a new width of 400 becomes 400. The left handle is
        // not adjusted here.
        if (mRightInterval < 0 || mRightInterval > w) {
            mRightInterval = w;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float right = getRightInterval();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Ties go to the left handle: with handles at 100 and 300, a touch at 200 drags
                // the left one. Returning true claims the gesture so the later moves arrive.
                mScrollLeft = Math.abs(x - mLeftInterval) <= Math.abs(x - right);
                mDragging = true;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) {
                    return false;
                }
                if (mScrollLeft) {
                    // Keeps the left handle between 0 and right minus the gap: right 300, gap 50
                    // and x 280 give 250; x -10 gives 0.
                    mLeftInterval = Math.max(0, Math.min(x, right - mMinInterval));
                } else {
                    // Keeps the right handle between left plus the gap and the width; the width
                    // bound is applied last and wins when the two cross: width 400, left 380, gap
                    // 50 give 400.
                    mRightInterval = Math.min(getWidth(), Math.max(x, mLeftInterval + mMinInterval));
                }
                invalidate();
                if (mListener != null) {
                    // Sent on every move, even when the clamp left the value unchanged.
                    mListener.onScrollBorder(mLeftInterval, getRightInterval());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging && mListener != null) {
                    mListener.onScrollStateChange(mScrollLeft);
                }
                mDragging = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = mLeftInterval;
        float right = getRightInterval();
        int height = getHeight();
        // Shading goes first, then the frame and the handles over the selected range; each handle
        // rectangle is capped at the opposite edge, so a range narrower than a handle is not drawn
        // past it.
        canvas.drawRect(0, 0, left, height, mShadePaint);
        canvas.drawRect(right, 0, getWidth(), height, mShadePaint);
        canvas.drawRect(left, 0, right, height, mFramePaint);
        canvas.drawRect(left, 0, Math.min(left + mHandleWidth, right), height, mHandlePaint);
        canvas.drawRect(Math.max(right - mHandleWidth, left), 0, right, height, mHandlePaint);
    }
}
