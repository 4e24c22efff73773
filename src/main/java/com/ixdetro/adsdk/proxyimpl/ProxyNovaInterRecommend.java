/*
 * Shows an inter-recommend dialog built from NovaManager data after a configurable delay. init
 * starts NovaManager's ad list pull and reads the delay in milliseconds from the
 * "pos_ad_interrecommend_duration_android" config key. loadInterRecommend reports failure at once
 * when NovaManager has nothing to offer.
 */
package com.ixdetro.adsdk.proxyimpl;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.ixdetro.adsdk.JAdSDK;
import com.ixdetro.adsdk.bean.NovaInfo;
import com.ixdetro.adsdk.config.JConf;
import com.ixdetro.adsdk.listener.OnInterRecommendListener;
import com.ixdetro.adsdk.proxy.IInterRecommendProxy;
import com.ixdetro.adsdk.ui.AdDialogFragment;
import com.ixdetro.adsdk.utils.JLog;

public class ProxyNovaInterRecommend implements IInterRecommendProxy {

    @Override
    public void loadInterRecommend(@NonNull final FragmentActivity activity, @Nullable final OnInterRecommendListener listener) {
        final NovaInfo interRecommend = NovaManager.get().getInterRecommend();
        if (interRecommend != null) {
            // Posting to the activity's main looper launches the fragment on the UI thread; if the
            // activity finishes during the wait the dialog is skipped and the listener hears
            // nothing.
            Handler handler = new Handler(activity.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!activity.isFinishing()) {
                        AdDialogFragment.launch(activity, interRecommend, listener);
                    }
                }
            }, duration);
        } else {
            if (listener != null) {
                listener.onAdFail();
            }
        }
    }

    /**
     * Stays 0, an immediate post, when the key is missing, empty or not a number.
     */
    private long duration;

    @Override
    public void init(JConf config) {
        NovaManager.get().pullNovaAdList();
        String durationString = JAdSDK.get().getConfig().get("pos_ad_interrecommend_duration_android");
        try {
            if (!TextUtils.isEmpty(durationString)) {
                duration = Long.valueOf(durationString);
            }
        } catch (Exception e) {
            JLog.e(e);
        }
    }
}
