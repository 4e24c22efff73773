/*
 * Asks Android for runtime permissions and reports the outcome once. permission() expands the two
 * known groups and keeps only entries the manifest requests, and the builder methods attach
 * listeners. request() splits the set into already granted and still needed. When something is
 * still needed, the request object is parked in the static sInstance and a PermissionActivity is
 * started, which reads it back, may show the rationale, asks the system, and hands the answer to
 * onResult(). The FullCallback receives either the granted list or both denied lists.
 */
package com.ixdetro.adsdk.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 运行时权限申请：权限组展开为 manifest 中声明的权限，未授予的由透明的 PermissionActivity 申请
 */
public final class PermissionUtils {

    /**
     * The request waiting for PermissionActivity: set just before the activity starts and cleared
     * when the answer arrives or the rationale is declined; a newer request overwrites an older
     * one.
     */
    private static PermissionUtils sInstance;

    /**
     * Permissions to ask for after group expansion and manifest filtering; the linked set drops
     * duplicates and keeps the caller's order, so STORAGE plus READ_EXTERNAL_STORAGE yields two
     * entries, not three.
     */
    private final Set<String> mPermissions = new LinkedHashSet<>();
    private OnRationaleListener mOnRationaleListener;
    private FullCallback mFullCallback;
    private ThemeCallback mThemeCallback;
    /**
     * The entries of mPermissions not yet granted when request() runs; these are exactly what the
     * activity asks the system for.
     */
    private final List<String> mPermissionsRequest = new ArrayList<>();
    private final List<String> mPermissionsGranted = new ArrayList<>();
    private final List<String> mPermissionsDenied = new ArrayList<>();
    /**
     * Denied with no rationale to show afterwards, treated as permanently denied; each such entry
     * is also in mPermissionsDenied.
     */
    private final List<String> mPermissionsDeniedForever = new ArrayList<>();

    /**
     * Each name is expanded, then dropped unless the manifest requests it; if the package's
     * permissions cannot be read the set stays empty, and request() then reports success at once
     * with an empty granted list.
     */
    private PermissionUtils(String... permissions) {
        List<String> declared = getDeclaredPermissions();
        for (String permission : permissions) {
            for (String p : expand(permission)) {
                if (declared.contains(p)) {
                    mPermissions.add(p);
                }
            }
        }
    }

    public static PermissionUtils permission(String... permissions) {
        return new PermissionUtils(permissions);
    }

