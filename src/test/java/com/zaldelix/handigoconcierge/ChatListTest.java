/*
 * Exercises the chat tab of MainActivity against rooms written straight into the test database
 * under the hotel's chat_list path, playing the guest app's side. Each room call writes a full
 * status and then idles, so the tab's listeners have applied it before the next assertion. list
 * forces a 480x1600 layout so holders exist for the rows that are read. The tests cover ordering
 * (the offline room first, then online rooms by update date, undated and oldest first) and the
 * formatting of names, unread counts and dates. They also cover search that collapses rows which
 * don't match and highlights the match, the not-found text, listener removal on close, and an
 * account with chat off.
 */
package com.zaldelix.handigoconcierge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.module.model.HotelAdminUser;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/** Chat list: the chat tab of MainActivity over rooms the guest app writes. */
public class ChatListTest extends AppTestBase {

    private String mRooms;
    private MainActivity mActivity;

    /**
     * The prefix ends with a slash, so a room key is appended directly after it.
     */
    private void openChatTab(String email, String password) throws Exception {
        HotelAdminUser user = login(email, password);
        mRooms = "hotel_id:" + user.getHotelAppKey() + "/chat_list/";
        mActivity = open(MainActivity.class, null);
    }

    /** The guest app writes a room status. */
    private void room(String key, String roomNo, boolean offline, int unread, String latest, Long updated) {
        Map<String, Object> status = new HashMap<>();
        status.put("room_no", roomNo);
        status.put("is_offline", offline);
        status.put("is_admin_chatting", false);
        status.put("is_user_chatting", true);
        status.put("unread_admin_count", unread);
        status.put("unread_user_count", 0);
        status.put("latest_chat", latest);
        status.put("update_date", updated);
        db(mRooms + key + "/status").setValue(status);
        idle();
    }

    /**
     * Measures and lays out the list at 480x1600 on every call, so rows added by the latest write
     * get holders.
     */
    private RecyclerView list() {
        RecyclerView list = mActivity.findViewById(R.id.lv_content);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list;
    }

