/*
 * Fetches the app's own house-ad entries from a configured URL, keeps them in a disk cache and
 * serves one entry at a time for three placements: splash, native stream and cross-promotion. The
 * singleton's constructor loads the cached entries first, so the getters can answer before any
 * network fetch finishes. pullNovaAdList downloads JSON, parses it on a background thread into
 * NovaInfo objects, overwrites the cache and rebuilds the placement lists, but only when at least
 * one entry was parsed. Every getter filters its list again on each call and returns the first
 * entry still usable, or null. isPulling keeps a second fetch from starting while one is in
 * flight.
 */
package com.ixdetro.adsdk.proxyimpl;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ixdetro.adsdk.bean.NovaInfo;
import com.ixdetro.adsdk.net.HttpCallbackStringListener;
import com.ixdetro.adsdk.net.HttpUtils;
import com.ixdetro.adsdk.utils.ACache;
import com.ixdetro.adsdk.utils.JLog;
import com.ixdetro.adsdk.utils.JUtils;
import com.ixdetro.adsdk.utils.MapUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 1.自营广告拉取
 * 2.自营广告缓存
 * 3.获取自营广告对象
 */
// PS:每次使用广告都要判断是否安装
class NovaManager {

    private static final String tag = "NovaManager";


    private static final String CACHE_NAME = "nova_cache_name";
    private static final String KEY_CACHE_LIST = "key_cache_list";

    /**
     * Each of these static lists is replaced by a new list in setUpAdList and is never changed in
     * place, so a loop over the old list keeps working while a fetch swaps in new ones.
     */
    private static List<NovaInfo> splashList = new ArrayList<>();
    private static List<NovaInfo> nativeList = new ArrayList<>();
    private static List<NovaInfo> interRecommendList = new ArrayList<>();
    /**
     * The instance is created when the class is first loaded, so JUtils.getApp() must already
     * return the application by the time this class is first used.
     */
    private static NovaManager instance = new NovaManager();

    /**
     * Stays null if ACache.get throws. The pull checks it before writing, and getLocalList turns
     * the failed read into an empty list.
     */
    private ACache aCache;

    /**
     * Set before the request is sent and cleared in the error callback or at the end of the parse
     * thread. A pull requested in between returns at once without doing anything.
     */
    private boolean isPulling;

