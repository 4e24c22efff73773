/*
 * Runs the app's launch path under Robolectric against a local HTTP server that is started once
 * for the class. A first SplashActivity, with nothing stored, shows no ad and forwards straight to
 * MainActivity. After the SDK reports its splash ad ready, a second SplashActivity shows a
 * NovaSplashView, ignores Back and Home, and starts MainActivity once, after seven seconds of
 * main-looper time. The main screen built from that intent is walked for its button labels, which
 * are printed and compared. Order matters: the server must run before the Application starts the
 * SDK, and the second splash is built only after the first start's fetch has made an ad ready.
 */
package com.ralledor.shortvideo;

import static com.ralledor.shortvideo.AppTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ixdetro.adsdk.AdSplash;
import com.ixdetro.adsdk.R;
import com.ixdetro.adsdk.ui.NovaSplashView;
import com.ralledor.shortvideo.ui.activity.MainActivity;
import com.ralledor.shortvideo.ui.activity.SplashActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * The program's start (also the README's start command): the stand-in server, then SplashActivity as the
 * launcher starts it; the splash flow ends on the main screen, whose buttons are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /**
     * Shared by the class's test. Its recorded requests are kept in arrival order, so entry 0 is
     * the first call the SDK made.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start(); // before the Application starts the SDK
    }

    /**
     * Pops the application-wide queue of started activities and returns null once it is empty.
     * Each call consumes one intent, so a second call returning null proves exactly one start.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Sends both the down and the up event of one press straight to the activity, so a handler
     * watching either edge sees it.
     */
    private static void press(SplashActivity splash, int keyCode) {
        splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    @Test
    public void splashShowsTheServersAdThenOpensMainOnce() throws Exception {
        // first start, nothing stored: no splash ad, straight to the main screen
        SplashActivity first = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // An empty ad container proves no splash view was added on the first start.
        assertEquals(0, ((ViewGroup) first.findViewById(R.id.fl_container)).getChildCount());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        // A second poll returning null proves MainActivity was started only once.
        assertNull(nextStarted());
        assertTrue(first.isFinishing());

        // the SDK's start fetched the server's config and its ads
        waitFor(() -> AdSplash.get().isSplashReady());
        // Index 0 is the first request the server recorded, so the config fetch must come before
        // any other call.
        assertTrue(server.requests().get(0).startsWith("GET /sdk/config"));

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The ad is expected as the container's first child.
        View ad = ((ViewGroup) splash.findViewById(R.id.fl_container)).getChildAt(0);
        assertTrue(ad instanceof NovaSplashView);
        press(splash, KeyEvent.KEYCODE_BACK);
        press(splash, KeyEvent.KEYCODE_HOME);
        // Neither key closes the splash or starts another screen while the ad is up.
        assertFalse(splash.isFinishing());
        assertNull(nextStarted());

        // Idling fake time runs every callback posted within those seven seconds without any real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7)); // the ad counts down and ends
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertNull(nextStarted());

        // MainActivity is built from the very intent the splash started, so any extras it carried
        // reach the screen.
        MainActivity screen = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        List<String> buttons = new ArrayList<>();
        collectButtons(screen.getWindow().getDecorView(), buttons);
        System.out.println("Screen reached: " + screen.getClass().getSimpleName() + ", buttons: " + buttons);
        // The expected list holds the three labels in depth-first view-tree order.
        assertEquals("[拍摄视频, 图片生成视频, 视频编辑]", buttons.toString());
    }

    /**
     * Walks the tree depth first, adding a Button's text and recursing into ViewGroups. Because
     * Button is checked first, a Button's own children are never visited. Other views are skipped.
     */
    private static void collectButtons(View view, List<String> texts) {
        if (view instanceof Button) {
            texts.add(((Button) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectButtons(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
