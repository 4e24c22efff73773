/*
 * Tests UserLogoutActivity against a server from StandInServer.start(), created fresh before each
 * test, with the signed-in openid written to the "user" shared preferences before the screen is
 * launched. A test opens the screen through UserLogoutActivity.launch with an account string, taps
 * next to show the reason list, fills in a reason and taps logout. logouts() filters the server's
 * recorded requests down to logout POSTs, so tests can tell whether a request was sent and what it
 * carried. Outcomes are read from toasts, from whether the activity is finishing and from
 * UserLoginManager's current user.
 */
package com.ralledor.shortvideo.activity;

import static com.ralledor.shortvideo.AppTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ralledor.shortvideo.R;
import com.ralledor.shortvideo.user.UserLoginManager;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UserLogoutActivityTest {

    /**
     * EMPTY is the toast shown when no reason is given; FAILED is the toast shown when the server
     * refuses the logout or its answer cannot be used.
     */
    private static final String EMPTY = "请勾选或者输入注销原因";
    private static final String FAILED = "注销失败,请稍再试";
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        signIn("oAcct13812345678"); // an account the stand-in server knows
    }

    /**
     * commit() writes synchronously, so the openid is stored before the next launch.
     */
    private static void signIn(String openid) {
        RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE)
                .edit().putString("openid", openid).commit();
    }

    private static Activity launch(String account) {
        Activity caller = Robolectric.setupActivity(Activity.class);
        // launch only starts an intent from the caller; the screen is then built from that
        // recorded intent.
        UserLogoutActivity.launch(caller, account);
        return Robolectric.buildActivity(UserLogoutActivity.class, shadowOf(caller).getNextStartedActivity())
                .setup().get();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Runs the main-thread work the click posted, so its views and toasts are in place when
        // the call returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The account server's requests (the app's start also asks the ad server for its config). */
    private List<String> logouts() {
        // Matching on the request line's prefix drops requests to other paths; the list keeps the
        // server's recording order.
        return server.requests().stream().filter(r -> r.startsWith("POST " + StandInServer.LOGOUT))
                .collect(Collectors.toList());
    }

    /**
     * The openid and the account are set independently: the screen always shows "13812345678"
     * here, whichever openid is signed in.
     */
    private static Activity reasons(String openid) {
        signIn(openid);
        Activity activity = launch("13812345678");
        click(activity, R.id.tv_next);
        return activity;
    }

    @Test
    public void logoutWithReasonDeletesAccountClearsUserAndCloses() throws Exception {
        Activity activity = launch("13812345678");
        // An 11-character account keeps its first two and last four characters around four stars.
        assertEquals("将13****5678账号注销", ((TextView) activity.findViewById(R.id.tv_account)).getText().toString());

        click(activity, R.id.tv_next);
        ViewGroup reasons = activity.findViewById(R.id.ll_reasons);
        // The reason list holds five children, and the test ticks the checkbox at index 2.
        assertEquals(5, reasons.getChildCount());
        assertEquals("隐私考虑", ((CheckBox) reasons.getChildAt(2)).getText().toString());

        click(activity, R.id.tv_logout);
        assertEquals(EMPTY, ShadowToast.getTextOfLatestToast());
        // With nothing ticked or typed, the screen only toasts and sends no request.
        assertTrue(logouts().isEmpty());

        reasons.getChildAt(2).performClick();
        click(activity, R.id.tv_logout);
        waitFor(activity::isFinishing); // the request runs on the io thread, its answer comes on the main one
        assertEquals(Collections.singletonList("POST /user/logout "
                + "openid=oAcct13812345678&package_name=com.ralledor.shortvideo&platform=android"), logouts());
        // After a successful logout the current user's openid is cleared.
        assertNull(UserLoginManager.INSTANCE.getUser().getOpenid());
    }

    @Test
    public void refusedOrFailedLogoutToastsAndKeepsUser() throws Exception {
        Activity activity = reasons("oUnknown");
        ((EditText) activity.findViewById(R.id.et_reason)).setText("换了手机号");
        click(activity, R.id.tv_logout);
        waitFor(() -> FAILED.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(logouts().get(0).contains("openid=oUnknown")); // the server refused it (code 1)

        ShadowToast.reset();
        server.answer(StandInServer.LOGOUT, "<html>busy</html>"); // an answer that is no LogoutBean
        click(activity, R.id.tv_logout);
        waitFor(() -> FAILED.equals(ShadowToast.getTextOfLatestToast()));
        // After both failures the screen stays open and the signed-in user is kept.
        assertFalse(activity.isFinishing());
        assertEquals("oUnknown", UserLoginManager.INSTANCE.getUser().getOpenid());
    }

    @Test
    public void blankTypedReasonCountsAsNone() {
        Activity activity = reasons("oAcct13812345678");
        ((EditText) activity.findViewById(R.id.et_reason)).setText("   ");
        click(activity, R.id.tv_logout);
        assertEquals(EMPTY, ShadowToast.getTextOfLatestToast());
        assertTrue(logouts().isEmpty());
    }

    @Test
    public void backPopsReasonsThenCloses() {
        Activity activity = reasons("oAcct13812345678");
        // The back icon removes the reason list but leaves the screen open; the system back then
        // closes it.
        click(activity, R.id.iv_back);
        assertNull(activity.findViewById(R.id.ll_reasons));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shortAccountsAreMaskedLessOrNotAtAll() {
        // Six characters keep two at each end around four stars; four characters are shown
        // unmasked.
        assertEquals("将ab****ef账号注销", accountText("abcdef"));
        assertEquals("将abcd账号注销", accountText("abcd"));
    }

    private static String accountText(String account) {
        return ((TextView) launch(account).findViewById(R.id.tv_account)).getText().toString();
    }
}
