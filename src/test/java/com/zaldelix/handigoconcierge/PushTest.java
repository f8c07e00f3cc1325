/*
 * Feeds push payloads straight to PushFCMListenerService and checks what the app posts: each
 * notification's title and text, the lock-screen activity started with it, and the type string its
 * tap hands to ManageNotification. ManageNotification is then run with such taps to check routing:
 * into a chat or booking detail while MainActivity lives, to a new MainActivity after it is
 * destroyed, and nowhere once the splash screen runs. Other tests cover token refresh through the
 * running main screen, silence with no user, with notifications off or after logout, silence for
 * the open chat, and Sinch call pushes filtered by ref code.
 */
package com.zaldelix.handigoconcierge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.zaldelix.handigo_module.sinch.SinchService;
import com.zaldelix.handigoconcierge.activity.BookOrderTypeDiningActivity;
import com.zaldelix.handigoconcierge.listener.ManageNotification;
import com.zaldelix.handigoconcierge.listener.PushFCMListenerService;
import com.zaldelix.handigoconcierge.listener.PushInstanceIDListenerService;
import com.zaldelix.handigoconcierge.utils.Shared;
import com.zaldelix.handigoconcierge.utils.ShowNotificationOnLockScreen;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Push messages, notification tap, token refresh. */
public class PushTest extends AppTestBase {

    /**
     * The logged-in user, and the key of its token in the backend's fcm_tokens.
     */
    private static final String EMAIL = "admin@seaside.example";
    /**
     * Extra key holding the type string of a notification tap.
     */
    private static final String TYPE = "content_type_notification";

    private Application app;

    @Before
    public void keepApplication() {
        // Robolectric sets up a new application for each test, so it is fetched again before each
        // one.
        app = RuntimeEnvironment.getApplication();
    }

    /** The messaging host hands a push with this data to the app. */
    private static void receive(Map<String, String> data) {
        // onMessageReceived is called directly with a message built from the data map; idle then
        // runs the work it queued.
        Robolectric.setupService(PushFCMListenerService.class).onMessageReceived(new RemoteMessage(data));
        idle();
    }

    /**
     * data_ref carries the fields as one JSON string, and message is always the title plus "
     * message", the form single checks; chat("key-7") gives the title "Room key-7".
     */
    private static Map<String, String> push(String type, String refCode, String groupId, String id, String title) throws Exception {
        Map<String, String> data = new HashMap<>();
        data.put("data_ref", new JSONObject().put("content_type", type).put("ref_code", refCode)
                .put("group_id", groupId).put("id", id).toString());
        data.put("title", title);
        data.put("message", title + " message");
        return data;
    }

    private static Map<String, String> chat(String refCode) throws Exception {
        return push("chat", refCode, "0", "0", "Room " + refCode);
    }

