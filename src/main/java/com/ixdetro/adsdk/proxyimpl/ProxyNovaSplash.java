/*
 * Shows a full-screen splash built from NovaManager's splash entry in a NovaSplashView inside the
 * host container. The view's countdown ticks reach the listener as onAdTick and its finish as
 * onAdDismiss. When NovaManager has no splash entry, onAdFail is called at once and the container
 * is left untouched. init starts the pull that isSplashReady and loadSplash rely on.
 */
package com.ixdetro.adsdk.proxyimpl;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ViewGroup;

import com.ixdetro.adsdk.bean.NovaInfo;
import com.ixdetro.adsdk.config.JConf;
import com.ixdetro.adsdk.listener.OnSplashListener;
import com.ixdetro.adsdk.proxy.ISplashProxy;
import com.ixdetro.adsdk.ui.NovaSplashView;
import com.ixdetro.adsdk.utils.CountDownTimerUtils;

public class ProxyNovaSplash implements ISplashProxy {

    @Override
    public void loadSplash(@NonNull Activity activity, @NonNull ViewGroup viewGroup,
                           @Nullable final OnSplashListener splashListener) {
        NovaInfo novaInfo = NovaManager.get().getSplash();
        if (novaInfo != null) {
            NovaSplashView splashView = new NovaSplashView(activity);
            // Both delegates check the listener on every call because it may be null.
            splashView.setOnTickListener(new CountDownTimerUtils.TickDelegate() {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (splashListener != null)
                        splashListener.onAdTick(millisUntilFinished);
                }
            }, new CountDownTimerUtils.FinishDelegate() {
                @Override
                public void onFinish() {
                    if (splashListener != null)
                        splashListener.onAdDismiss();
                }
            })
                    .setNovaInfo(novaInfo);
            // Fills the container in both directions, replacing anything already in it.
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ViewGroup parent = (ViewGroup) splashView.getParent();
            if (parent != null) {
                parent.removeAllViewsInLayout();
            }
            viewGroup.removeAllViewsInLayout();
            viewGroup.addView(splashView, lp);
            // Called after addView, so the view is already in the container when shown.
            splashView.show();
        } else {
            if (splashListener != null) {
                splashListener.onAdFail();
            }
        }
    }


    @Override
    public void init(JConf config) {
        NovaManager.get().pullNovaAdList();
    }


    @Override
    public boolean isSplashReady() {
        // Reflects only what NovaManager holds at the moment of the call.
        return NovaManager.get().getSplash() != null;
    }
}
