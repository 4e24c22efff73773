/*
 * Robolectric tests of the nova feed through native ads: the view, click, download and install
 * report requests, and which ads are served after view counts, an install and a fresh pull. setUp
 * keeps the test server so that a test can replace the feed answer before the SDK starts.
 */
package com.ixdetro.adsdk;

import static com.ixdetro.adsdk.SdkTests.app;
import static com.ixdetro.adsdk.SdkTests.logged;
import static com.ralledor.shortvideo.AppTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixdetro.adsdk.config.JConf;
import com.ixdetro.adsdk.config.JDownloadPolicy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NovaReportsTest {

    private StandInServer server;
    private FrameLayout container;

    @Before
    public void setUp() throws Exception {
        server = SdkTests.start();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
    }

    /**
     * Loads the next native ad and reads the first title view found in the container.
     */
    private String nextNativeTitle() {
        AdNative.get().loadAd(container);
        return ((TextView) container.findViewById(R.id.ad_app_title)).getText().toString();
    }

    @Test
    public void viewClickDownloadAndInstallReachTheReportUrls() throws Exception {
        SdkTests.startSdk();
        // Automatic download makes the tap start the download, so its report follows the click
        // report.
        new JAdConf.Builder().setDownloadPolicy(JDownloadPolicy.POLICY_AUTO_DOWNLOAD).build();
        assertEquals("Photo Frames", nextNativeTitle());
        container.getChildAt(0).performClick();
        waitFor(() -> logged("GET /report/view?id=nova-photo&pos=2") && logged("GET /report/click?id=nova-photo&pos=2")
                && logged("GET /report/download?id=nova-photo&pos=2"));
        // No install is reported before the package appears.
        assertFalse(logged("GET /report/install"));

        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.photoframes";
        // Registers the package with the package manager and broadcasts PACKAGE_ADDED with a
        // package: URI, as after a real install.
        shadowOf(app.getPackageManager()).installPackage(installed);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.photoframes")));
        waitFor(() -> logged("GET /report/install?id=nova-photo&pos=2"));
        // an installed app is advertised no more
        assertEquals("Quick Notes", nextNativeTitle());
    }

    @Test
    public void anAdPastItsViewLimitIsSkippedAlsoAfterTheNextPull() throws Exception {
        // A feed with two native ads: A with a view count of 1 and B with 0.
        server.answer("/sdk/nova", "{\"code\":0,\"res\":[{\"_id\":\"a\",\"title\":\"A\",\"cnt\":{\"view\":1,\"clk\":0},"
                + "\"position\":[\"native\"]},{\"_id\":\"b\",\"title\":\"B\",\"cnt\":{\"view\":0,\"clk\":0},\"position\":[\"native\"]}]}");
        SdkTests.startSdk();
        assertEquals("A", nextNativeTitle());
        // A is served once, then B.
        assertEquals("B", nextNativeTitle());

        // After re-initialising and waiting for the pull to end, B is served again, not A.
        AdNative.get().init(JConf.newBuilder().setEnable(true).addSortData("nova").build());
        waitFor(() -> !SdkTests.pulling());
        assertEquals("B", nextNativeTitle());
    }

    @Test
    public void anAdWithoutCountsIsKeptAndThePullEnds() throws Exception {
        // The only ad in the feed has no cnt field.
        server.answer("/sdk/nova", "{\"code\":0,\"res\":[{\"_id\":\"a\",\"title\":\"A\",\"position\":[\"native\"]}]}");
        SdkTests.startSdk(); // waits until the pull has ended
        // It is still served.
        assertEquals("A", nextNativeTitle());
    }
}
