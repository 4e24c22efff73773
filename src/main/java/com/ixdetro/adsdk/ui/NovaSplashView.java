/*
 * A frame layout that shows a full-size splash image with a skip button whose label counts down
 * the seconds left. setOnTickListener stores the caller's tick and finish callbacks and builds the
 * countdown timer, and setNovaInfo loads the image. show then starts the timer and records a view
 * event with source 1, so setOnTickListener has to be called before show for the countdown to run.
 * The caller's finish callback is reached when the timer ends, on skip, and from either answer to
 * the image's click alert. The timer is cancelled on skip and after an image click.
 */
package com.ixdetro.adsdk.ui;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetro.adsdk.R;
import com.ixdetro.adsdk.bean.NovaInfo;
import com.ixdetro.adsdk.listener.OnAlertListener;
import com.ixdetro.adsdk.loader.ImageHelper;
import com.ixdetro.adsdk.service.AnalysisUtils;
import com.ixdetro.adsdk.utils.CountDownTimerUtils;

public class NovaSplashView extends FrameLayout {

    private ImageView imageView;
    private TextView textView;
    private NovaInfo novaInfo;
    private CountDownTimerUtils countDownTimerUtils;
    private CountDownTimerUtils.TickDelegate mTickDelegate;
    private CountDownTimerUtils.FinishDelegate mFinishDelegate;

    /**
     * The number of seconds shown on the skip label until the timer's first tick replaces it.
     */
    private final int delay = 5;

    public NovaSplashView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public NovaSplashView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.sdk_view_splash_fl, this);
        textView = (TextView) findViewById(R.id.tv_count);
        imageView = (ImageView) findViewById(R.id.ad_app_image);
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ll_skip);
        textView.setText(String.format(getResources().getString(R.string.sdk_skip_btn_count), delay));

        // Skip ends the splash at once: the timer is stopped and the caller's finish callback runs
        // without waiting for the count to reach zero.
        linearLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (countDownTimerUtils != null) {
                    countDownTimerUtils.cancel();
                }

                if (mFinishDelegate != null) {
                    mFinishDelegate.onFinish();
                }
            }
        });

        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (novaInfo != null) {
                    // Here the finish callback runs only from the alert's answers, so the splash
                    // stays up while the alert is open.
                    novaInfo.handleClick(new OnAlertListener() {
                        @Override
                        public void onAlertOk() {
                            AnalysisUtils.handleClick(1,novaInfo);
                            AnalysisUtils.handleDownload(1,novaInfo);
                            AnalysisUtils.handleInstall(1,novaInfo);
                            if (mFinishDelegate != null) {
                                mFinishDelegate.onFinish();
                            }
                        }

                        @Override
                        public void onAlertCancel() {
                            AnalysisUtils.handleClick(1,novaInfo);
                            if (mFinishDelegate != null) {
                                mFinishDelegate.onFinish();
                            }
                        }
                    });
                    // Cancelled right after handleClick returns, which stops the countdown while
                    // the user is answering the alert.
                    if (countDownTimerUtils != null) {
                        countDownTimerUtils.cancel();
                    }

                }
            }
        });
    }

    public NovaSplashView(@NonNull Context context) {
        this(context, null);
    }

    public NovaSplashView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The info is kept for the image click handler, and its splash image, not the app image, is
     * loaded into the view.
     */
    public void setNovaInfo(@NonNull NovaInfo novaInfo) {
        this.novaInfo = novaInfo;
        ImageHelper.getInstance().loadImage(imageView, novaInfo.getSplashImage());
    }

    public void show() {
        // If setOnTickListener was never called, there is no timer and no finish callback, so show
        // only records the view and nothing ends the splash by itself.
        if (countDownTimerUtils != null) {
            countDownTimerUtils.start();
        }
        if (novaInfo != null) {
           AnalysisUtils.handleView(1,novaInfo);
        }

    }

    public NovaSplashView setOnTickListener(CountDownTimerUtils.TickDelegate tickListener, CountDownTimerUtils.FinishDelegate finishListener) {
        mTickDelegate = tickListener;
        mFinishDelegate = finishListener;

        // A timer of 6050 ms with ticks every 1000 ms; the 50 ms beyond six seconds keeps the
        // first tick's value just above 6000.
        countDownTimerUtils = CountDownTimerUtils.getCountDownTimer()
                .setMillisInFuture(6050L)
                .setCountDownInterval(1000L)
                .setTickDelegate(new CountDownTimerUtils.TickDelegate() {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Turns the remaining time into the label's seconds, one less than the
                        // whole seconds left and never below 0: at the start 6050 ms gives 6 - 1 =
                        // 5, which matches delay, and 1050 ms gives 0.
                        int second = Math.max(0, ((int) millisUntilFinished) / 1000 - 1);
                        if (mTickDelegate != null) {
                            // The caller's tick callback receives the raw milliseconds, not the
                            // adjusted seconds shown on the label.
                            mTickDelegate.onTick(millisUntilFinished);
                        }
                        if (textView != null) {
                            textView.setText(String.format(getResources().getString(R.string.sdk_skip_btn_count), second));
                        }
                    }
                }).setFinishDelegate(new CountDownTimerUtils.FinishDelegate() {
                    @Override
                    public void onFinish() {
                        if (textView != null) {
                            // The label is set to 0 before control passes to the caller's finish
                            // callback.
                            textView.setText(String.format(getResources().getString(R.string.sdk_skip_btn_count), 0));
                        }
                        if (mFinishDelegate != null) {
                            mFinishDelegate.onFinish();
                        }

                    }
                });
        return this;
    }
}