    /** The notifications posted since the last call (they are then removed). */
    private List<Notification> posted() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A new list is taken before cancelAll, so the returned notifications remain after the
        // manager is cleared.
        List<Notification> all = new ArrayList<>(shadowOf(manager).getAllNotifications());
        manager.cancelAll();
        return all;
    }

    /** The one notification posted, with its title and text, and the type its tap hands to ManageNotification. */
    private String single(String title) {
        List<Notification> all = posted();
        assertEquals(1, all.size());
        Notification notification = all.get(0);
        assertEquals(title, notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(title + " message", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The intent wrapped in the notification's PendingIntent, that is, what a tap would start.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ManageNotification.class.getName(), tap.getComponent().getClassName());
        // Each post also starts ShowNotificationOnLockScreen; this takes one start off the queue.
        assertEquals(ShowNotificationOnLockScreen.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        return tap.getStringExtra(TYPE);
    }

    private String tokenAtServer() {
        synchronized (backend) {
            return backend.data().getAsJsonObject("fcm_tokens").has(EMAIL)
                    ? backend.data().getAsJsonObject("fcm_tokens").get(EMAIL).getAsString() : null;
        }
    }

    @Test
    public void chatAndBookingPushesPostNotificationsThatOpenManageNotification() throws Exception {
        login(EMAIL, "admin123");
        receive(chat("key-7"));
        // A chat type reads "chat=", the ref code, "=", then the title; the booking with group_id
        // "2" and id 1029 yields "booking=1029=New booking=spa".
        assertEquals("chat=key-7=Room key-7", single("Room key-7"));
        receive(push("booking", "x", "2", "1029", "New booking"));
        assertEquals("booking=1029=New booking=spa", single("New booking"));
    }

    @Test
    public void tapIsHandedToTheRunningMainScreenOrStartsIt() throws Exception {
        login(EMAIL, "admin123");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Empties the queue of activities the main screen started, so the next start read comes
        // from the tap.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the free-call sign-in and anything else the main screen opened
        }
        Intent tap = new Intent(app, ManageNotification.class).putExtra(TYPE, "chat=key-7=0707");
        // ManageNotification is already finishing when setup returns; the intent it forwards is
        // read after idle.
        assertTrue(Robolectric.buildActivity(ManageNotification.class, tap).setup().get().isFinishing());
        idle();
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The tap type "chat=key-7=0707" becomes the extras key and room_no.
        assertEquals("key-7", chat.getStringExtra("key"));
        assertEquals("0707", chat.getStringExtra("room_no"));

        // A booking with group_id "1", id 1001 and title 1205: its tap opens the dining detail,
        // with the id as booking_order and the title as room_no.
        receive(push("booking", "x", "1", "1001", "1205"));
        Intent bookingTap = new Intent(app, ManageNotification.class).putExtra(TYPE, single("1205"));
        Robolectric.buildActivity(ManageNotification.class, bookingTap).setup();
        idle();
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(BookOrderTypeDiningActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1001", Parcels.unwrap(detail.getParcelableExtra("booking_order")));
        assertEquals("dining", Parcels.unwrap(detail.getParcelableExtra("booking_order_type")));
        assertEquals("1205", Parcels.unwrap(detail.getParcelableExtra("room_no")));

        // With the main screen destroyed, the same tap starts MainActivity and passes the type
        // string on unchanged.
        main.pause().stop().destroy();
        Robolectric.buildActivity(ManageNotification.class, tap).setup();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("chat=key-7=0707", started.getStringExtra(TYPE));

        // never over the splash screen
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        Robolectric.buildActivity(ManageNotification.class, tap).setup();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void refreshedTokenIsStoredAndSentByTheRunningMainScreen() throws Exception {
        login(EMAIL, "admin123");
        Robolectric.setupActivity(MainActivity.class);
        waitFor("token registered", () -> tokenAtServer() != null);
        // Both copies of the token are made wrong, at the server and in Shared as "stale", so the
        // refresh must replace each of them.
        synchronized (backend) {
            backend.data().getAsJsonObject("fcm_tokens").remove(EMAIL);
        }
        Shared.commitFirebaseToken(app, "stale");

        Robolectric.setupService(PushInstanceIDListenerService.class).onTokenRefresh();
        // The instance ID token that the refresh should have stored and sent.
        final String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, Shared.getFirebaseToken(app));
        waitFor("new token at the server", () -> token.equals(tokenAtServer()));
    }

    @Test
    public void nothingIsPostedWithoutUserWhenLoggedOutOrWithNotificationsOff() throws Exception {
        // Three pushes, one per blocked case: no user yet, notifications switched off, then logout
        // flagged.
        receive(chat("key-7"));
        login(EMAIL, "admin123");
        Shared.commitIsOpenNotification(app, false);
        receive(chat("key-7"));
        Shared.commitIsOpenNotification(app, true);
        Shared.commitIsLogoutApp(app, true);
        receive(chat("key-7"));
        assertTrue(posted().isEmpty());
        // Nothing reached the lock screen either.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void noChatNotificationForTheChatThatIsOpen() throws Exception {
        login(EMAIL, "admin123");
        Intent open = new Intent(app, ChatActivity.class).putExtra("key", "key-7").putExtra("room_no", "0707");
        // Opens the chat for key-7 as if the user were reading it.
        Robolectric.buildActivity(ChatActivity.class, open).setup();
        idle();
        receive(chat("key-7"));
        assertTrue(posted().isEmpty());
        // A chat with another key is still posted.
        receive(chat("key-8"));
        assertEquals("chat=key-8=Room key-8", single("Room key-8"));
    }

    private static Map<String, String> sinchCall(String refCode) throws Exception {
        // The ref code is URL-encoded inside public_headers, which is itself a JSON string nested
        // under "sinch"; for example "@" becomes "%40".
        String headers = new JSONObject().put("sinch_call_refcode", URLEncoder.encode(refCode, "UTF-8"))
                .put("title", "Incoming call").put("message", "Incoming call message").toString();
        return Collections.singletonMap("sinch", new JSONObject().put("public_headers", headers).toString());
    }

    @Test
    public void sinchCallPushForThisUserBecomesAFreeCallNotification() throws Exception {
        login(EMAIL, "admin123");
        // Binding SinchService from the app connects to the binder of a set-up service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SinchService.class),
                Robolectric.setupService(SinchService.class).onBind(null));
        receive(sinchCall("spa@seaside.example"));
        // A call for another ref code posts nothing.
        assertTrue(posted().isEmpty());
        receive(sinchCall(EMAIL));
        // A call for this user yields a notification whose tap type is "free_call".
        assertEquals("free_call", single("Incoming call"));
    }
}
