/*
 * Robolectric tests for native ads placed into a FrameLayout set as an activity's content. setUp
 * only starts SdkTests; each test then starts the SDK itself, and useNativeConf builds a local
 * native configuration before doing so. The tests cover the four native loaders, the platform
 * order and a disabled configuration, the storage permission step and the download policies around
 * a tap, and a tap on an ad whose weak view reference was cleared.
 */
package com.ixdetro.adsdk;

import static com.ixdetro.adsdk.SdkTests.SERVER;
import static com.ixdetro.adsdk.SdkTests.app;
import static com.ixdetro.adsdk.SdkTests.logged;
import static com.ralledor.shortvideo.AppTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

import com.ixdetro.adsdk.bean.GdtNativeInfo;
import com.ixdetro.adsdk.config.JConf;
import com.ixdetro.adsdk.config.JDownloadPolicy;
import com.ixdetro.adsdk.ui.NativeAdView;
import com.ixdetro.adsdk.ui.SmallNativeView;
import com.ixdetro.adsdk.utils.PermissionUtils;
import com.qq.e.ads.nativ.NativeExpressADView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NativeAdTest {

    private FrameLayout container;

    @Before
    public void setUp() throws Exception {
        SdkTests.start();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
    }

    /**
     * Reads a text view inside the container's first child, which each loader fills.
     */
    private String shown(int id) {
        return ((TextView) container.getChildAt(0).findViewById(id)).getText().toString();
    }

    /**
     * The configuration is built before the SDK starts, so the start uses it.
     */
    private static void useNativeConf(JConf conf) throws Exception {
        new JAdConf.Builder().useLocalNativeConf(conf).build();
        SdkTests.startSdk();
    }

    @Test
    public void nativeAdsFillTheContainer() throws Exception {
        SdkTests.startSdk();
        AdNative.get().loadAd(container);
        // loadAd leaves a NativeAdView at the container's first position, filled with the ad's
        // title and description.
        assertTrue(container.getChildAt(0) instanceof NativeAdView);
        assertEquals("Photo Frames", shown(R.id.ad_app_title));
        assertEquals("Frames for every photo", shown(R.id.ad_app_desc));

        // The small loader leaves a SmallNativeView there, and loadAdStream returns ad data with
        // the same title instead of a view.
        AdNative.get().loadSmallAd(container);
        assertTrue(container.getChildAt(0) instanceof SmallNativeView);
        assertEquals("Photo Frames", shown(R.id.ad_app_title));
        assertEquals("Photo Frames", AdNative.get().loadAdStream(container).getAppTitle());

        AdNative.get().loadExpress(container, 300, 200);
        assertTrue(container.getChildAt(0) instanceof NativeExpressADView);
        // The view report for placement 2 and the icon fetch must reach the server log.
        waitFor(() -> logged("GET /report/view?id=nova-photo&pos=2") && logged("GET /img/icon.png"));
    }

    @Test
    public void theConfiguredOrderPicksThePlatformAndADisabledTypeAddsNothing() throws Exception {
        // gdt is listed before nova, so gdt is the platform tried first.
        useNativeConf(JConf.newBuilder().setEnable(true).addSortData("gdt").addSortData("nova")
                .putAppData("gdt", "app").putSubData("gdt", "pos-a").build());
        AdNative.get().loadAd(container);
        String first = shown(R.id.ad_app_title);
        // Titles from that platform start with "GDT " and end in #n.
        assertTrue(first.startsWith("GDT "));
        AdNative.get().loadAd(container); // the pool's next ad (of 10): none is skipped
        // Strips everything up to the last # to get n; the next ad must be n % 10 + 1, so #3 is
        // followed by #4 and #10 by #1.
        int n = Integer.parseInt(first.replaceAll(".*#", ""));
        assertEquals(first.replaceAll("#\\d+$", "#" + (n % 10 + 1)), shown(R.id.ad_app_title));

        // Emptying the container first makes the zero child count below mean that the disabled
        // loaders added nothing.
        container.removeAllViews();
        AdNative.get().init(JConf.newBuilder().setEnable(false).addSortData("nova").build());
        AdNative.get().loadAd(container);
        AdNative.get().loadSmallAd(container);
        AdNative.get().loadExpress(container, 300, 200);
        assertEquals(0, container.getChildCount());
        assertNull(AdNative.get().loadAdStream(container));
    }

    private static String downloadStarted() {
        // Takes the next started service from the queue, so each download is seen once; null when
        // none was started.
        Intent service = shadowOf(app).getNextStartedService();
        return service == null ? null : service.getStringExtra("downloadUrl");
    }

    /**
     * Reads the latest alert dialog's message before pressing the given button, then idles the
     * main looper so the press's posted work runs.
     */
    private static String pressOnDialog(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    @Test
    public void tappingAskForStorageThenFollowsTheDownloadPolicy() throws Exception {
        SdkTests.startSdk();
        AdNative.get().loadAd(container);
        View ad = container.getChildAt(0);
        String apk = SERVER + "/files/photoframes.apk";

        // Both storage permissions are denied first, so the tap must go through the permission
        // screen.
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        shadowOf(app).denyPermissions(storage);
        new JAdConf.Builder().setDownloadPolicy(JDownloadPolicy.POLICY_AUTO_DOWNLOAD).build();
        ad.performClick();
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionUtils.PermissionActivity.class.getName(), ask.getComponent().getClassName());
        assertNull(downloadStarted());
        // The permission screen is built from the started intent, which is the one the tap
        // produced.
        ActivityController<PermissionUtils.PermissionActivity> asking =
                Robolectric.buildActivity(PermissionUtils.PermissionActivity.class, ask).setup();
        shadowOf(app).grantPermissions(storage);
        // Request code 1 with both results 0, which is PERMISSION_GRANTED.
        asking.get().onRequestPermissionsResult(1, storage, new int[]{0, 0});
        // After the screen is paused, stopped and destroyed, the download is found started.
        asking.pause().stop().destroy();
        assertEquals(apk, downloadStarted());
        waitFor(() -> logged("GET /report/click?id=nova-photo&pos=2") && logged("GET /report/download?id=nova-photo&pos=2"));

        // off Wi-Fi: the default policy warns first, always-show warns and then asks
        new JAdConf.Builder().setDownloadPolicy(JDownloadPolicy.POLICY_DEFAULT).build();
        ad.performClick();
        // Storage stays granted from here, so the tap goes straight to the policy; accepting the
        // warning starts the download.
        assertEquals(app.getString(R.string.sdk_rcmd_dialog_message_without_wifi), pressOnDialog(DialogInterface.BUTTON_POSITIVE));
        assertEquals(apk, downloadStarted());
        new JAdConf.Builder().setDownloadPolicy(JDownloadPolicy.POLICY_ALWAYS_SHOW).build();
        // The first dialog is accepted; declining the second leaves no download started.
        ad.performClick();
        pressOnDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.sdk_rcmd_dialog_message_download), pressOnDialog(DialogInterface.BUTTON_NEGATIVE));
        assertNull(downloadStarted());

        // on Wi-Fi the default policy downloads at once
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // With a connected Wi-Fi network set as active, the tap starts the download with no dialog
        // pressed.
        new JAdConf.Builder().setDownloadPolicy(JDownloadPolicy.POLICY_DEFAULT).build();
        ad.performClick();
        assertEquals(apk, downloadStarted());
    }

    @Test
    public void aGdtAdWhoseContainerIsCollectedStillFollowsThePolicy() throws Exception {
        useNativeConf(JConf.newBuilder().setEnable(true).addSortData("gdt").putAppData("gdt", "app").putSubData("gdt", "pos-a").build());
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE);
        AdNative.get().loadAd(container);
        View ad = container.getChildAt(0);
        // Reflection reaches the ad view's nativeInfo and that object's weakView reference.
        Field info = NativeAdView.class.getDeclaredField("nativeInfo");
        Field view = GdtNativeInfo.class.getDeclaredField("weakView");
        info.setAccessible(true);
        view.setAccessible(true);
        ((WeakReference<?>) view.get(info.get(ad))).clear(); // as the collector clears it
        // With the reference cleared, the tap still brings up the no-Wi-Fi warning, which is then
        // declined.
        ad.performClick();
        assertEquals(app.getString(R.string.sdk_rcmd_dialog_message_without_wifi), pressOnDialog(DialogInterface.BUTTON_NEGATIVE));
    }
}
