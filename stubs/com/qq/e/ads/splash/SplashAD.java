// Stand-in for the GDT (Tencent) ad SDK's SplashAD: a placeholder splash ad. Construction fetches and shows it in
// the container: empty app or placement id -> onNoAD; otherwise a plain labelled view, onADPresent, onADExposure,
// a 5 s countdown reported by onADTick each second, then onADDismissed. A tap reports onADClicked.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.e.comm.util.AdError;

public class SplashAD {

    static final long DURATION = 5000L;

    public SplashAD(Activity activity, final ViewGroup container, String appId, String posId, final SplashADListener listener) {
        Handler handler = new Handler(Looper.getMainLooper());
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(posId)) {
            handler.post(() -> listener.onNoAD(new AdError(5004, "no ad for app " + appId + " / pos " + posId)));
            return;
        }
        // No request is made: any non-empty ids get an ad, where the SDK asks its server.
        handler.post(() -> {
            TextView view = new TextView(activity);
            view.setText("GDT splash " + posId);
            view.setGravity(Gravity.CENTER);
            view.setBackgroundColor(Color.rgb(255, 224, 178));
            view.setOnClickListener(v -> listener.onADClicked());
            container.removeAllViews();
            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            listener.onADPresent();
            listener.onADExposure();
            new CountDownTimer(DURATION, 1000L) {
                @Override
                public void onTick(long millisUntilFinished) {
                    listener.onADTick(millisUntilFinished);
                }

                @Override
                public void onFinish() {
                    container.removeView(view);
                    listener.onADDismissed();
                }
            }.start();
        });
    }
}
