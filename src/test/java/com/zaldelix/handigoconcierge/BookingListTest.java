/*
 * Drives the bookings tab of MainActivity under Robolectric against the test backend that
 * AppTestBase provides. Each test signs in and finds the NotificationFragment's view and its
 * booking RecyclerView through openBookingsTab, then waits for rows to load. The helpers lay the
 * list out at a fixed 480x800 size so that view holders exist for the requested positions, and
 * they read the shown text from those holders. They look up or change the seeded booking JSON
 * while holding the backend object's lock. The tests cover paging by scroll, a booking's status
 * stepping through the backend, the retry frame, reloading on the update broadcast, and which
 * detail screen a row tap starts.
 */
package com.zaldelix.handigoconcierge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.module.model.BookingAndOrderListHotel;
import com.zaldelix.handigoconcierge.activity.BookOrderTypeDiningActivity;
import com.zaldelix.handigoconcierge.activity.BookOrderTypeSpaActivity;
import com.zaldelix.handigoconcierge.adapter.BookingAndOrderListAdapter;
import com.zaldelix.handigoconcierge.fragment.NotificationFragment;
import com.zaldelix.handigoconcierge.utils.Enum;
import com.zaldelix.handigoconcierge.utils.Shared;

import org.junit.Test;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

/** Bookings tab: NotificationFragment and BookingAndOrderListAdapter in MainActivity. */
public class BookingListTest extends AppTestBase {

    /**
     * Set by openBookingsTab, which every test calls before any helper that reads these fields.
     */
    private MainActivity mMain;
    private View mTab;
    private RecyclerView mList;

