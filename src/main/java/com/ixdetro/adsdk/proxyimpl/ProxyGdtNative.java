/*
 * Keeps a pool of up to LENGTH GDT native ad references, filled by a single request for LENGTH ads
 * during init. The load callback merges the new references into the pool, and a reference that
 * reports an error is removed from it. Each load or stream call takes the next reference in
 * rotation from getRef, which advances mAdPos. The result is rendered into a NativeAdView or
 * SmallNativeView, or returned as a GdtNativeInfo for the caller to lay out. Express ads are not
 * supported. Whether a download needs confirmation follows the policy in JAdConf.
 */
package com.ixdetro.adsdk.proxyimpl;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ViewGroup;

import com.ixdetro.adsdk.JAdConf;
import com.ixdetro.adsdk.bean.GdtNativeInfo;
import com.ixdetro.adsdk.bean.NativeInfo;
import com.ixdetro.adsdk.config.JConf;
import com.ixdetro.adsdk.config.JDownloadPolicy;
import com.ixdetro.adsdk.proxy.INativeProxy;
import com.ixdetro.adsdk.ui.NativeAdView;
import com.ixdetro.adsdk.ui.SmallNativeView;
import com.ixdetro.adsdk.utils.JLog;
import com.ixdetro.adsdk.utils.JUtils;
import com.qq.e.ads.cfg.DownAPPConfirmPolicy;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public class ProxyGdtNative implements INativeProxy {

    private static final String tag = "ProxyGdtNative";

    /**
     * LENGTH is both the number of ads requested and the pool's capacity.
     */
    private static final int LENGTH = 10;
    private static ProxyGdtNative instance = new ProxyGdtNative();

    private ProxyGdtNative() {

    }

    /**
     * mAdPos counts references handed out. It only grows, and the modulo in getRef and mergeGdtAds
     * maps it onto a pool slot.
     */
    private int mAdPos;

    private List<NativeADDataRef> mRefList = new ArrayList<>();

    public static ProxyGdtNative get() {
        return instance;
    }

    @Override
    public void init(JConf conf) {
        String appId = conf.getPlatformAppData().get("gdt");
        String unitId = conf.getPlatformSubData().get("gdt");
        NativeAD nativeAD = new NativeAD(JUtils.getApp().getApplicationContext(), appId, unitId, new NativeAD.NativeAdListener() {
            @Override
            public void onADLoaded(List<NativeADDataRef> list) {
                if (list != null && !list.isEmpty()) {
                    mergeGdtAds(list);
                }
            }

            @Override
            public void onNoAD(AdError error) {
                JLog.w(tag, "onNoAD," + error.getErrorMsg());
            }

            @Override
            public void onADStatusChanged(NativeADDataRef nativeADDataRef) {
                JLog.w(tag, "onADStatusChanged:" + nativeADDataRef.getTitle());
            }

            @Override
            public void onADError(NativeADDataRef nativeADDataRef, AdError error) {
                if (nativeADDataRef != null) {
                    // Ads that report an error leave the pool.
                    mRefList.remove(nativeADDataRef);
                }
                JLog.w(tag, "onADError," + error.getErrorMsg());
            }
        });
        // Auto-download maps to GDT's no-confirmation policy. Any other setting uses GDT's
        // default.
        if (JAdConf.getDownloadPolicy() == JDownloadPolicy.POLICY_AUTO_DOWNLOAD) {
            nativeAD.setDownAPPConfirmPolicy(DownAPPConfirmPolicy.NOConfirm);
        } else {
            nativeAD.setDownAPPConfirmPolicy(DownAPPConfirmPolicy.Default);
        }
        // Nothing in this class requests more ads after this single load.
        nativeAD.loadAD(LENGTH);
    }

    private void mergeGdtAds(List<NativeADDataRef> refs) {
        // end is the number of free slots. Example: with 7 pooled and 5 arriving, end is 3. The
        // first 3 are appended, bringing the pool to 10. The other 2 replace slots (mAdPos+0)%10
        // and (mAdPos+1)%10, so with mAdPos 4 they land in slots 4 and 5.
        int end = LENGTH - mRefList.size();
        JLog.w("size:" + mRefList.size() + ",end:" + end);
        if (end <= 0) { //大于等于，不处理
            JLog.i(tag, "mergeGdtAds end < 0 return");
            return;
        }
        // All incoming ads fit in the free slots.
        if (end >= refs.size()) {
            mRefList.addAll(refs);
            JLog.i(tag, "mergeGdtAds end >= size addAll:" + refs.size());
            return;
        }
        try {
            // These are views of refs, and addAll copies their elements into the pool.
            List<NativeADDataRef> sub = refs.subList(0, end);
            JLog.i(tag, "mergeGdtAds sublist 0~" + end);
            mRefList.addAll(sub);
            List<NativeADDataRef> list = refs.subList(end, refs.size());
            // Ads beyond the free slots overwrite the slots from mAdPos % LENGTH onwards, one each.
            for (int i = 0, j = 0; i < mRefList.size() && j < list.size(); i++, j++) {
                int pos = (mAdPos + i) % LENGTH;
                if (pos > mRefList.size()) {
                    continue;
                }
                mRefList.set(pos, list.get(j));

            }
        } catch (Exception e) {
            // After an exception, the pool keeps whatever was added or replaced before it.
            JLog.e(tag, e.getMessage());
        }
    }

    @Nullable
    private NativeADDataRef getRef() {
        if (mRefList.isEmpty()) {
            return null;
        }
        // If the slot lies beyond the current pool, the result falls back to slot 0. For example,
        // with 3 pooled and mAdPos 4, the slot is 4, so slot 0 is used and mAdPos becomes 5.
        int pos = mAdPos % LENGTH;
        if (pos >= mRefList.size()) {
            pos = 0;
        }
        mAdPos++;
        return mRefList.get(pos);
    }

    @Override
    public boolean isNativeAdReady() {
        // Readiness leaves the rotation where it is; only a load moves it on.
        return !mRefList.isEmpty();
    }

    @Override
    public void loadAd(@NonNull ViewGroup adLayout) {
        // Every call uses up one rotation step. With an empty pool, the layout is left as it is.
        NativeADDataRef randomAD = getRef();
        if (randomAD != null) {
            NativeAdView nativeAdView = new NativeAdView(adLayout.getContext());
            GdtNativeInfo info = new GdtNativeInfo(randomAD, adLayout);
            nativeAdView.setNativeInfo(info);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            ViewGroup parent = (ViewGroup) nativeAdView.getParent();
            if (parent != null) {
                parent.removeAllViewsInLayout();
            }
            // The layout is cleared so that only the new ad view is shown in it.
            adLayout.removeAllViewsInLayout();
            adLayout.addView(nativeAdView, params);
        }
    }

    @Override
    public void loadSmallAd(@NonNull ViewGroup adLayout) {
        // This is the same flow as loadAd, but it renders into the compact SmallNativeView.
        NativeADDataRef randomAD = getRef();
        if (randomAD != null) {
            SmallNativeView smallNativeView = new SmallNativeView(adLayout.getContext());
            GdtNativeInfo info = new GdtNativeInfo(randomAD, adLayout);
            smallNativeView.setNativeInfo(info);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            ViewGroup parent = (ViewGroup) smallNativeView.getParent();
            if (parent != null) {
                parent.removeAllViewsInLayout();
            }
            adLayout.removeAllViewsInLayout();
            adLayout.addView(smallNativeView, params);
        }
    }

    @Override
    public boolean isNativeExpressReady() {
        return false;
    }

    @Override
    public void loadExpress(@NonNull ViewGroup viewGroup, int width, int height) {
        // 不支持
    }

    @Override
    public NativeInfo loadAdStream(@NonNull ViewGroup viewGroup) {
        // Returns null when the pool is empty. Otherwise the caller gets the data bound to
        // viewGroup and does the rendering itself.
        NativeADDataRef randomAD = getRef();
        if (randomAD != null) {
            return new GdtNativeInfo(randomAD, viewGroup);
        }
        return null;
    }
}