    /**
     * Only the STORAGE and PHONE groups are expanded, each into two permissions; any other string,
     * group or not, passes through as a single entry.
     */
    private static List<String> expand(String permission) {
        if ("android.permission-group.STORAGE".equals(permission)) {
            return Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if ("android.permission-group.PHONE".equals(permission)) {
            return Arrays.asList(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE);
        }
        return Arrays.asList(permission);
    }

    /**
     * Any failure is logged and treated as no declared permissions at all.
     */
    private static List<String> getDeclaredPermissions() {
        try {
            Context app = JUtils.getApp();
            String[] requested = app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            return requested == null ? new ArrayList<String>() : Arrays.asList(requested);
        } catch (Exception e) {
            JLog.e(e);
            return new ArrayList<>();
        }
    }

    /**
     * Before Android 6.0 permissions are granted at install time, so every permission counts as
     * granted there.
     */
    private static boolean isGranted(String permission) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ContextCompat.checkSelfPermission(JUtils.getApp(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    public PermissionUtils rationale(OnRationaleListener listener) {
        mOnRationaleListener = listener;
        return this;
    }

    public PermissionUtils callback(FullCallback callback) {
        mFullCallback = callback;
        return this;
    }

    public PermissionUtils theme(ThemeCallback callback) {
        mThemeCallback = callback;
        return this;
    }

    /**
     * When nothing is still needed the callback fires synchronously and no activity starts;
     * otherwise the answer arrives later through PermissionActivity.
     */
    public void request() {
        mPermissionsGranted.clear();
        mPermissionsRequest.clear();
        for (String permission : mPermissions) {
            if (isGranted(permission)) {
                mPermissionsGranted.add(permission);
            } else {
                mPermissionsRequest.add(permission);
            }
        }
        if (mPermissionsRequest.isEmpty()) {
            requestCallback();
            return;
        }
        // Must be set before startActivity, because PermissionActivity.onCreate reads it and
        // finishes straight away when it is null.
        sInstance = this;
        Intent intent = new Intent(JUtils.getApp(), PermissionActivity.class);
        // Required when starting an activity from a context that is not itself an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        JUtils.getApp().startActivity(intent);
    }

    /** 打开本应用的系统设置页 */
    public static void launchAppDetailsSettings() {
        // The package: URI selects this app's own entry on the system app details screen.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + JUtils.getApp().getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        JUtils.getApp().startActivity(intent);
    }

    /**
     * Returns true when a rationale was handed to the listener, so the system request waits for
     * its answer. Only the first permission that wants a rationale triggers it, and the listener
     * is then dropped, so one request shows the rationale at most once.
     */
    private boolean rationale(final Activity activity) {
        if (mOnRationaleListener == null) {
            return false;
        }
        for (String permission : mPermissionsRequest) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                mOnRationaleListener.rationale(new OnRationaleListener.ShouldRequest() {
                    @Override
                    public void again(boolean again) {
                        // Declining ends the request without asking the system: onResult then
                        // counts every still-needed permission as denied, and those not wanting a
                        // rationale also as forever.
                        if (again) {
                            requestFrom(activity);
                        } else {
                            sInstance = null;
                            activity.finish();
                            onResult(activity);
                        }
                    }
                });
                mOnRationaleListener = null;
                return true;
            }
        }
        return false;
    }

    private void requestFrom(Activity activity) {
        // The request code is fixed at 1; onRequestPermissionsResult does not check it.
        ActivityCompat.requestPermissions(activity, mPermissionsRequest.toArray(new String[0]), 1);
    }

    /**
     * Rechecks each asked permission instead of reading the grant results. Example: asking for
     * CAMERA and READ_PHONE_STATE, with the camera allowed and the phone one refused with "don't
     * ask again", gives granted [CAMERA], denied and forever both [READ_PHONE_STATE], so onDenied
     * is called.
     */
    private void onResult(Activity activity) {
        for (String permission : mPermissionsRequest) {
            if (isGranted(permission)) {
                mPermissionsGranted.add(permission);
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                mPermissionsDeniedForever.add(permission);
                mPermissionsDenied.add(permission);
            } else {
                mPermissionsDenied.add(permission);
            }
        }
        requestCallback();
    }

    /**
     * Any denial wins: onGranted is called only when nothing was denied. The callback is cleared
     * after use, so it fires at most once per request object.
     */
    private void requestCallback() {
        if (mFullCallback == null) {
            return;
        }
        if (mPermissionsDenied.isEmpty()) {
            mFullCallback.onGranted(mPermissionsGranted);
        } else {
            mFullCallback.onDenied(mPermissionsDeniedForever, mPermissionsDenied);
        }
        mFullCallback = null;
    }

    /**
     * 透明的申请权限界面（manifest 中注册）
     */
    public static class PermissionActivity extends Activity {

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // With no pending request the activity closes without asking anything.
            PermissionUtils request = sInstance;
            if (request == null) {
                finish();
                return;
            }
            if (request.mThemeCallback != null) {
                request.mThemeCallback.onActivityCreate(this);
            }
            if (!request.rationale(this)) {
                request.requestFrom(this);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // The pending request is taken and cleared before finishing, so a later launch of this
            // activity finds nothing to do; the result arrays are ignored because onResult
            // rechecks each permission.
            PermissionUtils request = sInstance;
            sInstance = null;
            finish();
            if (request != null) {
                request.onResult(this);
            }
        }
    }

    /**
     * The listener gets a ShouldRequest: again(true) shows the system dialog, again(false) ends
     * the request as denied.
     */
    public interface OnRationaleListener {

        void rationale(ShouldRequest shouldRequest);

        interface ShouldRequest {
            void again(boolean again);
        }
    }

    public interface FullCallback {
        void onGranted(List<String> permissionsGranted);

        void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied);
    }

    public interface ThemeCallback {
        void onActivityCreate(Activity activity);
    }
}
