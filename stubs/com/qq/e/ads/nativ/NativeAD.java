// Stand-in for the GDT (Tencent) ad SDK's NativeAD: loadAD(count) answers count placeholder native ads made from the
// placement id (title, description; app-download ads), or onNoAD when the app or placement id is empty.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.qq.e.ads.cfg.DownAPPConfirmPolicy;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public class NativeAD {

    private final String appId;
    private final String posId;
    private final NativeAdListener listener;

    public NativeAD(Context context, String appId, String posId, NativeAdListener listener) {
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
        List<NativeADDataRef> list = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            list.add(new Ad(i));
        }
        handler.post(() -> listener.onADLoaded(list));
    }

    private class Ad implements NativeADDataRef {
        private final int index;

        Ad(int index) {
            this.index = index;
        }

        @Override
        public String getTitle() {
            return "GDT " + posId + " #" + index;
        }

        @Override
        public String getDesc() {
            return "GDT native ad " + index + " of " + posId;
        }

        @Override
        public String getImgUrl() {
            // No picture: the SDK's native ads give an image URL here, this stub gives null.
            return null;
        }

        @Override
        public String getIconUrl() {
            return null;
        }

        @Override
        public boolean isAPP() {
            return true;
        }

        /**
         * Reports nothing; the SDK records the impression.
         */
        @Override
        public void onExposured(View view) {
        }

        /** A click on an app ad starts its download: the status change is reported */
        @Override
        public void onClicked(View view) {
            listener.onADStatusChanged(this);
        }
    }

    public interface NativeAdListener {
        void onADLoaded(List<NativeADDataRef> list);

        void onNoAD(AdError error);

        void onADStatusChanged(NativeADDataRef ref);

        void onADError(NativeADDataRef ref, AdError error);
    }
}
