/*
 * Attached to a text overlay view, it feeds every event to a GestureDetector for taps and long
 * presses, then moves, scales or rotates the touched view itself. One finger drags it by
 * raw-screen deltas; once a second finger lands, scale and rotation are computed from their values
 * at that moment, and the gesture stays two-finger until the next ACTION_DOWN. The CallBack hears
 * about taps and about removal confirmed in a dialog.
 */
package com.ralledor.shortvideo.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.qiniu.pili.droid.shortvideo.PLTextView;

/**
 * 文字的触摸操作：单指拖动，双指缩放和旋转；点一下显示边框，双击隐藏边框，长按询问是否删除
 */
public class TextTouchListener implements View.OnTouchListener {

    public interface CallBack {
        void remove(PLTextView textView);

        void showBorder(PLTextView textView);

        void hideBorder();
    }

    private final Context mContext;
    private final PLTextView mTextView;
    private final CallBack mCallBack;
    private final GestureDetector mGestureDetector;

    /**
     * Raw screen positions, because the view's own coordinates shift as it is dragged.
     */
    private float mLastX, mLastY;
    /**
     * Snapshot taken when the second finger lands; each move derives scale and rotation from it
     * rather than adding up per-event changes.
     */
    private float mStartDistance, mStartAngle, mStartScale, mStartRotation;
    /**
     * Set on the second finger and reset only on ACTION_DOWN, so lifting one finger does not
     * resume dragging, and the long-press handler skips the delete dialog after a pinch.
     */
    private boolean mMultiTouch;

    public TextTouchListener(Context context, PLTextView textView, CallBack callBack) {
        mContext = context;
        mTextView = textView;
        mCallBack = callBack;
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                mCallBack.showBorder(mTextView);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                mCallBack.hideBorder();
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (!mMultiTouch) {
                    confirmRemove();
                }
            }
        });
    }

    /**
     * Removal happens only through the dialog's OK button; cancel leaves the text in place.
     */
    private void confirmRemove() {
        new AlertDialog.Builder(mContext)
                .setMessage("删除这段文字？")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mCallBack.remove(mTextView);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector sees every event first but its result is ignored; returning true always
        // keeps the whole gesture coming to this listener.
        mGestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mMultiTouch = false;
                mLastX = event.getRawX();
                mLastY = event.getRawY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the arrival of the second finger starts a pinch; a third finger does not
                // reset the snapshot.
                if (event.getPointerCount() == 2) {
                    mMultiTouch = true;
                    mStartDistance = distance(event);
                    mStartAngle = angle(event);
                    mStartScale = v.getScaleX();
                    mStartRotation = v.getRotation();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mMultiTouch && event.getPointerCount() >= 2) {
                    // Scaling is skipped when the fingers started on the same point, avoiding a
                    // division by zero, while rotation still applies. Example: fingers 200px apart
                    // at scale 1.0 moved to 300px apart give scale 1.5 on both axes.
                    if (mStartDistance > 0) {
                        float scale = mStartScale * distance(event) / mStartDistance;
                        v.setScaleX(scale);
                        v.setScaleY(scale);
                    }
                    // atan2 angles jump between 180 and -180, so crossing that direction changes
                    // the rotation by 360 degrees, which looks the same on screen.
                    v.setRotation(mStartRotation + angle(event) - mStartAngle);
                } else if (!mMultiTouch) {
                    v.setTranslationX(v.getTranslationX() + event.getRawX() - mLastX);
                    v.setTranslationY(v.getTranslationY() + event.getRawY() - mLastY);
                    mLastX = event.getRawX();
                    mLastY = event.getRawY();
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Uses pointers 0 and 1 only, in the view's local coordinates.
     */
    private static float distance(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Direction from the first finger to the second in degrees, from -180 to 180, 0 pointing right
     * and positive turning clockwise because screen y grows downward.
     */
    private static float angle(MotionEvent event) {
        double dx = event.getX(1) - event.getX(0);
        double dy = event.getY(1) - event.getY(0);
        return (float) Math.toDegrees(Math.atan2(dy, dx));
    }
}