    /**
     * Signs in as the admin and creates MainActivity, then keeps the view of the last
     * NotificationFragment among the attached fragments. If none is attached, mTab stays null and
     * the findViewById below throws.
     */
    private void openBookingsTab() throws Exception {
        login("admin@seaside.example", "admin123");
        mMain = Robolectric.setupActivity(MainActivity.class);
        for (Fragment fragment : mMain.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof NotificationFragment) {
                mTab = fragment.getView();
            }
        }
        mList = mTab.findViewById(R.id.recyclerView_booking);
        // The free-call sign-in MainFragment opens at start.
        while (nextStarted(mMain) != null) {
        }
    }

    /**
     * Read fresh on each call, so an adapter set again after a reload is picked up.
     */
    private BookingAndOrderListAdapter adapter() {
        return (BookingAndOrderListAdapter) mList.getAdapter();
    }

    /**
     * Only true when the list is shown, holds exactly count items and its last item is non-null.
     * Items can be null, as the id loop in the first test allows for. count must be at least 1
     * because count - 1 indexes the items.
     */
    private void waitForRows(final int count) {
        waitFor(count + " rows", () -> mList.getVisibility() == View.VISIBLE && adapter().getItemCount() == count
                && adapter().items.get(count - 1) != null);
    }

    /**
     * Scrolls to the position, then forces an explicit measure and layout at 480x800 so a holder
     * is bound for it. If the position isn't laid out, findViewHolderForAdapterPosition gives null
     * and .itemView throws.
     */
    private View row(int position) {
        mList.scrollToPosition(position);
        mList.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        mList.layout(0, 0, 480, 800);
        return mList.findViewHolderForAdapterPosition(position).itemView;
    }

    private String statusText(int position) {
        return ((TextView) row(position).findViewById(R.id.btn_status)).getText().toString();
    }

    /**
     * Linear search of the backend's bookings array by id string. Throws an AssertionError
     * carrying the id when there is no match. Callers that may overlap the app's requests take the
     * backend lock first, as backendStatus does.
     */
    private JsonObject booking(String id) {
        for (JsonElement booking : backend.data().getAsJsonArray("bookings")) {
            if (booking.getAsJsonObject().get("id").getAsString().equals(id)) {
                return booking.getAsJsonObject();
            }
        }
        throw new AssertionError(id);
    }

    private String backendStatus(String id) {
        synchronized (backend) {
            return booking(id).get("status").getAsString();
        }
    }

    @Test
    public void firstPageOfTwentyThenTheRestOnScrollAndCurrencyStored() throws Exception {
        openBookingsTab();
        waitForRows(20);
        // The first row is booking B260501 for room 1205, and loading the list also stored the
        // hotel currency with the symbol ฿.
        assertEquals("B260501", ((TextView) row(0).findViewById(R.id.tv_bill_no)).getText().toString());
        assertEquals("1205", ((TextView) row(0).findViewById(R.id.tv_room_number)).getText().toString());
        assertEquals("฿", Shared.getHotelCurrency(mMain).getSymbol());

        // Lays out the last loaded row before scrolling past it; the scroll is what brings in the
        // next page.
        row(19);
        mList.scrollBy(0, 2000);
        // 29 seeded bookings, 2 expired: page 2 holds the other 7, appended once.
        waitForRows(27);
        // A second scroll past the end must not append page 2 again. There are 27 distinct
        // non-null ids, and booking 1008 is not among them.
        row(26);
        mList.scrollBy(0, 2000);
        idle();
        Set<String> ids = new HashSet<>();
        for (BookingAndOrderListHotel.BookingAndOrder item : adapter().items) {
            if (item != null) {
                ids.add(item.getId());
            }
        }
        assertEquals(27, ids.size());
        assertFalse(ids.contains("1008"));
    }

    @Test
    public void statusButtonStepsOpenToReceiveToCompleteThroughTheBackend() throws Exception {
        openBookingsTab();
        waitForRows(20);
        // The first row is booking 1001, which starts Open.
        assertEquals("Open", statusText(0));

        // Each click moves the booking one step. The test waits for the row's new label, then
        // checks the backend record for the same step.
        row(0).findViewById(R.id.btn_status).performClick();
        waitFor("receive", () -> "Receive".equals(statusText(0)));
        assertEquals("receive", backendStatus("1001"));

        row(0).findViewById(R.id.btn_status).performClick();
        waitFor("complete", () -> "Complete".equals(statusText(0)));
        assertEquals("complete", backendStatus("1001"));
        // Runs the main looper for one simulated second before checking that the latest dialog is
        // no longer showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse("loading dialog closed", ShadowDialog.getLatestDialog().isShowing());

        // A click on a completed booking opens no new loading dialog and leaves the label at
        // Complete.
        row(0).findViewById(R.id.btn_status).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Complete", statusText(0));

        // Load more before the update broadcast that follows the completion.
        row(19);
        mList.scrollBy(0, 2000);
        waitForRows(27);
    }

    @Test
    public void failedFirstLoadShowsRetryFrameAndRetryLoadsAgain() throws Exception {
        // Removing the bookings array under the lock makes the first load fail. The removed
        // element is kept so it can be put back.
        JsonElement bookings;
        synchronized (backend) {
            bookings = backend.data().remove("bookings");
        }
        openBookingsTab();
        final View retry = mTab.findViewById(R.id.frame_retry);
        waitFor("retry frame", () -> retry.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, mList.getVisibility());

        synchronized (backend) {
            backend.data().add("bookings", bookings);
        }
        // The retry click hides the frame at once, before the new load has finished; the first
        // page of 20 rows follows.
        mTab.findViewById(R.id.btn_retry).performClick();
        assertEquals(View.GONE, retry.getVisibility());
        waitForRows(20);
    }

    @Test
    public void updateBroadcastReloadsFromPageOne() throws Exception {
        openBookingsTab();
        waitForRows(20);
        assertEquals("Open", statusText(1));
        // The change to 1002 is made in the backend only, so the row shows it only after the
        // broadcast. The reload starts again from page one, giving 20 rows rather than 27.
        synchronized (backend) {
            booking("1002").addProperty("status", "receive");
        }
        LocalBroadcastManager.getInstance(mMain).sendBroadcast(new Intent(Enum.ACTION.UPDATE_BOOKING_ORDER.getValue()));
        waitFor("reloaded row", () -> adapter().getItemCount() == 20 && "Receive".equals(statusText(1)));
    }

    /**
     * Taps the row, takes the next started intent, and checks the target activity and three
     * Parceler-wrapped extras: the id, the content type and the room number.
     */
    private void assertOpens(int position, Class<?> screen, String id, String type, String room) {
        row(position).performClick();
        Intent intent = nextStarted(mMain);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(id, Parcels.unwrap(intent.getParcelableExtra("booking_order")));
        assertEquals(type, Parcels.unwrap(intent.getParcelableExtra("booking_order_type")));
        assertEquals(room, Parcels.unwrap(intent.getParcelableExtra("room_no")));
    }

    @Test
    public void tappingARowOpensTheDetailScreenOfItsContentType() throws Exception {
        openBookingsTab();
        waitForRows(20);
        assertOpens(0, BookOrderTypeDiningActivity.class, "1001", "dining", "1205");
        assertOpens(4, BookOrderTypeSpaActivity.class, "1005", "spa", "1508");
        // Only the two taps started screens, and no other intent is pending.
        assertNull(nextStarted(mMain));
    }
}
