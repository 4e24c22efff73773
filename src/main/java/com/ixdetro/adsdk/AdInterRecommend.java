/*
 * Keeps one process-wide manager for interstitial recommendation ads. init stores the config's
 * enable flag, then creates and initializes a ProxyNovaInterRecommend whatever platforms the
 * config lists, and loadInterRecommend forwards to that proxy. A call made before init, or while
 * the config is disabled, reports onAdFail to the listener instead.
 */
package com.ixdetro.adsdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.ixdetro.adsdk.config.JConf;
import com.ixdetro.adsdk.listener.OnInterRecommendListener;
import com.ixdetro.adsdk.proxy.IInterRecommendProxy;
import com.ixdetro.adsdk.proxyimpl.ProxyNovaInterRecommend;

/**
 * 插屏推荐广告管理类
 */
public final class AdInterRecommend implements IInterRecommendProxy{

    private static AdInterRecommend instance= new AdInterRecommend();

    private IInterRecommendProxy iInterRecommendProxy;

    private boolean isEnable;

    private AdInterRecommend() {
    }

    public static AdInterRecommend get() {
        return instance;
    }

    @Override
    public void loadInterRecommend(@NonNull FragmentActivity activity,@Nullable OnInterRecommendListener interstitialListener){
        // Both checks matter: before init the proxy is null and isEnable is false. A null listener
        // makes the failure silent.
        if(isEnable&&iInterRecommendProxy!=null){
            iInterRecommendProxy.loadInterRecommend(activity,interstitialListener);
        }else{
            if(interstitialListener!=null){
                interstitialListener.onAdFail();
            }
        }
    }

    @Override
    public void init(JConf conf) {
        isEnable = conf.isEnable();
        iInterRecommendProxy = new ProxyNovaInterRecommend();
        iInterRecommendProxy.init(conf);
    }

}
