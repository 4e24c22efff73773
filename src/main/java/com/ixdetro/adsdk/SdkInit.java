/*
 * Fetches an online ad configuration over HTTP and turns it into per-format settings for splash,
 * native, interstitial and inter-recommend ads. loadConfig starts each format from a user config
 * or a previously stored server config, and a user config wins whenever one exists.
 * setUpAfterLoadServerInfo sends an asynchronous GET to the URL resolved when the singleton was
 * built. On success, setWithRes copies the response's "res" object into serverInfo, and
 * setUpConfig builds a fresh config for each format that has no user config, initialises that
 * format with it and hands it to JAdConf. A failed request or parse only logs a warning.
 */
package com.ixdetro.adsdk;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ixdetro.adsdk.config.JConf;
import com.ixdetro.adsdk.config.JConst;
import com.ixdetro.adsdk.net.HttpCallbackStringListener;
import com.ixdetro.adsdk.net.HttpUtils;
import com.ixdetro.adsdk.utils.JLog;
import com.ixdetro.adsdk.utils.JUtils;
import com.ixdetro.adsdk.utils.MapUtils;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

class SdkInit implements JConst {
    private static final String tag = "SdkInit";

    /**
     * Created eagerly when SdkInit is first used, so the constructor's call to JUtils.getApp()
     * relies on the application already being available at that point.
     */
    private static SdkInit instance = new SdkInit();

    /**
     * Filled by setWithRes with every key of the response's "res" object. A later response
     * overwrites matching keys but never removes old ones, and getServerInfo returns this same
     * live map rather than a copy.
     */
    private HashMap<String, String> serverInfo = new HashMap<>();
    /**
     * Resolved once, in the constructor; every fetch uses this value.
     */
    private String url;

    private SdkInit() {
        url = MapUtils.getServerUrl(JUtils.getApp().getApplicationContext());
        JLog.i(url);
    }

    protected static SdkInit get() {
        return instance;
    }

    protected void setUpAfterLoadServerInfo() {
        // Both timeouts are 5000 ms. There is no retry: an error is logged and dropped, and every
        // format keeps whatever config it already had.
        HttpUtils.getInstance().setReadTimeout(5000)
                .setConnectTimeout(5000)
                .doGet(JUtils.getApp().getApplicationContext(), url, new HttpCallbackStringListener() {
            @Override
            public void onFinish(@NonNull String response) {
                setWithRes(response);
            }

            @Override
            public void onError(@NonNull Exception e) {
                JLog.w(tag, "在线配置获取失败:" + e.getMessage());
            }
        });
    }

    @NonNull
    protected HashMap<String, String> getServerInfo() {
        return serverInfo;
    }

    /**
     * Nothing here touches the network. For each format, a user config always wins, and the stored
     * server config is used only when no user config exists. With neither, that format is not
     * initialised here.
     */
    protected void loadConfig() {
        // 获取开屏广告
        JConf userSplashConf = JAdConf.getUserSplashConf();
        JConf serverSplashConf = JAdConf.getServerSplashConf(JUtils.getApp().getApplicationContext());

        // Example: server config present and user config null takes this branch; when both are
        // present, the else-if picks the user config.
        if (serverSplashConf != null && userSplashConf == null) {
            JLog.i(tag, "start init server splash config");
            AdSplash.get().init(serverSplashConf);
        } else if (userSplashConf != null){
            JLog.i(tag, "start init user splash config");
            AdSplash.get().init(userSplashConf);
        }

        // 获取原生广告
        JConf nativeConf = JAdConf.getServerNativeConf(JUtils.getApp().getApplicationContext());
        JConf userNativeConf = JAdConf.getUserNativeConf();

        if (nativeConf != null && userNativeConf == null) {
            JLog.i(tag, "start init server native config");
            AdNative.get().init(nativeConf);
        } else if (userNativeConf != null) {
            JLog.i(tag, "start init user native config");
            AdNative.get().init(userNativeConf);
        }

        // 获取推荐插件
        JConf serverInterRcmd = JAdConf.getServerInterRecommendConf(JUtils.getApp().getApplicationContext());
        JConf userInterRcmd = JAdConf.getUserInterRecommendConf();

        if (serverInterRcmd != null && userInterRcmd == null) {
            JLog.i(tag, "start init server interRecommend config");
            AdInterRecommend.get().init(serverInterRcmd);
        } else if (userInterRcmd != null) {
            JLog.i(tag, "start init user interRecommend config");
            AdInterRecommend.get().init(userInterRcmd);
        }

        // 获取插屏广告
        JConf serverInterstitial = JAdConf.getServerInterstitialConf(JUtils.getApp().getApplicationContext());
        JConf userInterstitial = JAdConf.getUserInterstitialConf();

        if (serverInterstitial != null && userInterstitial == null) {
            JLog.i(tag, "start init server interstitial config");
            AdInterstitial.get().init(serverInterstitial);
        } else if (userInterstitial != null) {
            JLog.i(tag, "start init user interstitial config");
            AdInterstitial.get().init(userInterstitial);
        }
    }

