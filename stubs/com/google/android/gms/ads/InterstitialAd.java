// Stand-in for Google AdMob's InterstitialAd: a placeholder interstitial. loadAd() loads it (onAdLoaded), or fails
// with no fill when the app id (MobileAds.initialize) or the ad unit id is empty; show() opens AdActivity full
// screen (onAdOpened), which reports impression, clicks and closing.
package com.google.android.gms.ads;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class InterstitialAd {

    public static final int ERROR_CODE_NO_FILL = 3;

    static InterstitialAd showing;

    private final Context context;
    private String adUnitId;
    AdListener listener = new AdListener();
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // Fails only on an empty id; the real SDK also fails on network errors or no fill.
            if (TextUtils.isEmpty(MobileAds.appId) || TextUtils.isEmpty(adUnitId)) {
                listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
            } else {
                loaded = true;
                listener.onAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        showing = this;
        Intent intent = new Intent(context, AdActivity.class).putExtra(AdActivity.EXTRA_UNIT, adUnitId)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        listener.onAdOpened();
    }
}
