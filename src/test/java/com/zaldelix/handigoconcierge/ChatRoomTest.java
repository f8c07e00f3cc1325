/*
 * Exercises ChatActivity on room_1205 by playing the guest side through direct database writes.
 * prepareRoom writes the status after sign-in, guestSays adds a text message, and openRoom starts
 * the screen with the extras the chat list passes. Assertions read back the chat and status nodes,
 * the push requests the backend recorded, and the bound rows of the message RecyclerView, which
 * rowView lays out at 480x1600 before each look-up. The tests cover marking guest messages read,
 * sending replies, refused sends, the translation toggles and auto-translate, an older fragment
 * hosted by a subclass, and the screen closing when the room goes offline.
 */
package com.zaldelix.handigoconcierge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.module.model.HotelAdminUser;
import com.zaldelix.handigoconcierge.fragment.ChatFragmentOldVersion;
import com.zaldelix.handigoconcierge.utils.Shared;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** Chat room: ChatActivity opened as the chat list opens it, the guest app played through the database. */
public class ChatRoomTest extends AppTestBase {

    /**
     * The room's key under chat_list, also expected as the push ref_code.
     */
    private static final String KEY = "room_1205";

    private String mRoom;
    private ChatActivity mActivity;

    /**
     * guestChatting sets is_user_chatting. The tests show it decides whether a reply is stored as
     * read and whether the guest's unread count rises. unread_admin_count starts at 1 and is
     * expected to drop to 0 once the screen reads the guest message.
     */
    private void prepareRoom(boolean guestChatting) throws Exception {
        HotelAdminUser user = login("dining@seaside.example", "dining123");
        mRoom = "hotel_id:" + user.getHotelAppKey() + "/chat_list/" + KEY;
        Map<String, Object> status = new HashMap<>();
        status.put("room_no", "1205");
        status.put("is_offline", false);
        status.put("is_admin_chatting", false);
        status.put("is_user_chatting", guestChatting);
        status.put("unread_admin_count", 1);
        status.put("unread_user_count", 0);
        status.put("latest_chat", "");
        status.put("update_date", 1L);
        db(mRoom + "/status").setValue(status);
    }

