/*
 * Opens the system installer for an apk path. It uses a FileProvider content uri on Android N and
 * later, and a file uri on earlier versions.
 */
package com.ixdetro.adsdk.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * 应用相关工具
 */
public final class AppUtils {

    private AppUtils() {
    }

    /**
     * 打开系统安装界面安装 apk；N 及以上通过 FileProvider（authority：包名 + ".jadsdk.fileprovider"）授权
     */
    public static void installApp(Context context, String path) {
        File file = new File(path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".jadsdk.fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK is required when the context is not an activity, for example the application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
