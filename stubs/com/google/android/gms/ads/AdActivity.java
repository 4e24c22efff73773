// Stand-in for Google AdMob's AdActivity: the full-screen placeholder of the interstitial being shown. It reports
// the impression, counts down 5 s on its close button, reports a tap on the ad as a click that leaves the app, and
// reports closing (close button, countdown end or back).
package com.google.android.gms.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdActivity extends Activity {

    static final String EXTRA_UNIT = "ad_unit_id";

    private InterstitialAd ad;
    private CountDownTimer timer;
    private boolean closed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ad = InterstitialAd.showing;
        FrameLayout root = new FrameLayout(this);
        TextView body = new TextView(this);
        body.setText("AdMob interstitial " + getIntent().getStringExtra(EXTRA_UNIT));
        body.setGravity(Gravity.CENTER);
        body.setBackgroundColor(Color.rgb(187, 222, 251));
        body.setOnClickListener(v -> {
            if (ad != null) {
                ad.listener.onAdClicked();
                ad.listener.onAdLeftApplication();
            }
        });
        final Button close = new Button(this);
        root.addView(body, new FrameLayout.LayoutParams(-1, -1));
        root.addView(close, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        close.setOnClickListener(v -> close());
        setContentView(root);
        if (ad != null) {
            ad.listener.onAdImpression();
        }
        timer = new CountDownTimer(5000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                close.setText("X " + (millisUntilFinished + 999) / 1000);
            }

            @Override
            public void onFinish() {
                close();
            }
        }.start();
    }

    @Override
    public void onBackPressed() {
        close();
    }

    private void close() {
        if (closed) {
            return;
        }
        closed = true;
        timer.cancel();
        finish();
        if (ad != null) {
            ad.listener.onAdClosed();
        }
    }
}
