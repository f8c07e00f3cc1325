/*
 * Drives MainActivity under Robolectric against the test backend and database. startMain logs a
 * user in, seeds two free-call admin entries under ADMIN, builds the activity and waits until the
 * user's own entry is on screen and EMAIL's token has reached fcm_tokens. The tests then cover
 * presence across the lifecycle, the free-call sign-in launch, the tabs, logout with and without a
 * token at the server, and the exit dialog on back. Entry k2 is compared whole after each step, so
 * any write to it fails the test.
 */
package com.zaldelix.handigoconcierge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zaldelix.handigoconcierge.listener.PushInstanceIDListenerService;
import com.zaldelix.handigoconcierge.utils.Enum;
import com.zaldelix.handigoconcierge.utils.Shared;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Map;

/** Main screen: push token, free-call presence, background and back, logout, exit. */
public class MainScreenTest extends AppTestBase {

    /**
     * Used both as the login and as k1's ref_code; k1 is the only entry the tests expect to be
     * recorded as this user's key.
     */
    private static final String EMAIL = "dining@seaside.example";
    /**
     * Database path prefix of the free-call admin entries; child keys and fields are appended to
     * it, as in ADMIN + "k1/is_onscreen".
     */
    private static final String ADMIN = "hotel_id:hotelkey12/free_call/admin/";
    /**
     * Another user's entry, stored at k2 and compared whole so that any write to it fails a test.
     */
    private static final Map<String, String> OTHER = Collections.singletonMap("ref_code", "spa@seaside.example");

    /** A user just logged in; the host has two free-call admin entries, one of them this user's. */
    private ActivityController<MainActivity> startMain() throws Exception {
        login(EMAIL, "dining123");
        // Marks a fresh log-in; the first test expects MainActivity to have reset it to false.
        Shared.commitIsLoginSuccess(RuntimeEnvironment.getApplication(), true);
        db(ADMIN + "k1").setValue(Collections.singletonMap("ref_code", EMAIL));
        db(ADMIN + "k2").setValue(OTHER);
        // setup takes the activity through create, start and resume, so the presence and token
        // work begins here.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The presence write and the token upload are awaited here, so callers assert on finished
        // state.
        waitFor("on screen and token registered", () -> Boolean.TRUE.equals(read(ADMIN + "k1/is_onscreen")) && tokenAtServer() != null);
        return main;
    }

    /**
     * Reads EMAIL's token from the backend's fcm_tokens object under the backend lock; null means
     * no token is registered, which the logout tests expect.
     */
    private String tokenAtServer() {
        synchronized (backend) {
            return backend.data().getAsJsonObject("fcm_tokens").has(EMAIL)
                    ? backend.data().getAsJsonObject("fcm_tokens").get(EMAIL).getAsString() : null;
        }
    }

    /**
     * Pops every queued started intent of the activity and returns the newest, or null when the
     * queue is empty; called before an action it clears older launches, and called after it yields
     * that action's launch.
     */
    private static Intent lastStarted(Activity activity) {
        Intent last = null;
        for (Intent next = nextStarted(activity); next != null; next = nextStarted(activity)) {
            last = next;
        }
        return last;
    }

    /** Logout with OK; returns the screen opened after the app is finished. */
    private Intent logout(final MainActivity main) {
        // Clears the free-call sign-in and any other earlier launches, so the returned intent
        // comes from logout alone.
        lastStarted(main);
        main.findViewById(R.id.btn_logout).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitFor("logged out", main::isFinishing);
        assertNull(Shared.getUser(main));
        assertNull(Shared.getAdminFreeCallUniqueKey(main));
        // The user's own entry is switched off screen, while k2 is left as seeded.
        assertEquals(Boolean.FALSE, read(ADMIN + "k1/is_onscreen"));
        assertEquals(OTHER, read(ADMIN + "k2"));
        return lastStarted(main);
    }

