/*
 * Tests the rate dialog: its texts, the store button opening the market, cancelling, and the
 * never-show-again preference. forgetSingleton clears AppRate's static instance before each test,
 * so AppRate.with binds to that test's application. showDialog shows the fragment and returns its
 * view once the main looper has run.
 */
package com.ixdetro.adsdk.rate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;

import com.ixdetro.adsdk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppRateTest {

    /**
     * A field initializer, so each test's instance gets its own activity.
     */
    private AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);

    @Before
    public void forgetSingleton() throws Exception {
        // AppRate keeps the first Application it saw; each test has a new one
        Field singleton = AppRate.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        // The field is static, so it is set with a null target.
        singleton.set(null, null);
    }

    private View showDialog() {
        AppRate.with(activity).setAppPackage("com.ralledor.shortvideo").setRateEnable(true)
                .showDialog(activity, "Rate us", "Store", "Later", null);
        // The fragment is added through posted work, so the looper must run before the tag lookup
        // finds it.
        shadowOf(Looper.getMainLooper()).idle();
        return ((RateDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(RateDialogFragment.TAG)).getView();
    }

    @Test
    public void dialogShowsTextsAndStoreButtonOpensMarket() {
        View view = showDialog();
        assertEquals("Rate us", ((TextView) view.findViewById(R.id.rate_message_textview)).getText().toString());
        assertEquals("Store", ((TextView) view.findViewById(R.id.playstore_button)).getText().toString());
        assertEquals("Later", ((TextView) view.findViewById(R.id.cancel_button)).getText().toString());

        view.findViewById(R.id.playstore_button).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The store button opens a market URL built from the package given to setAppPackage.
        assertEquals("market://details?id=com.ralledor.shortvideo", intent.getDataString());
    }

    @Test
    public void cancelDismisses() {
        showDialog().findViewById(R.id.cancel_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the cancel click and a looper run, the fragment is gone, so the tag lookup returns
        // null.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(RateDialogFragment.TAG));
    }

    @Test
    public void neverShowAgainStopsTheDialog() {
        AppRate rate = AppRate.with(activity).setRateEnable(true);
        assertTrue(rate.shouldShowDialog(activity));
        // The same AppRate instance then answers false, so shouldShowDialog reads the preference
        // on each call.
        PreferencesHelper.saveNeverShowAgain(activity, true);
        assertFalse(rate.shouldShowDialog(activity));
    }
}
