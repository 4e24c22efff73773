/*
 * Draws a recording timeline scaled to mTotalTime: a yellow fill up to the recorded time, a white
 * mark at each break point and a red mark at the minimum-duration position. Break points are
 * cumulative times added and removed at the end, like a stack of segments. While the state is
 * START the fill grows from the last break point by the uptime elapsed since START, and onDraw
 * schedules itself every frame.
 */
package com.ralledor.shortvideo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.LinkedList;

/**
 * 分段录制进度条：已录制的段、段之间的断点、最短时长标记，录制中时进度随时间增长
 */
public class SectionProgressBar extends View {

    public enum State {
        START, PAUSE
    }

    private final Paint mProgressPaint = new Paint();
    private final Paint mBreakPaint = new Paint();
    private final Paint mFirstPointPaint = new Paint();
    /**
     * Cumulative end times of finished segments, oldest first; recordedTime reads only the last
     * one as the start of the next segment.
     */
    private final LinkedList<Long> mBreakPointTimes = new LinkedList<>();

    /**
     * Starts at 1 and setTotalTime never stores 0 or less, so the divisions in onDraw never divide
     * by zero.
     */
    private long mTotalTime = 1;
    private long mFirstPointTime;
    private State mCurrentState = State.PAUSE;
    private long mStartUptime;

    public SectionProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mProgressPaint.setColor(Color.parseColor("#FED000"));
        mBreakPaint.setColor(Color.WHITE);
        mFirstPointPaint.setColor(Color.RED);
        setBackgroundColor(Color.parseColor("#66000000"));
    }

    /**
     * 最短时长的位置
     */
    public void setFirstPointTime(long millis) {
        mFirstPointTime = millis;
        invalidate();
    }

    public void setTotalTime(Context context, long millis) {
        mTotalTime = millis > 0 ? millis : 1;
        invalidate();
    }

    public void addBreakPointTime(long millis) {
        mBreakPointTimes.add(millis);
        invalidate();
    }

    public void removeLastBreakPoint() {
        if (!mBreakPointTimes.isEmpty()) {
            mBreakPointTimes.removeLast();
        }
        invalidate();
    }

    /**
     * After PAUSE the fill drops back to the last break point, so a finished segment stays visible
     * only once its end time is added with addBreakPointTime.
     */
    public void setCurrentState(State state) {
        mCurrentState = state;
        if (state == State.START) {
            mStartUptime = SystemClock.uptimeMillis();
        }
        invalidate();
    }

    /**
     * 是否已经录制过内容（包括正在录制的段）
     */
    public boolean isRecorded() {
        return !mBreakPointTimes.isEmpty() || mCurrentState == State.START;
    }

    /**
     * Example: break points [3000, 5000], started 1200 ms ago, total 15000, gives 5000 + 1200 =
     * 6200 ms; the cap keeps the fill from running past the bar.
     */
    private long recordedTime() {
        long time = mBreakPointTimes.isEmpty() ? 0 : mBreakPointTimes.getLast();
        if (mCurrentState == State.START) {
            time += SystemClock.uptimeMillis() - mStartUptime;
        }
        return Math.min(time, mTotalTime);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // The float division keeps fractions: 6200 of 15000 on a 1080px bar puts the fill edge at
        // 446.4px.
        float progressX = width * recordedTime() / (float) mTotalTime;
        canvas.drawRect(0, 0, progressX, height, mProgressPaint);
        // Marks are at least 2px wide and grow on bars wider than 400px; break marks are drawn
        // just left of their time and the minimum mark just right of it.
        float lineWidth = Math.max(2f, width / 200f);
        for (long time : mBreakPointTimes) {
            float x = width * time / (float) mTotalTime;
            canvas.drawRect(x - lineWidth, 0, x, height, mBreakPaint);
        }
        // Skipped when the minimum is at or beyond the total, where it would fall off the right
        // edge.
        if (mFirstPointTime < mTotalTime) {
            float x = width * mFirstPointTime / (float) mTotalTime;
            canvas.drawRect(x, 0, x + lineWidth, height, mFirstPointPaint);
        }
        if (mCurrentState == State.START) {
            // Redraws every animation frame while recording, which is what makes the fill grow
            // without other calls.
            postInvalidateOnAnimation();
        }
    }
}