    private NovaManager() {
        try {
            aCache = ACache.get(JUtils.getApp().getApplicationContext(), CACHE_NAME);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 读取本地缓存，初始化
        List<NovaInfo> list = getLocalList();
        setUpAdList(list);
        // The URL is resolved once here, so every pull for the life of the singleton uses this
        // value.
        mUrl = MapUtils.getNovaUrl(JUtils.getApp().getApplicationContext());
        JLog.i(mUrl);
    }

    protected static NovaManager get() {
        return instance;
    }

    private String mUrl;

    /**
     * 拉取自营广告
     */
    protected void pullNovaAdList() {
        if (isPulling) {
            return;
        }
        isPulling = true;
        HttpUtils.getInstance().doGet(JUtils.getApp().getApplicationContext(), mUrl, new HttpCallbackStringListener() {
            @Override
            public void onFinish(@NonNull final String response) {
                // Parsing and the cache write run on a new thread instead of the thread that
                // delivers onFinish.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<NovaInfo> list = parseAdList(response);
                        JLog.i(tag, "拉取了" + list.size() + "条自营广告");
                        // If parsing yields nothing (bad JSON, a nonzero code or an empty "res"),
                        // the old cache and lists stay untouched, so the last good set keeps being
                        // served.
                        if (list.size() > 0) {
                            // 覆盖广告缓存
                            ArrayList<NovaInfo> newList = new ArrayList<>(list);
                            if (aCache != null) {
                                aCache.put(KEY_CACHE_LIST, newList);
                            }
                            setUpAdList(list);
                        }
                        isPulling = false;
                    }
                }).start();
            }

            @Override
            public void onError(@NonNull Exception e) {
                JLog.i(tag, "自营广告拉取失败：" + e.getMessage());
                isPulling = false;
            }
        });
    }

    /**
     * 获取用于开屏自营广告对象
     */
    @Nullable
    protected NovaInfo getSplash() {
        // The first usable entry in server order wins. For example, if the list is [A installed,
        // B, C], the result is B. If nothing is usable, the result is null.
        List<NovaInfo> list = getAvailableSplashAd();
        JLog.i("获取用于开屏的自营广告" + list.size() + "条可用");
        if (list.size() >= 1) {
            return list.get(0);
        }
        return null;
    }

    /**
     * 获取用于信息流的自营广告对象
     */
    @Nullable
    protected NovaInfo getStream() {
        List<NovaInfo> list = getAvailableStreamAd();
        JLog.i("获取用于信息流的自营广告" + list.size() + "条可用");
        if (list.size() >= 1) {
            return list.get(0);
        }
        return null;
    }

    /**
     * 获取用于交叉推广的自营广告对象
     */
    @Nullable
    protected NovaInfo getInterRecommend() {
        List<NovaInfo> list = getAvailableInterRecommendAd();
        JLog.i("获取用于交叉推广的自营广告" + list.size() + "条可用");
        if (list.size() >= 1) {
            return list.get(0);
        }
        return null;
    }

    /* 以上是对外暴露方法，以下是内部辅助方法 */

    /**
     * 获取本地缓存列表数据
     */
    @NonNull
    private List<NovaInfo> getLocalList() {
        ArrayList<NovaInfo> list = null;
        try {
            // A missing key, a value of another type or a null aCache ends up here as null or as a
            // caught exception, and both give an empty list.
            list = (ArrayList<NovaInfo>) aCache.getAsObject(KEY_CACHE_LIST);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }


    /**
     * 初始化3类自营广告
     */
    private void setUpAdList(@NonNull List<NovaInfo> list) {
        List<NovaInfo> newSplashAdList = new ArrayList<>();
        List<NovaInfo> newNativeAdList = new ArrayList<>();
        List<NovaInfo> newRecommendAdList = new ArrayList<>();

        // The three flags are checked independently, so one entry can appear in several placement
        // lists, or in none.
        for (NovaInfo info : list) {
            if (info.isSplash()) {
                newSplashAdList.add(info);
            }
            if (info.isNative()) {
                newNativeAdList.add(info);
            }
            if (info.isRecommend()) {
                newRecommendAdList.add(info);
            }
        }
        // The fields are assigned only after all three lists are complete, so a reader never sees
        // a half-built list.
        splashList = newSplashAdList;
        nativeList = newNativeAdList;
        interRecommendList = newRecommendAdList;

    }

    /**
     * 获取可用的开屏列表
     */
    @NonNull
    private List<NovaInfo> getAvailableSplashAd() {
        List<NovaInfo> list = new ArrayList<>();
        for (NovaInfo info : splashList) {
            // An entry is usable only if it is not installed and neither isClickOver nor
            // isViewOver reports true.
            if (!info.isInstalled() && !info.isClickOver() && !info.isViewOver()) {
                list.add(info);
            }
        }
        return list;
    }

    /**
     * 获取可用用于信息流的自营广告列表
     */
    @NonNull
    private List<NovaInfo> getAvailableStreamAd() {
        List<NovaInfo> list = new ArrayList<>();
        for (NovaInfo info : nativeList) {
            if (!info.isInstalled() && !info.isClickOver() && !info.isViewOver()) {
                list.add(info);
            }
        }
        return list;
    }

    /**
     * 获取可用用于交叉推广的自营广告列表
     */
    @NonNull
    private List<NovaInfo> getAvailableInterRecommendAd() {
        List<NovaInfo> list = new ArrayList<>();
        for (NovaInfo info : interRecommendList) {
            if (!info.isInstalled() && !info.isClickOver() && !info.isViewOver()) {
                list.add(info);
            }
        }
        return list;
    }


    /* 解析json内容 */
    @NonNull
    private ArrayList<NovaInfo> parseAdList(@Nullable String json) {
        ArrayList<NovaInfo> list = new ArrayList<>();
        JSONObject jsonObject = null;
        try {
            // Malformed input is logged and leaves jsonObject null, which produces an empty list.
            jsonObject = new JSONObject(json);
        } catch (Exception e) {
            JLog.w(tag, "自营广告解析错误");
        }
        // optInt returns 0 when "code" is missing, so a response without that key is accepted the
        // same way as a response with code 0.
        if (jsonObject != null && jsonObject.optInt("code") == 0) {
            JSONArray array = jsonObject.optJSONArray("res");
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.optJSONObject(i);
                    if (object != null) {
                        NovaInfo info = new NovaInfo();

                        info.setAppImage(object.optString("horizontalimage"));
                        info.setAppTitle(object.optString("title"));
                        info.setAppLogo(object.optString("icon"));
                        info.setAppDesc(object.optString("desc"));
                        info.setPackageName(object.optString("package"));
                        info.setAppRank(object.optInt("rank"));

                        info.setId(object.optString("_id"));
                        JSONObject cntObject = object.optJSONObject("cnt");
                        // Without a "cnt" object, ins and the view and click counts keep whatever
                        // defaults NovaInfo has.
                        if (cntObject != null) {
                            info.setIns(cntObject.optString("ins"));
                            info.setViewCount(cntObject.optInt("view"));
                            info.setClickCount(cntObject.optInt("clk"));
                        }

                        info.setViewUrl(object.optString("viewurl"));
                        info.setClickUrl(object.optString("clickurl"));
                        info.setWebADUrl(object.optString("webadurl"));
                        info.setTargetUrl(object.optString("target"));

                        info.setVerticalImage(object.optString("verticalimage"));
                        info.setSplashImage(object.optString("splashimage"));

                        info.setInstallUrl(object.optString("installurl"));
                        info.setDownloadUrl(object.optString("downloadurl"));

                        // The "position" array is joined with commas. For example, ["a","b"]
                        // becomes "a,b", and a missing or empty array gives "".
                        JSONArray positionArray = object.optJSONArray("position");
                        StringBuilder sb = new StringBuilder();
                        if (positionArray != null && positionArray.length() > 0) {
                            for (int j = 0; j < positionArray.length(); j++) {
                                sb.append(positionArray.optString(j));
                                if (j < positionArray.length() - 1) {
                                    sb.append(",");
                                }
                            }
                        }
                        info.setPositions(sb.toString());

                        info.setScheme(object.optString("scheme"));
                        info.setType(object.optString("type"));
                        // This call comes after every setter, so it runs on an entry whose counts
                        // are already parsed.
                        info.setLocalViewAndClick();
                        list.add(info);
                    }
                }

            }
        }
        return list;
    }
}