    @Test
    public void startRegistersTokenWritesPresenceOfOwnKeysAndFollowsBackgroundAndBack() throws Exception {
        ActivityController<MainActivity> controller = startMain();
        MainActivity main = controller.get();

        assertEquals(Shared.getFirebaseToken(main), tokenAtServer());
        // Only k1 is kept as this user's key, since k2's ref_code names someone else.
        assertEquals(Collections.singletonList("k1"), Shared.getAdminFreeCallUniqueKey(main));
        Map<?, ?> own = (Map<?, ?>) read(ADMIN + "k1");
        assertTrue(own.get("last_onscreen") instanceof Long);
        assertTrue(own.get("last_login") instanceof Long);
        // The flag set in startMain has been reset once the screen started.
        assertFalse(Shared.getIsLoginSuccess(main));
        assertEquals(OTHER, read(ADMIN + "k2"));

        // The launch taken from the queue here is the free-call sign-in, carrying the email in
        // regisFreeCall.
        Intent freeCall = nextStarted(main);
        assertEquals(com.zaldelix.handigo_module.sinch.LoginActivity.class.getName(), freeCall.getComponent().getClassName());
        assertEquals(EMAIL, freeCall.getStringExtra("regisFreeCall"));
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        assertEquals(3, tabs.getTabCount());
        assertEquals(main.getString(R.string.main_tab_chat), tabs.getTabAt(0).getText().toString());
        assertEquals(main.getString(R.string.main_tab_bookings), tabs.getTabAt(1).getText().toString());
        assertEquals(main.getString(R.string.main_tab_settings), tabs.getTabAt(2).getText().toString());

        // last_login is written once per log-in only.
        db(ADMIN + "k1/last_login").setValue(null);
        // pause and stop stand for sending the app to the background, after which is_onscreen must
        // turn false.
        controller.pause().stop();
        waitFor("off screen in the background", () -> Boolean.FALSE.equals(read(ADMIN + "k1/is_onscreen")));
        controller.restart().resume();
        waitFor("on screen again", () -> Boolean.TRUE.equals(read(ADMIN + "k1/is_onscreen")));
        // Still null after the resume, so coming back to the foreground rewrote presence but not
        // last_login.
        assertNull(read(ADMIN + "k1/last_login"));
        assertEquals(OTHER, read(ADMIN + "k2"));

        // Logging out of free call returns to the concierge login.
        shadowOf(main).receiveResult(freeCall, Enum.REQUEST_CODE.CODE_FREECALL_LOGOUT.getValue(), null);
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), lastStarted(main).getComponent().getClassName());
    }

    @Test
    public void logoutMarksPresenceOffUnregistersTokenAndOpensLogin() throws Exception {
        ActivityController<MainActivity> controller = startMain();
        MainActivity main = controller.get();
        Intent next = logout(main);
        assertNull(tokenAtServer());
        assertTrue(Shared.getIsLogoutApp(main));
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        // The finished main screen is gone; a later token refresh registers nothing for nobody.
        controller.pause().stop().destroy();
        // A token refresh after the main screen is destroyed; idle then runs any pending work, and
        // still no token appears for the logged-out user.
        Robolectric.setupService(PushInstanceIDListenerService.class).onTokenRefresh();
        idle();
        assertNull(tokenAtServer());
    }

    @Test
    public void failedUnregisterStillLogsOutWithTheErrorToast() throws Exception {
        MainActivity main = startMain().get();
        synchronized (backend) {
            // With no stored token at the server the unregister step fails; logout must still
            // finish, clear the user and open the login screen, and also show the error toast.
            backend.data().getAsJsonObject("fcm_tokens").remove(EMAIL);
        }
        Intent next = logout(main);
        assertEquals(main.getString(R.string.logout_error_message), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void backAsksToExitAndOkClosesTheApp() throws Exception {
        MainActivity main = startMain().get();
        // Back does not finish the screen at once; it opens the exit dialog, and only the dialog's
        // OK button finishes it.
        main.onBackPressed();
        MaterialDialog exit = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.dialog_exit_title), exit.getContentView().getText().toString());
        assertFalse(main.isFinishing());
        exit.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(main.isFinishing());
    }
}
