/*
 * Robolectric tests for the recommend dialog. Each test starts the SDK through SdkTests, loads the
 * dialog into a resumed activity and records the listener callbacks as strings in order. The
 * dialog is found as the fragment tagged AdDialogFragment and is expected only once the duration
 * from the server has passed. The tests check its texts, the install click with its download and
 * reports, the close button, and that a disabled configuration fails at once.
 */
package com.ixdetro.adsdk;

import static com.ixdetro.adsdk.SdkTests.SERVER;
import static com.ixdetro.adsdk.SdkTests.app;
import static com.ixdetro.adsdk.SdkTests.logged;
import static com.ralledor.shortvideo.AppTests.waitFor;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.ixdetro.adsdk.config.JConf;
import com.ixdetro.adsdk.config.JDownloadPolicy;
import com.ixdetro.adsdk.listener.OnInterRecommendListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class InterRecommendTest {

    /**
     * Callbacks in arrival order, compared as whole lists.
     */
    private final List<String> events = new ArrayList<>();
    private final OnInterRecommendListener listener = new OnInterRecommendListener() {
        public void onAdFail() {
            events.add("fail");
        }

        public void onAdClosed() {
            events.add("closed");
        }

        public void onAdClicked() {
            events.add("clicked");
        }
    };
    private AppCompatActivity activity;

    @Before
    public void setUp() throws Exception {
        SdkTests.start();
        SdkTests.startSdk();
        // setup() runs create, start and resume, so the dialog fragment has a live activity.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    private Fragment dialog() {
        return activity.getSupportFragmentManager().findFragmentByTag("AdDialogFragment");
    }

    /** The dialog comes after pos_ad_interrecommend_duration_android (1500 ms on the server). */
    private View dialogAfterTheDuration() {
        AdInterRecommend.get().loadInterRecommend(activity, listener);
        // After 1400 ms there is no dialog yet, and 100 ms more reach 1500, which pins its
        // appearance to that point.
        ShadowLooper.idleMainLooper(1400, TimeUnit.MILLISECONDS);
        assertNull(dialog());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return dialog().getView();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void recommendShowsTheNovaAdAndInstallStartsTheDownload() throws Exception {
        // Automatic download is set before loading, so the install click starts the download
        // without any prompt.
        new JAdConf.Builder().setDownloadPolicy(JDownloadPolicy.POLICY_AUTO_DOWNLOAD).build();
        View view = dialogAfterTheDuration();
        assertEquals("Photo Frames", text(view, R.id.tv_app_title));
        assertEquals("Frames for every photo", text(view, R.id.tv_app_desc));
        // The rank reads like (1234): four digits in parentheses.
        assertTrue(text(view, R.id.tv_app_rank).matches("\\(\\d{4}\\)"));

        view.findViewById(R.id.btn_app_install).performClick();
        // Runs the work the click posted before checking.
        ShadowLooper.idleMainLooper();
        assertEquals(asList("clicked"), events);
        // The download service is started with the ad's file URL.
        assertEquals(SERVER + "/files/photoframes.apk", shadowOf(app).getNextStartedService().getStringExtra("downloadUrl"));
        assertNull(dialog());
        // The reports for this placement carry pos=3; the icon fetch is expected as well.
        waitFor(() -> logged("GET /report/view?id=nova-photo&pos=3") && logged("GET /report/click?id=nova-photo&pos=3")
                && logged("GET /report/download?id=nova-photo&pos=3") && logged("GET /img/icon.png"));
    }

    @Test
    public void closeIsReportedAndADisabledRecommendFails() {
        dialogAfterTheDuration().findViewById(R.id.btn_close).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(dialog());

        // Re-initialising with a disabled configuration makes the next load fail at once, with no
        // looper idling in between.
        AdInterRecommend.get().init(JConf.newBuilder().setEnable(false).build());
        AdInterRecommend.get().loadInterRecommend(activity, listener);
        assertEquals(asList("closed", "fail"), events);
    }
}