    private void openRoom() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("key", KEY).putExtra("room_no", "1205").putExtra("UNREAD_COUNT", 1);
        mActivity = open(ChatActivity.class, intent);
    }

    /** The guest app writes a message; returns its key. */
    private String guestSays(String text) {
        Map<String, Object> chat = new HashMap<>();
        chat.put("chat", text);
        chat.put("is_admin", false);
        chat.put("is_read", false);
        chat.put("type", "text");
        chat.put("create_date", System.currentTimeMillis());
        String key = db(mRoom + "/chat").push().getKey();
        db(mRoom + "/chat/" + key).setValue(chat);
        idle();
        return key;
    }

    private void send(String text) {
        ((EditText) mActivity.findViewById(R.id.edit_text_message)).setText(text);
        mActivity.findViewById(R.id.btn_send_message).performClick();
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> messages() {
        Map<String, Object> chat = (Map<String, Object>) read(mRoom + "/chat");
        List<Map<String, Object>> list = new ArrayList<>();
        if (chat != null) {
            for (Object message : new TreeMap<>(chat).values()) {
                list.add((Map<String, Object>) message);
            }
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> status() {
        return (Map<String, Object>) read(mRoom + "/status");
    }

    /**
     * Lays the list out before each look-up so newly added messages have bound holders; an unbound
     * position makes itemView throw.
     */
    private View rowView(int position, int id) {
        RecyclerView list = mActivity.findViewById(R.id.recycler_view_chat);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private String shown(int position, int id) {
        return ((TextView) rowView(position, id)).getText().toString();
    }

    @Test
    public void guestMessagesAreReadAndTheReplyGoesToDatabaseAndGuest() throws Exception {
        prepareRoom(false);
        final String first = guestSays("I need towels");
        openRoom();
        // Opening the screen marks the earlier guest message read, zeroes the admin unread count
        // and sets is_admin_chatting.
        waitFor("first guest message read", () -> Boolean.TRUE.equals(read(mRoom + "/chat/" + first + "/is_read")));
        assertEquals(0L, status().get("unread_admin_count"));
        assertEquals(true, status().get("is_admin_chatting"));
        assertEquals("I need towels", shown(0, R.id.tv_recipient_message));

        long before = System.currentTimeMillis();
        // Surrounding spaces are trimmed before the text is stored and pushed. Once the push is
        // recorded, the reply sorts second by key.
        send("  On the way  ");
        waitFor("push request", () -> pushes().size() == 1);
        Map<String, Object> reply = messages().get(1);
        assertEquals("On the way", reply.get("chat"));
        assertEquals(true, reply.get("is_admin"));
        assertEquals(false, reply.get("is_read"));
        assertEquals("text", reply.get("type"));
        assertTrue((Long) reply.get("create_date") >= before);
        Map<String, Object> status = status();
        assertEquals("On the way", status.get("latest_chat"));
        // The guest is not chatting here, so the reply stays unread and the guest's count goes
        // from 0 to 1.
        assertEquals(1L, status.get("unread_user_count"));
        assertTrue((Long) status.get("update_date") >= before);
        JsonObject push = pushes().get(0).getAsJsonObject();
        assertEquals("On the way", push.get("message").getAsString());
        // The push title is the hotel's name, and the room key is the only target checked.
        assertEquals("Seaside Hotel", push.get("title").getAsString());
        assertEquals("chat", push.getAsJsonObject("data_ref").get("content_type").getAsString());
        assertEquals(KEY, push.getAsJsonArray("ref_code").get(0).getAsString());
        assertEquals("", ((EditText) mActivity.findViewById(R.id.edit_text_message)).getText().toString());
        assertEquals("On the way", shown(1, R.id.tv_sender_message));

        // A guest message after the admin's is judged by itself, not by the admin message before it.
        final String second = guestSays("Thanks");
        waitFor("second guest message read", () -> Boolean.TRUE.equals(read(mRoom + "/chat/" + second + "/is_read")));
        assertEquals("Thanks", shown(2, R.id.tv_recipient_message));

        // A guest's web address shows its link preview, and a tap on the preview opens the address.
        final String link = System.getProperty("handigo.api.url") + "menu";
        final String third = guestSays(link);
        waitFor("link message read", () -> Boolean.TRUE.equals(read(mRoom + "/chat/" + third + "/is_read")));
        rowView(3, R.id.rich_link_recipient_url).performClick();
        Intent view = nextStarted(mActivity);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(link, view.getDataString());

        // Closing the screen stops its following of the messages.
        closeScreen();
        // No listeners remain on the chat node after close.
        assertEquals(0, listeners(mRoom + "/chat"));
    }

    @Test
    public void blankTextAndNoNetworkSendNothing() throws Exception {
        prepareRoom(false);
        openRoom();
        // Text made only of spaces counts as empty and brings the enter-message toast.
        send("   ");
        assertEquals(mActivity.getString(R.string.chat_enter_ms), ShadowToast.getTextOfLatestToast());

        ConnectivityManager connectivity = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the send is refused with the check-internet toast. After idling,
        // nothing has been stored or pushed.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        send("Hello");
        assertEquals(mActivity.getString(R.string.label_check_internet), ShadowToast.getTextOfLatestToast());
        idle();
        assertNull(read(mRoom + "/chat"));
        assertEquals(0, pushes().size());
    }

    @Test
    public void translationsOfGuestMessagesAndAutoTranslatedReplies() throws Exception {
        prepareRoom(true);
        // The app language is set to th with auto-translate on. As the assertions show, the
        // backend's translation is the text prefixed by the language code in brackets.
        Shared.commitAppLanguage(RuntimeEnvironment.getApplication(), "th");
        Shared.commitIsAutoTranslate(RuntimeEnvironment.getApplication(), true);
        guestSays("Good morning");
        openRoom();
        final String seeTranslation = mActivity.getString(R.string.chat_msg_translation);
        final String seeOriginal = mActivity.getString(R.string.chat_msg_original);

        // The translation label on a guest row alternates between its two strings. Each tap swaps
        // the shown text between the original and the translation.
        assertEquals(seeTranslation, shown(0, R.id.tv_recipient_translation));
        rowView(0, R.id.tv_recipient_translation).performClick();
        waitFor("guest message translated", () -> "[th] Good morning".equals(shown(0, R.id.tv_recipient_message)));
        assertEquals(seeOriginal, shown(0, R.id.tv_recipient_translation));
        rowView(0, R.id.tv_recipient_translation).performClick();
        assertEquals("Good morning", shown(0, R.id.tv_recipient_message));
        assertEquals(seeTranslation, shown(0, R.id.tv_recipient_translation));

        // Auto-translate sends the translation to the app language and keeps the typed text; the
        // guest is in the chat, so the reply is read at once and the guest's unread count stays.
        send("Hello");
        waitFor("translated reply", () -> messages().size() == 2);
        Map<String, Object> reply = messages().get(1);
        assertEquals("[th] Hello", reply.get("chat"));
        assertEquals("Hello", reply.get("chat_original"));
        // The guest is chatting, so the reply is stored as read and the guest's unread count stays
        // at 0.
        assertEquals(true, reply.get("is_read"));
        waitFor("status", () -> "[th] Hello".equals(status().get("latest_chat")));
        assertEquals(0L, status().get("unread_user_count"));

        // A sent row starts on the translation, with its label offering the original.
        assertEquals(seeOriginal, shown(1, R.id.tv_sender_translation));
        rowView(1, R.id.tv_sender_translation).performClick();
        waitFor("original shown", () -> "Hello".equals(shown(1, R.id.tv_sender_message)));
        assertEquals(seeTranslation, shown(1, R.id.tv_sender_translation));
        rowView(1, R.id.tv_sender_translation).performClick();
        assertEquals("[th] Hello", shown(1, R.id.tv_sender_message));
        assertEquals(seeOriginal, shown(1, R.id.tv_sender_translation));

        // While the original of a reply is looked up, the tapped row is rebound to the other
        // reply (as a scroll does): the late original doesn't replace that reply's text.
        send("Bye");
        waitFor("second reply", () -> messages().size() == 3);
        // Called only to lay out the list so that position 2 has a holder.
        rowView(2, R.id.tv_sender_translation);
        RecyclerView list = mActivity.findViewById(R.id.recycler_view_chat);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(2);
        holder.itemView.findViewById(R.id.tv_sender_translation).performClick();
        // The holder is rebound to reply 1 while the original of reply 2 is still being looked up.
        list.getAdapter().bindViewHolder(holder, 1);
        idle();
        // After idling, the holder still shows reply 1's translated text rather than the late
        // original of the other reply.
        assertEquals("[th] Hello", ((TextView) holder.itemView.findViewById(R.id.tv_sender_message)).getText().toString());
    }

    /** The older chat screen on the same room; no screen of the app hosts it. */
    public static class OldChatActivity extends ChatActivity {
        /**
         * Only the hosted fragment changes; the extras and every other part of ChatActivity stay
         * as they are.
         */
        @Override
        protected Fragment createFragment() {
            return new ChatFragmentOldVersion();
        }
    }

    @Test
    public void olderChatScreenListsMessagesAndKeepsTextWhenTranslationFails() throws Exception {
        prepareRoom(false);
        final String first = guestSays("I need towels");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OldChatActivity.class)
                .putExtra("key", KEY).putExtra("room_no", "1205").putExtra("UNREAD_COUNT", 1);
        mActivity = open(OldChatActivity.class, intent);
        waitFor("guest message read", () -> Boolean.TRUE.equals(read(mRoom + "/chat/" + first + "/is_read")));
        assertEquals("I need towels", shown(0, R.id.tv_recipient_message));

        // The language is found but the translation fails: the typed text comes back to the box.
        Shared.commitIsAutoTranslate(RuntimeEnvironment.getApplication(), true);
        final EditText box = mActivity.findViewById(R.id.edit_text_message);
        send("Hello");
        idle();
        // Sleeps until something is queued on the main looper, taken as the language lookup's
        // answer. Then it stops the backend so the translation request that follows fails.
        while (shadowOf(Looper.getMainLooper()).isIdle()) {
            Thread.sleep(5);
        }
        backend.stop();
        waitFor("text back after translation", () -> "Hello".equals(box.getText().toString()));
        // The language lookup itself fails.
        send("Hi");
        // The box empties at once on send; the text comes back only after the lookup fails.
        assertEquals("", box.getText().toString());
        waitFor("text back after language", () -> "Hi".equals(box.getText().toString()));
        // Neither attempt stored a message, so only the guest's first message remains.
        assertEquals(1, messages().size());
    }

    @Test
    public void roomGoingOfflineClosesTheScreen() throws Exception {
        prepareRoom(false);
        openRoom();
        assertFalse(mActivity.isFinishing());
        // Only the is_offline child changes, and that alone makes the screen show the toast and
        // finish.
        db(mRoom + "/status/is_offline").setValue(true);
        idle();
        assertEquals(" This room is offline, cannot type message.", ShadowToast.getTextOfLatestToast());
        assertTrue(mActivity.isFinishing());
    }
}