    /**
     * If the response has no "res" object, optJSONObject returns null and keys() throws; the catch
     * logs that like any JSON error. Values are read with optString, so nested arrays and objects
     * are stored as JSON text, which the setUp methods parse again. Example:
     * {"res":{"pos_ad_sort_splash_android":["a","b"]}} stores that key with the string ["a","b"].
     */
    private void setWithRes(String response) {
        try {
            JSONObject json = new JSONObject(response);
            JSONObject resObj = json.optJSONObject("res");
            Iterator<String> keys = resObj.keys();
            StringBuilder builder = new StringBuilder();

            while (keys.hasNext()) {
                String key = keys.next();
                String value = resObj.optString(key);
                serverInfo.put(key, value);
                builder.append("key:").append(key).append(",value:").append(value).append("\n");
            }

            JLog.i(tag, builder.toString());

            // Reached only after every key was copied. An exception earlier skips this call but
            // leaves the keys copied so far in serverInfo.
            setUpConfig();
        } catch (Exception e) {
            JLog.w(tag, "在线配置设置失败:" + e.getMessage());
        }
    }

    /**
     * One appKey string feeds splash, native and interstitial: it is a JSON object keyed by the
     * names in each sort list, so each SDK name shares one app id across these formats while
     * sub-position ids differ per format. A missing key yields null, which the setUp methods treat
     * like an empty string. Formats with a user config are skipped, so no server config is applied
     * or stored for them.
     */
    private void setUpConfig() {
        String spSort = serverInfo.get("pos_ad_sort_splash_android");
        String spSupply = serverInfo.get("pos_ad_splash_android");
        String appKey = serverInfo.get("pos_ad_appkey_android");
        String inSort = serverInfo.get("pos_ad_sort_interstitial_android");
        String inSupply = serverInfo.get("pos_ad_interstitial_android");
        String rcmdSort = serverInfo.get("pos_ad_sort_interrecommend_android");
        String nativeSort = serverInfo.get("pos_ad_sort_native_android");
        String nativeSupply = serverInfo.get("pos_ad_native_android");

        if (JAdConf.getUserSplashConf() == null) {
            setUpSplash(spSort, appKey, spSupply);
        }

        if (JAdConf.getUserNativeConf() == null) {
            setUpNative(nativeSort, appKey, nativeSupply);
        }

        if (JAdConf.getUserInterstitialConf() == null) {
            setUpInterstitial(inSort, appKey, inSupply);
        }

        if (JAdConf.getUserInterRecommendConf() == null) {
            setUpInterRecommend(rcmdSort);
        }
    }

    private void setUpInterRecommend(String rcmdSort) {
        // Only the exact string "true" enables inter-recommend. Null, "false", "TRUE" or anything
        // else builds a disabled config, and that config is still applied and stored.
        boolean enable = TextUtils.equals(String.valueOf(true), rcmdSort);
        JConf conf = JConf.newBuilder().setEnable(enable).build();
        AdInterRecommend.get().init(conf);
        JAdConf.setServerInterRecommendConf(JUtils.getApp().getApplicationContext(), conf);
    }

