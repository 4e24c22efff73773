/*
 * Keeps a shared pool of up to ten native express ad views and hands them out one at a time into
 * host containers. init builds a NativeExpressAD loader from the "gdt" app entry and the
 * "gdt_express" position entry of the config, picks the download-confirm policy from JAdConf and
 * requests LENGTH ads. Its listener passes each non-empty batch to mergeGdtAds, which fills the
 * pool and writes any overflow over slots starting at the current display position. loadExpress
 * walks the pool with the static counter mAdPos, so isNativeExpressReady stays false until a batch
 * has arrived. The pool and counter are static and shared through the single instance from get().
 */
package com.ixdetro.adsdk.proxyimpl;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ViewGroup;

import com.ixdetro.adsdk.JAdConf;
import com.ixdetro.adsdk.bean.NativeInfo;
import com.ixdetro.adsdk.config.JConf;
import com.ixdetro.adsdk.config.JDownloadPolicy;
import com.ixdetro.adsdk.proxy.INativeProxy;
import com.ixdetro.adsdk.utils.JLog;
import com.ixdetro.adsdk.utils.JUtils;
import com.qq.e.ads.cfg.DownAPPConfirmPolicy;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public class ProxyGdtNativeExpress implements INativeProxy {

    private static final String tag = ProxyGdtNativeExpress.class.getSimpleName();

    /**
     * LENGTH is both the size of each load request and the pool capacity, and mergeGdtAds and
     * loadExpress also use it as the modulus for slot positions.
     */
    private static final int LENGTH = 10;

    /**
     * Counts the ads shown so far; loadExpress advances it on each display and nothing here resets
     * it, so mAdPos % LENGTH is the next slot, e.g. after 13 displays the next slot is 3.
     */
    private static int mAdPos;

    private ProxyGdtNativeExpress() {
    }

    /**
     * Created eagerly; the private constructor leaves get() as the only way to reach it.
     */
    private static ProxyGdtNativeExpress instance = new ProxyGdtNativeExpress();

    public static ProxyGdtNativeExpress get() {
        return instance;
    }

    /**
     * Shared by mergeGdtAds and loadExpress; it grows to at most LENGTH entries and is never
     * cleared in this class.
     */
    private static List<NativeExpressADView> mExpressADList = new ArrayList<>();

    @Override
    public void init(JConf config) {
        // ADSize asks for views that are full width and as tall as their content.
        NativeExpressAD nativeExpressAD = new NativeExpressAD(JUtils.getApp().getApplicationContext(),
                new ADSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                , config.getPlatformAppData().get("gdt")
                , config.getPlatformSubData().get("gdt_express"),
                new NativeExpressAD.NativeExpressADListener() {
                    @Override
                    public void onADLoaded(List<NativeExpressADView> list) {
                        // A null or empty batch leaves the pool untouched.
                        if (list == null || list.isEmpty()) {
                            return;
                        }
                        mergeGdtAds(list);
                    }

                    @Override
                    public void onRenderFail(NativeExpressADView nativeExpressADView) {
                        JLog.w(tag, "onRenderFail");
                    }

                    @Override
                    public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
                        JLog.i(tag, "onRenderSuccess");
                    }

                    @Override
                    public void onADExposure(NativeExpressADView nativeExpressADView) {
                        JLog.i(tag, "onADExposure");
                    }

                    @Override
                    public void onADClicked(NativeExpressADView nativeExpressADView) {
                        JLog.i(tag, "onADClicked");
                    }

                    @Override
                    public void onADClosed(NativeExpressADView nativeExpressADView) {
                        JLog.i(tag, "onADClosed");
                    }

                    @Override
                    public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
                        JLog.i(tag, "onADLeftApplication");
                    }

                    @Override
                    public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {
                        JLog.i(tag, "onADOpenOverlay");
                    }

                    @Override
                    public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {
                        JLog.i(tag, "onADCloseOverlay");
                    }


                    @Override
                    public void onNoAD(AdError adError) {
                        // A failed load is only logged; the pool keeps what it already held and
                        // nothing here retries.
                        JLog.w(tag, "on no ad:" + adError.getErrorMsg());
                    }
                });
        // With auto-download the SDK starts app downloads without asking the user; any other
        // policy keeps the SDK's default confirmation.
        if (JAdConf.getDownloadPolicy() == JDownloadPolicy.POLICY_AUTO_DOWNLOAD) {
            nativeExpressAD.setDownAPPConfirmPolicy(DownAPPConfirmPolicy.NOConfirm);
        } else {
            nativeExpressAD.setDownAPPConfirmPolicy(DownAPPConfirmPolicy.Default);
        }
        // Results arrive asynchronously in onADLoaded, not as a return value.
        nativeExpressAD.loadAD(LENGTH);
    }

    /**
     * Example: the pool holds 7 and a batch of 5 arrives, so end = 3. Three views are appended and
     * the pool reaches 10, then the two leftovers go to slots (mAdPos)%10 and (mAdPos+1)%10, which
     * are slots 4 and 5 when mAdPos = 4.
     */
    private static void mergeGdtAds(@NonNull List<NativeExpressADView> adList) {
        // Free room left in the pool; zero or less means it is already full.
        int end = LENGTH - mExpressADList.size();
        JLog.w("size:" + mExpressADList.size() + ",end:" + end);
        // Once the pool is full, every later batch is discarded whole.
        if (end <= 0) {
            JLog.i(tag, "mergeGdtAds end < 0 return");
            return;
        }
        // The whole batch is added only when it fits in the free room.
        if (end >= adList.size()) {
            mExpressADList.addAll(adList);
            JLog.i(tag, "mergeGdtAds end >= size addAll:" + adList.size());
        } else {
            try {
                // The first end views bring the pool to exactly LENGTH entries.
                List<NativeExpressADView> subAdList = adList.subList(0, end);
                JLog.i(tag, "mergeGdtAds sublist 0~" + end);
                mExpressADList.addAll(subAdList);
                // the remaining ads replace the ones from the current display position on
                subAdList = adList.subList(end, adList.size());
                // Stays within the pool size and the leftover count. Each leftover view takes the
                // next slot from the current display position.
                for (int i = 0, j = 0; i < mExpressADList.size() && j < subAdList.size(); i++, j++) {
                    int index = (mAdPos + i) % LENGTH;
                    if (index > mExpressADList.size()) {
                        continue;
                    }
                    mExpressADList.set(index, subAdList.get(j));
                }
            } catch (Exception e) {
                // An exception while slicing or replacing is only logged; views added before it
                // stay in the pool.
                JLog.e(tag, e.getMessage());
            }
        }
    }

    @Override
    public boolean isNativeExpressReady() {
        // True as soon as a single view has been merged.
        return !mExpressADList.isEmpty();
    }

    @Override
    public void loadExpress(@NonNull ViewGroup viewGroup, int width, int height) {
        if (!mExpressADList.isEmpty()) {
            // Example: with 4 pooled views and mAdPos = 6, slot 6 is out of range, so slot 0 is
            // shown and mAdPos becomes 7.
            int index = mAdPos % LENGTH;
            if (index >= mExpressADList.size()) {
                index = 0;
            }
            mAdPos++;
            NativeExpressADView adView = mExpressADList.get(index);
            adView.render();
            // Pooled views are shown again on later calls, so each is first taken out of the
            // container that showed it before; removeAllViewsInLayout empties that whole old
            // parent, not just the ad, and the target is emptied next so the ad is its only child.
            ViewGroup parent = (ViewGroup) adView.getParent();
            if (parent != null) {
                parent.removeAllViewsInLayout();
            }
            viewGroup.removeAllViewsInLayout();
            // The child gets layout params of its own; the container's are left as they are.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, height);
            viewGroup.addView(adView, layoutParams);
        }
    }

    @Override
    public boolean isNativeAdReady() {
        // Only express ads are served here; the other native entry points report not ready, do
        // nothing or return null.
        return false;
    }

    @Override
    public void loadAd(@NonNull ViewGroup viewGroup) {
    }

    @Override
    public void loadSmallAd(@NonNull ViewGroup viewGroup) {
    }

    @Nullable
    @Override
    public NativeInfo loadAdStream(@NonNull ViewGroup viewGroup) {
        return null;
    }
}
