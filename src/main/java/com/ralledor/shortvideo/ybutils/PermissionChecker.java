/*
 * Checks the camera, microphone and external storage write permissions for an activity and
 * requests only those not yet granted, with request code 1. A false result means a request was
 * started, not that anything was denied; the answer arrives in the activity's permission result
 * callback.
 */
package com.ralledor.shortvideo.ybutils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 检查并申请摄像头、麦克风和存储权限
 */
public class PermissionChecker {
    private static final int REQUEST_CODE = 1;
    private static final String[] PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };
    private final Activity mActivity;

    public PermissionChecker(Activity activity) {
        mActivity = activity;
    }

    /**
     * @return 全部已授权时为 true；否则申请缺少的权限并返回 false
     */
    public boolean checkPermission() {
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        // Only the missing ones are asked for: with the camera already granted, two are requested.
        ActivityCompat.requestPermissions(mActivity, missing.toArray(new String[0]), REQUEST_CODE);
        return false;
    }
}
