/*
 * Robolectric test for the interstitial: showing it starts an ad activity, which the test builds
 * from the started intent and taps. The listener records each callback as a string. The test
 * checks their order, that a second plain show right afterwards fails with -1, and that the extra
 * true argument shows the interstitial anyway.
 */
package com.ixdetro.adsdk;

import static com.ixdetro.adsdk.SdkTests.app;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdActivity;
import com.ixdetro.adsdk.listener.OnInterstitialListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {

    private final List<String> events = new ArrayList<>();

    private final OnInterstitialListener listener = new OnInterstitialListener() {
        public void onAdFailedToLoad(int errorCode) {
            events.add("failed " + errorCode);
        }

        public void onAdClicked() {
            events.add("clicked");
        }

        public void onAdClosed() {
            events.add("closed");
        }

        public void onAdImpression() {
            events.add("impression");
        }

        public void onAdLeftApplication() {
            events.add("left");
        }

        public void onAdLoaded() {
            events.add("loaded");
        }

        public void onAdOpened() {
            events.add("opened");
        }
    };

    @Before
    public void setUp() throws Exception {
        SdkTests.start();
        SdkTests.startSdk();
    }

    /** Shows the interstitial screen the ad started; returns its close button. */
    private static ViewGroup showAdScreen() {
        // Takes the next started activity intent from the queue; the ad must have started
        // AdActivity.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), intent.getComponent().getClassName());
        // By the time this screen is set up, opened and impression have been reported.
        AdActivity screen = Robolectric.buildActivity(AdActivity.class, intent).setup().get();
        // The first child of the content view holds the ad at index 0 and the close button at
        // index 1.
        return (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void interstitialShowsOnceWithinTheIntervalUnlessATestCall() {
        AdInterstitial.get().showInterstitial(listener);
        ViewGroup screen = showAdScreen();
        screen.getChildAt(0).performClick();
        screen.getChildAt(1).performClick();
        // Tapping the ad gives clicked, then left; tapping close gives closed.
        assertEquals(asList("opened", "impression", "clicked", "left", "closed"), events);

        shadowOf(Looper.getMainLooper()).idle(); // the next one loads after closing
        assertEquals("loaded", events.get(5));
        events.clear();
        AdInterstitial.get().showInterstitial(listener);
        // The immediate second plain call fails with -1.
        assertEquals(asList("failed -1"), events);

        // Passing true shows the interstitial regardless; the earlier failure stays first in the
        // list.
        AdInterstitial.get().showInterstitial(listener, true);
        showAdScreen();
        assertEquals(asList("failed -1", "opened", "impression"), events);
    }
}