    /**
     * Builds the native config from a JSON array of SDK names in priority order, plus two JSON
     * objects that map each name to an app id and a sub-position id. Example: nativeSort
     * ["a","b"], appKey {"a":"1"} and nativeSupply {"b":"9"} give sort a,b, app data a→1 and sub
     * data b→9. A name with a missing or empty id gets no entry. A null, empty or zero-length sort
     * leaves the builder untouched, yet that config is still built, applied and stored.
     */
    private void setUpNative(String nativeSort, String appKey, String nativeSupply) {
        JConf.Builder builder = JConf.newBuilder();
        try {
            if (!TextUtils.isEmpty(nativeSort)) {
                JSONArray sort = new JSONArray(nativeSort);
                for (int i = 0; i < sort.length(); i++) {
                    String sdkSort = sort.optString(i); // sdk排序
                    // Called only when at least one name exists, so an empty array leaves enable
                    // unset on the builder.
                    builder.setEnable(true);
                    builder.addSortData(sdkSort);
                    // appId
                    if (!TextUtils.isEmpty(appKey)) {
                        // Parsed again on every loop pass. A malformed object throws here; the
                        // config then stays as it was, neither applied nor stored.
                        JSONObject appJson = new JSONObject(appKey);
                        String sdkApp = appJson.optString(sdkSort);
                        if (!TextUtils.isEmpty(sdkApp)) {
                            builder.putAppData(sdkSort, sdkApp);
                        }
                    }
                    // 子位置id
                    if (!TextUtils.isEmpty(nativeSupply)) {
                        // Also parsed on every pass, so a malformed supply string aborts the build
                        // even when the app ids are fine.
                        JSONObject suppJson = new JSONObject(nativeSupply);
                        String sdkSupp = suppJson.optString(sdkSort);
                        if (!TextUtils.isEmpty(sdkSupp)) {
                            builder.putSubData(sdkSort, sdkSupp);
                        }
                    }
                }
            }
        } catch (Exception e) {
            JLog.w(tag, "原生广告参数配置------>error:" + e.getMessage());
            return; // the config applied and stored before stays
        }
        // build 参数配置
        JConf conf = builder.build();
        AdNative.get().init(conf);
        JAdConf.setServerNativeConf(JUtils.getApp().getApplicationContext(), conf);
    }

    /**
     * Follows setUpNative's steps on the interstitial strings. Any parse failure discards the
     * whole build; for example, a sort value "a,b" that is not a JSON array throws at the
     * JSONArray constructor.
     */
    private void setUpInterstitial(String insSort, String appKey, String insSupply) {
        JConf.Builder builder = JConf.newBuilder();
        try {
            if (!TextUtils.isEmpty(insSort)) {
                JSONArray sort = new JSONArray(insSort);
                for (int i = 0; i < sort.length(); i++) {
                    String sdkSort = sort.optString(i); // sdk排序
                    builder.addSortData(sdkSort);
                    builder.setEnable(true);
                    // appId
                    if (!TextUtils.isEmpty(appKey)) {
                        JSONObject appJson = new JSONObject(appKey);
                        String insApp = appJson.optString(sdkSort);
                        if (!TextUtils.isEmpty(insApp)) {
                            builder.putAppData(sdkSort, insApp);
                        }
                    }
                    // 子位置id
                    if (!TextUtils.isEmpty(insSupply)) {
                        JSONObject suppJson = new JSONObject(insSupply);
                        String inSupp = suppJson.optString(sdkSort);
                        if (!TextUtils.isEmpty(inSupp)) {
                            builder.putSubData(sdkSort, inSupp);
                        }
                    }
                }
            }
        } catch (Exception e) {
            JLog.w(tag, "插屏广告参数配置------>error" + e.getMessage());
            return; // the config applied and stored before stays
        }
        // build 参数配置
        JConf conf = builder.build();
        AdInterstitial.get().init(conf);
        JAdConf.setServerInterstitialConf(JUtils.getApp().getApplicationContext(), conf);
    }

    /**
     * Same parsing as setUpNative for splash, except that sub-position ids come from the splash
     * supply key.
     */
    private void setUpSplash(String spSort, String appKey, String spSupply) {
        JConf.Builder builder = JConf.newBuilder();
        try {
            if (!TextUtils.isEmpty(spSort)) {
                JSONArray sort = new JSONArray(spSort);
                for (int i = 0; i < sort.length(); i++) {
                    String sdkSort = sort.optString(i); // sdk排序
                    builder.setEnable(true);
                    builder.addSortData(sdkSort);
                    // appId
                    if (!TextUtils.isEmpty(appKey)) {
                        JSONObject appJson = new JSONObject(appKey);
                        String sdkApp = appJson.optString(sdkSort);
                        if (!TextUtils.isEmpty(sdkApp)) {
                            builder.putAppData(sdkSort, sdkApp);
                        }
                    }
                    // 子位置id
                    if (!TextUtils.isEmpty(spSupply)) {
                        JSONObject suppJson = new JSONObject(spSupply);
                        String sdkSupp = suppJson.optString(sdkSort);
                        if (!TextUtils.isEmpty(sdkSupp)) {
                            builder.putSubData(sdkSort, sdkSupp);
                        }
                    }
                }
            }
        } catch (Exception e) {
            JLog.w(tag, "开屏广告参数配置------>error" + e.getMessage());
            return; // the config applied and stored before stays
        }
        // build 参数配置
        JConf conf = builder.build();
        AdSplash.get().init(conf);
        JAdConf.setServerSplashConf(JUtils.getApp().getApplicationContext(), conf);
    }
}
