/*
 * Forwards view, click and download events for a list position to the NovaInfo, and defers install
 * events. handleInstall remembers the item by position, and handleInstallAction later reports an
 * install for each remembered item whose package name matches.
 */
package com.ixdetro.adsdk.service;

import android.text.TextUtils;
import android.util.SparseArray;

import com.ixdetro.adsdk.bean.NovaInfo;
import com.ixdetro.adsdk.utils.JLog;

public class AnalysisUtils {

    private static SparseArray<NovaInfo> installApps = new SparseArray<>();

    public static void handleView(int position, NovaInfo novaInfo) {
        novaInfo.analysisView(position);
    }

    public static void handleClick(int position, NovaInfo novaInfo) {
        novaInfo.analysisClick(position);
    }

    public static void handleDownload(int position, NovaInfo novaInfo) {
        novaInfo.analysisDownload(position);
    }

    public static void handleInstall(int position, NovaInfo novaInfo) {
        // One entry per position; a later call for the same position replaces the earlier item.
        installApps.put(position, novaInfo);
    }

    public static void handleInstallAction(String packageName) {
        for (int i = 0; i < installApps.size(); i++) {
            int key = installApps.keyAt(i);
            // get the object by the key.
            NovaInfo novaInfo = installApps.get(key);
            JLog.i("key:" + key + ",value:" + novaInfo.getAppTitle() + ",pkg:" + packageName);
            // TextUtils.equals also matches when both names are null. Entries stay in the map
            // after matching, so a later call with the same package name triggers analysisInstall
            // again.
            if (TextUtils.equals(novaInfo.getPackageName(), packageName)) {
                JLog.i("install packageName equals");
                novaInfo.analysisInstall(key);
            }
        }
    }

}
