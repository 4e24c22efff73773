// Stand-in for the GDT (Tencent) ad SDK's NativeExpressAD: loadAD(count) answers count placeholder express views
// labelled with the placement id, or onNoAD when the app or placement id is empty.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qq.e.ads.cfg.DownAPPConfirmPolicy;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the real SDK, which requests its ads over the network, loadAD here builds the views
 * locally and posts the answer to the main thread, so no request is sent and render always reports
 * success.
 */
public class NativeExpressAD {

    private final Context context;
    private final ADSize size;
    private final String appId;
    private final String posId;
    private final NativeExpressADListener listener;

    public NativeExpressAD(Context context, ADSize size, String appId, String posId, NativeExpressADListener listener) {
        this.context = context;
        this.size = size;
        this.appId = appId;
        this.posId = posId;
        this.listener = listener;
    }

    /** The placeholder ads download nothing: there is no download to confirm. */
    public void setDownAPPConfirmPolicy(DownAPPConfirmPolicy policy) {
    }

    public void loadAD(int count) {
        Handler handler = new Handler(Looper.getMainLooper());
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(posId)) {
            handler.post(() -> listener.onNoAD(new AdError(5004, "no ad for pos " + posId)));
            return;
        }
        List<NativeExpressADView> list = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            list.add(new NativeExpressADView(context, size, "GDT express " + posId + " #" + i, listener));
        }
        handler.post(() -> listener.onADLoaded(list));
    }

    public interface NativeExpressADListener {
        void onADLoaded(List<NativeExpressADView> list);

        void onRenderFail(NativeExpressADView view);

        void onRenderSuccess(NativeExpressADView view);

        void onADExposure(NativeExpressADView view);

        void onADClicked(NativeExpressADView view);

        void onADClosed(NativeExpressADView view);

        void onADLeftApplication(NativeExpressADView view);

        void onADOpenOverlay(NativeExpressADView view);

        void onADCloseOverlay(NativeExpressADView view);

        void onNoAD(AdError error);
    }
}
