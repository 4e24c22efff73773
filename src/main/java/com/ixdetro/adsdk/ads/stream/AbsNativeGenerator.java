/*
 * Keeps a queue of native ads for one app key and slot key, handing out one per getNativeAd call
 * and refilling the queue in the background. getNativeAd first calls reLoadAd. When the queue is
 * empty and at least 200 ms have passed since the last start, reLoadAd schedules LoadMoreRunnable
 * on the thread pool, which calls loadAd(defaultCount()). Subclasses report results through
 * onAdReceived, which appends to the queue, and onAdFailed, which logs and calls reLoadAd again.
 * Subclasses supply the style, the platform tag, the SDK setup and the load itself.
 */
package com.ixdetro.adsdk.ads.stream;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ixdetro.adsdk.ads.listener.OnNativeListener;
import com.ixdetro.adsdk.thread.ThreadPoolUtils;
import com.ixdetro.adsdk.utils.JLog;
import com.ixdetro.adsdk.utils.JUtils;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 抽象的原生广告类型生成器
 */

public abstract class AbsNativeGenerator<T> implements OnNativeListener<T> {

    private static final int LOAD_DELAY_TIME = 200;//毫秒

    @Nullable
    private WeakReference<Context> wrCtx;

    private String mSubKey, mAppKey;

    @NonNull
    private ConcurrentLinkedQueue<T> mNativeAds = new ConcurrentLinkedQueue<>();

    /**
     * Start time of the last scheduled load; the initial 0 lets the first reLoadAd pass the time
     * test.
     */
    private long lastLoadTime = 0;

    public AbsNativeGenerator(@NonNull Context context, @NonNull String appKey, @NonNull String subKey) {
        wrCtx = new WeakReference<>(context);
        mAppKey = appKey;
        mSubKey = subKey;
    }

    @NonNull
    public Context getCtx() {
        // The application object is used only when the field itself is null; once the context has
        // been collected, get() returns null.
        return wrCtx == null ? JUtils.getApp() : wrCtx.get();
    }

    @NonNull
    public String getNativeKey() {
        return mSubKey == null ? "" : mSubKey;
    }

    @NonNull
    public String getAppKey() {
        return mAppKey == null ? "" : mAppKey;
    }

    /**
     * 获取原生广告类型
     *
     * @return 类型
     */
    public abstract int getAdStyle();

    /**
     * 平台标记
     *
     * @return 平台
     */
    @NonNull
    public abstract String getPlatform();

    /**
     * 获取广告
     *
     * @return 广告
     */
    @Nullable
    public T getNativeAd() {
        // Reload is checked before polling, so the call that takes the last ad does not start a
        // load. The next call finds the queue empty and schedules one, but it gets an ad only if
        // that load finishes before its poll.
        reLoadAd();
        return mNativeAds.poll();
    }

    /**
     * 初始化
     */
    public abstract void initData();


    @Override
    public void onAdReceived(List<T> ads) {
        updateNatives(ads);
    }

    @Override
    public void onAdFailed(int code, String err) {
        // For example, platform gdt with style 3 logs under logger_ad_native_gdt_express, and with
        // style 1 under logger_ad_native_gdt.
        final String path = "logger_ad_native_" + getPlatform() + ((getAdStyle() == 3) ? ("_" + "express") : "");
        JLog.w(path, "请求广告失败 ," + err + "," + "剩余广告:" + mNativeAds.size() + "条");
        // Each failure tries again, but only while the queue is still empty and the 200 ms gap has
        // passed.
        reLoadAd();
    }

    /**
     * 是否需要更多的原生广告
     *
     * @return 结果
     */
    public boolean isEmpty() {
        return mNativeAds.peek() == null;
    }

    /**
     * 获取更多广告
     */
    public synchronized void reLoadAd() {
        // Requests only when the queue is empty and at least 200 ms have passed; e.g. calls at 0
        // and 150 ms start one load, a call at 250 ms may start another. Synchronized, so two
        // threads cannot both pass the test.
        if (((System.currentTimeMillis() - lastLoadTime) >= LOAD_DELAY_TIME) && (isEmpty())) {
            lastLoadTime = System.currentTimeMillis();
            ThreadPoolUtils.getInstance().execute(new LoadMoreRunnable());
        }
    }

    /**
     * 加载广告动作
     *
     * @param count 数量
     */
    public abstract void loadAd(int count);

    /**
     * 获取默认的加载数量
     *
     * @return 默认请求个数
     */
    public abstract int defaultCount();

    /**
     * 更新可用的广告至广告序列末尾
     *
     * @param ads 广告
     */
    private void updateNatives(@Nullable List<T> ads) {
        // A null or empty list adds nothing and is logged as 0 ads.
        if (ads != null && !ads.isEmpty()) {
            for (T ad : ads) {
                mNativeAds.offer(ad);
            }
        }
        final String path = "logger_ad_native_" + getPlatform() + ((getAdStyle() == 3) ? ("_" + "express") : "");
        JLog.i(path, "请求广告成功,获取了" + (ads == null ? "0条" : (ads.size() + "条")) + ",剩余广告:" + mNativeAds.size() + "条");
    }

    public void release() {
        // Drops queued ads only; lastLoadTime is kept, and a load already started can still add
        // ads afterwards.
        mNativeAds.clear();
    }

    /**
     * 内部加载任务
     */
    private class LoadMoreRunnable implements Runnable {

        @Override
        public void run() {
            // Runs on a pool thread, so the subclass's loadAd is called off the caller's thread.
            loadAd(defaultCount());
        }
    }

}
