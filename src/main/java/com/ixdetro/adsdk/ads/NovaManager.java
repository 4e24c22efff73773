/*
 * Fetches self-run ad entries for one ad style over HTTP, parses the JSON reply on a worker pool,
 * keeps the entries that match that style in a thread-safe queue and reports the outcome through
 * OnNovaListener. A caller constructs the manager with a style, sets a listener, then calls
 * loadAd, after which onAdReceived or onAdFailed follows. getNovaAd can be called at any time to
 * take the first still-usable cached entry. The parsing runnable writes the queue and getNovaAd
 * reads and trims it, so both paths share it without extra locking.
 */
package com.ixdetro.adsdk.ads;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ixdetro.adsdk.ads.bean.NovaInfo;
import com.ixdetro.adsdk.net.DefaultHttpUtils;
import com.ixdetro.adsdk.net.HttpManager;
import com.ixdetro.adsdk.thread.ThreadPoolUtils;
import com.ixdetro.adsdk.utils.JLog;
import com.ixdetro.adsdk.utils.JSPUtils;
import com.ixdetro.adsdk.utils.JUtils;
import com.ixdetro.adsdk.utils.MapUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * description：业务层自营广告
 */
public class NovaManager {

    private static final String tag = "logger_ad_native_nova";

    /**
     * Shared between the parsing runnable, which clears and refills it, and getNovaAd, which drops
     * unusable entries from its head; it holds only entries whose kind matched adStyle when they
     * were parsed.
     */
    private ConcurrentLinkedQueue<NovaInfo> mAdList = new ConcurrentLinkedQueue<>();//缓存条列表

    private OnNovaListener onNovaListener;

    /**
     * Chooses both the request position and which parsed entries are kept: 0 keeps splash entries,
     * 1 native ones and 2 recommend ones; any other value requests the splash position and keeps
     * nothing.
     */
    private int adStyle;

    public NovaManager(int adStyle) {
        this.adStyle = adStyle;
    }

    public int getAdStyle() {
        return adStyle;
    }

    public void setOnNovaListener(@Nullable OnNovaListener onNovaListener) {
        this.onNovaListener = onNovaListener;
    }

    /**
     * Walks from the head and polls every entry that is already clicked out, viewed out or
     * installed, so those are lost for good. The first usable one is returned by peek without
     * removal, so repeated calls keep returning it until its state changes. Example: queue [A
     * installed, B usable] polls A and returns B; it returns null once the queue is empty.
     */
    @Nullable
    public NovaInfo getNovaAd() {
        for (NovaInfo bn : mAdList) {
            if (!bn.isClickOver() && !bn.isViewOver() && !bn.isInstalled()) {
                return mAdList.peek();
            } else {
                mAdList.poll();
            }
        }
        JLog.i(tag, "无可用的自营广告");
        return null;
    }

    public void loadAd() {
        String pos = "splash";
        // Styles 1 and 2 both request the interrecommend position, while style 0 and any unlisted
        // style keep the splash default.
        if (getAdStyle() == 0) {
            pos = "splash";
        } else if (getAdStyle() == 2) {
            pos = "interrecommend";
        } else if (getAdStyle() == 1) {
            pos = "interrecommend";
        }
        String mUrl = MapUtils.getNovaUrl(JUtils.getApp().getApplicationContext(), pos);
        JLog.i(tag, "请求自营广告--->" + mUrl);
        DefaultHttpUtils httpUtils = new DefaultHttpUtils();
        httpUtils.asyncGet(mUrl, new HashMap<String, String>(), new HttpManager.Callback() {
            @Override
            public void onResponse(@NonNull String result) {
                // Parsing moves to the thread pool, so onAdReceived and the empty-body onAdFailed
                // are raised from that runnable rather than from this callback; only a transport
                // error reports failure here.
                ThreadPoolUtils.getInstance().execute(new ParseAdListRunnable(result));
            }

            @Override
            public void onError(@NonNull String error) {
                JLog.i(tag, "自营广告拉取失败：" + error);
                if (onNovaListener != null) {
                    onNovaListener.onAdFailed(-1, error);
                }
            }
        });
    }

    /**
     * Turns one response body into NovaInfo entries; a null or empty body makes it parse the last
     * cached JSON string instead.
     */
    private class ParseAdListRunnable implements Runnable {
        private String mResultStr;

        private ParseAdListRunnable(@Nullable String result) {
            this.mResultStr = result;
        }

