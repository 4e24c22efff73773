/*
 * Tests the splash screen built on AbsSplashActivity against the server. It covers a nova splash
 * with its countdown and skip button, the gdt splash when the nova list has no splash entry, and
 * an immediate launch when no platform can show a splash. Splash records startLaunch instead of
 * opening a screen, so launched tells when the splash ended.
 */
package com.ixdetro.adsdk;

import static com.ixdetro.adsdk.SdkTests.logged;
import static com.ralledor.shortvideo.AppTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdetro.adsdk.config.JConf;
import com.ixdetro.adsdk.ui.AbsSplashActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SplashAdTest {

    /** The app's splash screen in small: it notes when it would launch the main screen. */
    public static class Splash extends AbsSplashActivity {
        /**
         * Set only by startLaunch; it stays false while the splash is still on screen.
         */
        boolean launched;

        @Override
        public void startLaunch() {
            launched = true;
        }
    }

    /** The nova list without any splash ad. */
    static final String NO_NOVA_SPLASH = "{\"code\":0,\"res\":[{\"_id\":\"n\",\"title\":\"N\",\"package\":\"com.example.n\","
            + "\"cnt\":{\"view\":0,\"clk\":0},\"position\":[\"native\"]}]}";

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = SdkTests.start();
    }

    @Test
    public void novaSplashShowsItsImageCountsDownAndEndsWithSkip() throws Exception {
        SdkTests.startSdk();
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        ViewGroup container = splash.findViewById(R.id.fl_container);
        TextView count = container.findViewById(R.id.tv_count);
        // The countdown starts at 5 and drops by one per second of main-looper time, so it reads 4
        // after 1000 ms.
        assertEquals("跳过 5", count.getText().toString());
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals("跳过 4", count.getText().toString());
        // Showing the nova splash reports a view to the server and loads its image from there.
        waitFor(() -> logged("GET /report/view?id=nova-photo&pos=1") && logged("GET /img/splash.png"));
        assertFalse(splash.launched);

        container.findViewById(R.id.ll_skip).performClick();
        assertTrue(splash.launched);
    }

    @Test
    public void withoutNovaSplashTheGdtSplashShowsUntilItEnds() throws Exception {
        // Answers the nova list with a single entry placed only as native, so there is no nova
        // splash.
        server.answer("/sdk/nova", NO_NOVA_SPLASH);
        SdkTests.startSdk();
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        ViewGroup container = splash.findViewById(R.id.fl_container);
        assertEquals("GDT splash gdt-splash-pos", ((TextView) container.getChildAt(0)).getText().toString());
        // 4000 ms of looper time do not end the gdt splash; 1500 ms more (5500 ms in all) do.
        ShadowLooper.idleMainLooper(4000, TimeUnit.MILLISECONDS);
        assertFalse(splash.launched);
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertTrue(splash.launched);
    }

    @Test
    public void withNeitherReadyTheSplashFailsAtOnce() throws Exception {
        server.answer("/sdk/nova", NO_NOVA_SPLASH);
        // The app's splash config lists nova, then gdt, with no app or position data. With no nova
        // splash in the list either, neither platform has a splash to show.
        new JAdConf.Builder().useLocalSplashConfig(JConf.newBuilder().setEnable(true)
                .addSortData("nova").addSortData("gdt").build()).build();
        SdkTests.startSdk();
        // Only create runs, not setup: the launch already happens during creation and the
        // container stays empty.
        Splash splash = Robolectric.buildActivity(Splash.class).create().get();
        assertTrue(splash.launched);
        assertEquals(0, ((ViewGroup) splash.findViewById(R.id.fl_container)).getChildCount());
    }
}
