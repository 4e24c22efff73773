/*
 * Tests how the ad SDK gets its platform configs. At start it fetches them from the server, splits
 * them into one JConf per ad type and stores them. A config stored earlier is used before any
 * fetch is handled, a splash config set by the app wins over the server's, and a malformed
 * response leaves the stored configs alone. Each test begins with SdkTests.start, and
 * splashShownAfter tells which splash config is in force from the text of the view the SDK puts
 * into the container.
 */
package com.ixdetro.adsdk;

import static com.ixdetro.adsdk.SdkTests.app;
import static com.ralledor.shortvideo.AppTests.waitFor;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixdetro.adsdk.config.JConf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SdkConfigTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = SdkTests.start();
    }

    /**
     * Builds an enabled splash config whose only platform is gdt, with app id "app" and the given
     * position, so the splash text names that position.
     */
    private static JConf gdtSplash(String pos) {
        return JConf.newBuilder().setEnable(true).addSortData("gdt").putAppData("gdt", "app").putSubData("gdt", pos).build();
    }

    /** The splash ad shown tells which splash config is in force. */
    private static String splashShownAfter(Runnable start) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        // start runs before loadSplash, so whatever it sets up, such as init, is in place when the
        // splash config is chosen.
        start.run();
        JAdSDK.get().loadSplash(activity, container, null);
        // Runs the main looper's pending work before the container's first child is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) container.getChildAt(0)).getText().toString();
    }

    @Test
    public void startFetchesParsesAppliesAndStoresTheServerConfig() throws Exception {
        SdkTests.startSdk();

        // The config request is the first one the server logged, and it carries the app's package
        // name as pkg.
        assertTrue(server.requests().get(0).startsWith("GET /sdk/config?pkg=com.ralledor.shortvideo"));
        JConf splash = JAdConf.getServerSplashConf(app);
        assertEquals(asList("nova", "gdt"), splash.getPlatformSortData());
        assertEquals("gdt-app-id", splash.getPlatformAppData().get("gdt"));
        assertEquals("gdt-splash-pos", splash.getPlatformSubData().get("gdt"));
        JConf nativ = JAdConf.getServerNativeConf(app);
        assertEquals(asList("nova", "gdt", "gdt_express"), nativ.getPlatformSortData());
        assertEquals("gdt-express-pos", nativ.getPlatformSubData().get("gdt_express"));
        assertEquals("admob-inter-unit", JAdConf.getServerInterstitialConf(app).getPlatformSubData().get("admob"));
        assertTrue(JAdConf.getServerInterRecommendConf(app).isEnable());
        // Plain key-value settings from the response come back from getConfig as strings.
        assertEquals("60", JAdSDK.get().getConfig().get("pos_ad_interstitial_interval_android"));
        assertTrue(AdSplash.get().isSplashReady());
    }

    @Test
    public void storedConfigIsAppliedBeforeAnyFetch() throws Exception {
        // Stores a splash config as an earlier fetch would have left it.
        JAdConf.setServerSplashConf(app, gdtSplash("stored-pos"));
        // the splash is asked for before the main looper runs: the config response is not handled yet
        assertEquals("GDT splash stored-pos", splashShownAfter(() -> JAdSDK.get().init(app)));
    }

    @Test
    public void appConfigWinsOverTheServers() throws Exception {
        // The app's own splash config is set before start, and after start no server splash config
        // is stored.
        new JAdConf.Builder().useLocalSplashConfig(gdtSplash("user-pos")).build();
        SdkTests.startSdk();
        assertNull(JAdConf.getServerSplashConf(app));
        assertEquals("GDT splash user-pos", splashShownAfter(() -> { }));
    }

    @Test
    public void malformedResponseKeepsTheStoredConfigs() throws Exception {
        JAdConf.setServerSplashConf(app, gdtSplash("stored-pos"));
        // Answers the config path with truncated JSON, so parsing the response fails.
        server.answer("/sdk/config", "{\"code\":0,\"res\":");
        JAdSDK.get().init(app);
        waitFor(() -> SdkTests.logged("GET /sdk/config"));
        // The sleep and the wait on pulling give the background handling of the bad response time
        // to finish before the stored configs are checked.
        Thread.sleep(200);
        waitFor(() -> !SdkTests.pulling());
        assertEquals("stored-pos", JAdConf.getServerSplashConf(app).getPlatformSubData().get("gdt"));
        // No native config was stored before, and the failed response stores none.
        assertNull(JAdConf.getServerNativeConf(app));
    }
}
