/*
 * Builds server request urls from three parts: the JAD_SERVER_URL manifest meta-data as the base,
 * a fixed path, and pkg and ver query parameters taken from the package name and versionCode.
 */
package com.ixdetro.adsdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * 拼接广告服务器的请求地址；服务器地址取自 manifest 的 meta-data JAD_SERVER_URL
 */
public final class MapUtils {

    private static final String KEY_SERVER = "JAD_SERVER_URL";

    private MapUtils() {
    }

    /** 在线配置地址 */
    public static String getServerUrl(Context context) {
        return build(context, "sdk/config");
    }

    /** 自营广告列表地址 */
    public static String getNovaUrl(Context context) {
        return build(context, "sdk/nova");
    }

    private static String build(Context context, String path) {
        // These defaults still give a url if the lookup fails: an empty server and version 0.
        String server = "";
        int version = 0;
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                server = info.metaData.getString(KEY_SERVER, "");
            }
            version = pm.getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            JLog.e(e);
        }
        // For example, path "sdk/config", package com.foo and versionCode 5 give
        // <base>/sdk/config?pkg=com.foo&ver=5. appendEncodedPath adds the path without escaping
        // its slash.
        return Uri.parse(server).buildUpon().appendEncodedPath(path)
                .appendQueryParameter("pkg", context.getPackageName())
                .appendQueryParameter("ver", String.valueOf(version))
                .build().toString();
    }
}