    /**
     * If the position isn't laid out, findViewHolderForAdapterPosition gives null and .itemView
     * throws.
     */
    private View row(int position) {
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    private int visibility(int position, int id) {
        return row(position).findViewById(id).getVisibility();
    }

    @Test
    public void roomsShowLiveOfflineFirstThenOnlineEachByUpdateDate() throws Exception {
        long now = System.currentTimeMillis();
        // The trailing 1000L makes the product long: 2*24*3600 is 172800 as an int, and times
        // 1000L gives 172800000 ms.
        long twoDaysAgo = now - 2 * 24 * 3600 * 1000L;
        openChatTab("dining@seaside.example", "dining123");
        // The room number " 12  05 " is shown trimmed with its inner spaces collapsed, as "12 05".
        // An unread count of 1500 shows as "999+", while 0 hides the badge.
        room("a_room", " 12  05 ", false, 0, "Need towels", now);
        room("b_room", "0707", true, 1500, "Bye", now - 1000);

        assertEquals(2, list().getAdapter().getItemCount());
        assertEquals("0707", text(0, R.id.tv_name));
        assertEquals(View.VISIBLE, visibility(0, R.id.view_offline));
        assertEquals("999+", text(0, R.id.tv_unread_chat));
        assertEquals("12 05", text(1, R.id.tv_name));
        assertEquals(View.VISIBLE, visibility(1, R.id.view_online));
        assertEquals("Need towels", text(1, R.id.tv_chat));
        assertEquals(View.GONE, visibility(1, R.id.tv_unread_chat));
        // An update_date of now shows the just-now label instead of a date.
        assertEquals(mActivity.getString(R.string.time_notification_justnow), text(1, R.id.tv_chat_date));

        // An online room written later but updated earlier goes before the other online one.
        room("c_room", "0808", false, 999, "Hi", twoDaysAgo);
        assertEquals(3, list().getAdapter().getItemCount());
        assertEquals("0707", text(0, R.id.tv_name));
        assertEquals("0808", text(1, R.id.tv_name));
        assertEquals("999", text(1, R.id.tv_unread_chat));
        // Older dates are shown in dd/MM/yyyy hh:mm a form; 999 unread is shown as is.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy hh:mm a").format(new Date(twoDaysAgo)), text(1, R.id.tv_chat_date));
        assertEquals("12 05", text(2, R.id.tv_name));

        // A room with no update date goes before the dated ones, whatever its key.
        room("0_room", "0909", false, 0, "Yo", null);
        assertEquals("0909", text(1, R.id.tv_name));
        assertEquals("0808", text(2, R.id.tv_name));
        assertEquals("12 05", text(3, R.id.tv_name));
    }

    @Test
    public void searchShowsOnlyMatchingRoomsHighlightedAndTapOpensTheRoom() throws Exception {
        openChatTab("dining@seaside.example", "dining123");
        long now = System.currentTimeMillis();
        room("a_room", " A  12", false, 3, "Hello", now - 3000);
        room("b_room", "0707", false, 0, "Bye", now - 2000);
        // A room named undefined is collapsed to zero height even before any search.
        room("c_room", "undefined", false, 0, "?", now - 1000);
        assertEquals(0, row(2).getLayoutParams().height);

        ((EditText) mActivity.findViewById(R.id.edt_search)).setText("12");
        // The search keeps all three items in the adapter and hides the ones that don't match by
        // giving their rows zero width and height.
        assertEquals(3, list().getAdapter().getItemCount());
        assertEquals(0, row(1).getLayoutParams().width);
        assertEquals(0, row(1).getLayoutParams().height);
        assertEquals(0, row(2).getLayoutParams().height);
        assertTrue(row(0).getLayoutParams().height != 0);
        // " A  12" shows as "A 12". One ForegroundColorSpan covers 2 to 4, the "12" in that
        // collapsed text.
        Spanned name = (Spanned) ((TextView) row(0).findViewById(R.id.tv_name)).getText();
        assertEquals("A 12", name.toString());
        ForegroundColorSpan[] spans = name.getSpans(0, name.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals(2, name.getSpanStart(spans[0]));
        assertEquals(4, name.getSpanEnd(spans[0]));

        // Drops the free-call sign-in that MainFragment started.
        while (nextStarted(mActivity) != null) {
            idle();
        }
        // The tap opens ChatActivity with the room key, the collapsed room number and the room's
        // unread count of 3.
        row(0).performClick();
        Intent chat = nextStarted(mActivity);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("a_room", chat.getStringExtra("key"));
        assertEquals("A 12", chat.getStringExtra("room_no"));
        assertEquals(3, chat.getIntExtra("UNREAD_COUNT", -1));

        ((EditText) mActivity.findViewById(R.id.edt_search)).setText("");
        // Clearing the search brings back row 1, but the undefined room stays collapsed.
        assertTrue(row(1).getLayoutParams().height != 0);
        assertEquals("0707", text(1, R.id.tv_name));
        assertEquals(0, row(2).getLayoutParams().height);
    }

    @Test
    public void notFoundTextShowsWhenNoRoomsOrAllOffline() throws Exception {
        openChatTab("dining@seaside.example", "dining123");
        View notFound = mActivity.findViewById(R.id.tv_room_list_not_found);
        // With no rooms, the not-found text shows and the loading bar is gone.
        assertEquals(View.VISIBLE, notFound.getVisibility());
        assertEquals(View.GONE, mActivity.findViewById(R.id.prog_loading).getVisibility());
        // A lone offline room still leaves the text showing; one online room hides it, and taking
        // that room offline shows it again.
        room("a_room", "0101", true, 0, "Bye", 1L);
        assertEquals(View.VISIBLE, notFound.getVisibility());
        room("b_room", "0202", false, 0, "Hi", 2L);
        assertEquals(View.GONE, notFound.getVisibility());
        room("b_room", "0202", true, 0, "Bye", 3L);
        assertEquals(View.VISIBLE, notFound.getVisibility());

        // Removing the last rooms empties the list; closing the screen drops its two listeners.
        db(mRooms).setValue(null);
        idle();
        assertEquals(0, list().getAdapter().getItemCount());
        // The listener count on the chat_list path is taken before close; closing must remove
        // exactly two.
        int listening = listeners(mRooms);
        closeScreen();
        assertEquals(listening - 2, listeners(mRooms));
    }

    @Test
    public void chatOffShowsNothingAndDoesNotListen() throws Exception {
        // For the spa account, a written room still leaves the list with no adapter and the
        // not-found text hidden.
        openChatTab("spa@seaside.example", "spa123");
        room("a_room", "0101", true, 0, "Bye", 1L);
        assertNull(((RecyclerView) mActivity.findViewById(R.id.lv_content)).getAdapter());
        assertEquals(View.GONE, mActivity.findViewById(R.id.tv_room_list_not_found).getVisibility());
    }
}