        @Override
        public void run() {
            // Cached JSON stored under this key is the fallback whenever the network body is null
            // or empty.
            String response = JSPUtils.getInstance().getString("sp_key_ad_nova_json_obj_result", "");
            if (!TextUtils.isEmpty(mResultStr)) {
                response = mResultStr;
            }
            // When both are empty the load ends in onAdFailed.
            if (TextUtils.isEmpty(response)) {
                JLog.e(tag, "自营广告null");
                if (onNovaListener != null) {
                    onNovaListener.onAdFailed(-1, "自营广告null");
                }
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // optInt yields 0 for a missing code, so a reply without the field is treated
                    // like success; any other code leaves the cache as it was.
                    int code = jsonObject.optInt("code");
                    if (code == 0) {
                        //解析
                        JSONArray result = jsonObject.optJSONArray("res");
                        // The cache is cleared only when res has at least one element, so an empty
                        // or absent array keeps the previous entries; after clearing, the cache
                        // can still end up empty if no entry matches adStyle.
                        if (result != null && result.length() > 0) {
                            mAdList.clear();
                            for (int i = 0; i < result.length(); i++) {
                                JSONObject adObj = result.optJSONObject(i);
                                if (adObj != null) {
                                    NovaInfo bn = new NovaInfo();
                                    bn.setPackageName(adObj.optString("package"));
                                    bn.setAppRank(adObj.optInt("rank"));
                                    bn.setId(adObj.optString("_id"));
                                    bn.setWebADUrl(adObj.optString("webadurl"));
                                    bn.setTargetUrl(adObj.optString("target"));
                                    bn.setVerticalImage(adObj.optString("verticalimage"));
                                    bn.setSplashImage(adObj.optString("splashimage"));
                                    bn.setScheme(adObj.optString("scheme"));
                                    bn.setType(adObj.optString("type"));
                                    bn.setAppTitle(adObj.optString("title"));
                                    bn.setAppDesc(adObj.optString("desc"));
                                    bn.setAppLogo(adObj.optString("icon"));
                                    bn.setAppImage(adObj.optString("horizontalimage"));

                                    // Counters are optional; without a cnt object these setters
                                    // are skipped and the entry keeps NovaInfo's defaults.
                                    JSONObject cntObj = adObj.optJSONObject("cnt");
                                    if (cntObj != null) {
                                        bn.setIns(cntObj.optString("ins"));
                                        bn.setViewCount(cntObj.optInt("view"));
                                        bn.setClickCount(cntObj.optInt("clk"));
                                    }

                                    // Each URL list below is always passed to its setter as a
                                    // list, never null, and is empty when its array is missing or
                                    // empty.
                                    JSONArray downloadArray = adObj.optJSONArray("downloadurl");
                                    ArrayList<String> downloadUrl = new ArrayList<>();
                                    if (downloadArray != null && downloadArray.length() > 0) {
                                        for (int j = 0; j < downloadArray.length(); j++) {
                                            downloadUrl.add(downloadArray.optString(j));
                                        }
                                    }
                                    bn.setDownloadUrl(downloadUrl);

                                    JSONArray viewArray = adObj.optJSONArray("viewurl");
                                    ArrayList<String> viewUrl = new ArrayList<>();
                                    if (viewArray != null && viewArray.length() > 0) {
                                        for (int j = 0; j < viewArray.length(); j++) {
                                            viewUrl.add(viewArray.optString(j));
                                        }
                                    }
                                    bn.setViewUrl(viewUrl);

                                    JSONArray clickArray = adObj.optJSONArray("clickurl");
                                    ArrayList<String> clickUrl = new ArrayList<>();
                                    if (clickArray != null && clickArray.length() > 0) {
                                        for (int j = 0; j < clickArray.length(); j++) {
                                            clickUrl.add(clickArray.optString(j));
                                        }
                                    }
                                    bn.setClickUrl(clickUrl);

                                    JSONArray installArray = adObj.optJSONArray("installurl");
                                    ArrayList<String> installUrl = new ArrayList<>();
                                    if (installArray != null && installArray.length() > 0) {
                                        for (int j = 0; j < installArray.length(); j++) {
                                            installUrl.add(installArray.optString(j));
                                        }
                                    }
                                    bn.setInstallUrl(installUrl);

                                    JSONArray posArray = adObj.optJSONArray("position");
                                    ArrayList<String> posList = new ArrayList<>();
                                    if (posArray != null && posArray.length() > 0) {
                                        for (int j = 0; j < posArray.length(); j++) {
                                            posList.add(posArray.optString(j));
                                        }
                                    }
                                    bn.setPositions(posList);

                                    bn.setLocalViewAndClick();

                                    // Because adStyle holds a single value, at most one of these
                                    // three checks can match, so each entry is offered at most
                                    // once.
                                    if (getAdStyle() == 0
                                            && bn.isSplash()) {
                                        JLog.i(tag, "splash add--->" + bn.getId());
                                        mAdList.offer(bn);//缓存条添加到列表中
                                    }
                                    if (getAdStyle() == 1
                                            && bn.isNative()) {
                                        JLog.i(tag, "stream add--->" + bn.getId());
                                        mAdList.offer(bn);//缓存条添加到列表中
                                    }
                                    if (getAdStyle() == 2
                                            && bn.isRecommend()) {
                                        JLog.i(tag, "recommend add--->" + bn.getId());
                                        mAdList.offer(bn);//缓存条添加到列表中
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // A malformed reply is only logged; entries offered before the failure stay in
                    // the cache, and the listener below still runs.
                    JLog.e(tag, "自营广告 error:" + e.getMessage());
                }
                // Any non-empty response ends in onAdReceived, even after a parse failure or a
                // non-zero code, so the listener may get null or an entry cached by an earlier
                // load.
                if (onNovaListener != null) {
                    onNovaListener.onAdReceived(getNovaAd());
                }
            }
        }
    }

    /**
     * Callbacks for one load: onAdReceived carries the first usable cached entry or null, and
     * onAdFailed always carries -1 with a message.
     */
    public interface OnNovaListener {
        void onAdReceived(@Nullable NovaInfo novaInfo);

        void onAdFailed(int error, @NonNull String message);
    }
}
