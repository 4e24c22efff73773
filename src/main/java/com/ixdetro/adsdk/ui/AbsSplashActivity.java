/*
 * Shows the SDK splash ad in this activity's layout and moves on to the app's main screen when the
 * ad fails or is dismissed. onCreate inflates the layout, finds the container and passes both to
 * JAdSDK's splash loader with a listener. Subclasses supply startLaunch, which launchMain calls
 * for both outcomes. Back and home key presses are consumed while this screen is up.
 */
package com.ixdetro.adsdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.ixdetro.adsdk.JAdSDK;
import com.ixdetro.adsdk.R;
import com.ixdetro.adsdk.listener.OnSplashListener;

public abstract class AbsSplashActivity extends AppCompatActivity {

    protected Activity activity;
    protected ViewGroup flContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk_activity_splash);
        activity = this;
        flContainer = (ViewGroup) this.findViewById(R.id.fl_container);
        JAdSDK.get().loadSplash(activity, flContainer, new OnSplashListener() {
            @Override
            public void onAdFail() {
                launchMain();
            }

            @Override
            public void onAdDismiss() {
                launchMain();
            }

            @Override
            public void onAdLoad() {
            }

            @Override
            public void onAdTick(long millisUntilFinished) {
            }
        });
    }

    private void launchMain() {
        // Skips startLaunch once the activity is finishing, so a callback that arrives after
        // finish does not start the next screen.
        if (!isFinishing()) {
            startLaunch();
        }
    }

    public abstract void startLaunch();

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            // Returning true marks the key as handled, so the default back handling, which
            // finishes the activity, does not run before the ad ends.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
