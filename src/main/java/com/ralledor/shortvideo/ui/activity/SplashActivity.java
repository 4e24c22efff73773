/*
 * Opens MainActivity and closes the splash screen when startLaunch runs, unless the activity is
 * already finishing.
 */
package com.ralledor.shortvideo.ui.activity;

import android.content.Intent;

import com.ixdetro.adsdk.ui.AbsSplashActivity;

public class SplashActivity extends AbsSplashActivity {

    @Override
    public void startLaunch() {

        if (!isFinishing()) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }

    }
}
