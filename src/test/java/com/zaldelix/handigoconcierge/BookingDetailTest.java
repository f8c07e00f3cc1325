/*
 * Opens the two booking detail screens with the extras the bookings list sends, waits for their
 * data to arrive from the backend, and checks the rendered text and visibility of their views. The
 * first open in a test logs in and stores the hotel currency, and later opens reuse them. Item
 * rows are measured and laid out by hand so that view holders exist, and cover pages are found
 * among the child fragments of the screen's fragment.
 */
package com.zaldelix.handigoconcierge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.module.model.HotelCurrency;
import com.zaldelix.handigoconcierge.activity.BookOrderTypeDiningActivity;
import com.zaldelix.handigoconcierge.activity.BookOrderTypeSpaActivity;
import com.zaldelix.handigoconcierge.fragment.ImageGalleryFullScreenFragment;
import com.zaldelix.handigoconcierge.utils.Shared;

import org.junit.Test;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Dining/item/souvenir detail and spa/service/activity detail, opened as the bookings tab opens them. */
public class BookingDetailTest extends AppTestBase {

    private Activity mScreen;

    /** Starts the screen with the extras NotificationFragment puts in, the currency stored as the bookings tab stores it. */
    private void open(Class<? extends Activity> screen, String id, String type, String room) throws Exception {
        // The stored user outlives a single open, so a test that opens several screens logs in and
        // stores the currency only once.
        if (Shared.getUser(RuntimeEnvironment.getApplication()) == null) {
            login("admin@seaside.example", "admin123");
            Shared.commitHotelCurrency(RuntimeEnvironment.getApplication(),
                    new Gson().fromJson(backend.data().get("currency"), HotelCurrency.class));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        // Each extra is wrapped with Parcels, in the form the screens expect.
        intent.putExtra("booking_order", Parcels.wrap(id));
        intent.putExtra("booking_order_type", Parcels.wrap(type));
        intent.putExtra("room_no", Parcels.wrap(room));
        mScreen = Robolectric.buildActivity(screen, intent).setup().get();
        // The loading indicator turning GONE marks the end of the fetch, whether or not any data
        // came back.
        waitFor("detail of " + id, () -> mScreen.findViewById(R.id.progress_data).getVisibility() == View.GONE);
        assertEquals(room, text(R.id.tv_room_no));
    }

    private String text(int id) {
        return ((TextView) mScreen.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return mScreen.findViewById(id).getVisibility();
    }

    private View itemRow(int position) {
        RecyclerView items = mScreen.findViewById(R.id.recyclerView);
        // Without a measure and layout pass the RecyclerView creates no view holders, and
        // findViewHolderForAdapterPosition returns null; only rows that fit in the 480×800 area
        // are found.
        items.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        items.layout(0, 0, 480, 800);
        return items.findViewHolderForAdapterPosition(position).itemView;
    }

    private String itemText(int position, int id) {
        return ((TextView) itemRow(position).findViewById(id)).getText().toString();
    }

    @Test
    public void diningBillListsItemsWithServiceChargeVatAndTotalAndTranslatesAnItem() throws Exception {
        open(BookOrderTypeDiningActivity.class, "1001", "dining", "1205");
        assertEquals("Order B260501", text(R.id.tv_title_toolbar));
        assertEquals(2, ((RecyclerView) mScreen.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals("Tom Yum Soup", itemText(1, R.id.tv_item_title));
        assertEquals("x2", itemText(1, R.id.tv_item_quantity));
        assertEquals("600.00", itemText(1, R.id.tv_item_price));
        // Two rows but three items: the row quantities 1 and 2 add up to 3.
        assertEquals("3", text(R.id.tv_items));
        assertEquals("1,000.00", text(R.id.tv_sub_total));
        assertEquals("100.00", text(R.id.tv_total_service_charge));
        assertEquals("77.00", text(R.id.tv_vat));
        // The totals agree with a 10% service charge on the subtotal and 7% VAT on subtotal plus
        // charge: 1,000 + 100 = 1,100, plus 77 gives 1,177.
        assertEquals("฿1,177.00", text(R.id.tv_price));

        // The first tap fetches a translation over the network, so the test waits for it. The
        // second tap restores the original text with no wait.
        itemRow(0).findViewById(R.id.tv_item_translate).performClick();
        waitFor("translation", () -> "[en] Pad Thai".equals(itemText(0, R.id.tv_item_title)));
        assertEquals("See original", itemText(0, R.id.tv_item_translate));
        itemRow(0).findViewById(R.id.tv_item_translate).performClick();
        assertEquals("Pad Thai", itemText(0, R.id.tv_item_title));
    }

    @Test
    public void halfCentServiceChargeIsRoundedUp() throws Exception {
        // Locks on the backend, as pushes() does, while editing its data.
        synchronized (backend) {
            backend.data().getAsJsonArray("bookings").add(new Gson().fromJson("{'id': '1030', 'bill_no': 'B260530',"
                    + " 'content_type': 'souvenir', 'room_number': '0303', 'vat': 7, 'service_charge_percent': 10, 'list_item': ["
                    + "{'title': 'Magnet', 'price': 2.75, 'quantity': 3}, {'title': 'Mug', 'price': 18.50, 'quantity': 1}]}", JsonObject.class));
        }
        open(BookOrderTypeDiningActivity.class, "1030", "souvenir", "0303");
        // 2.75 × 3 + 18.50 = 26.75; 10% of that is 2.675, shown as 2.68 because a half cent rounds
        // up.
        assertEquals("26.75", text(R.id.tv_sub_total));
        assertEquals("2.68", text(R.id.tv_total_service_charge));
    }

    @Test
    public void freeBillShowsFreeWithoutBreakdownAndEmptyBillsShowNoData() throws Exception {
        // A free bill keeps the data area visible but shows "Free" and hides every breakdown row.
        open(BookOrderTypeDiningActivity.class, "1002", "souvenir", "0817");
        assertEquals(View.VISIBLE, visibility(R.id.frame_data));
        assertEquals("Free", text(R.id.tv_price));
        assertEquals(View.GONE, visibility(R.id.frame_sub_total));
        assertEquals(View.GONE, visibility(R.id.frame_service_charge));
        assertEquals(View.GONE, visibility(R.id.frame_vat));

        // Bill 1003 has no items, so the empty view replaces the data area.
        open(BookOrderTypeDiningActivity.class, "1003", "item", "0302");
        assertEquals(View.GONE, visibility(R.id.frame_data));
        assertEquals(View.VISIBLE, visibility(R.id.frame_empty));

        // Bill 1004 still gets its title in the toolbar, while its data area stays hidden.
        open(BookOrderTypeDiningActivity.class, "1004", "item", "0415");
        assertEquals("Order B260504", text(R.id.tv_title_toolbar));
        assertEquals(View.GONE, visibility(R.id.frame_data));
    }

    /**
     * Matches a page by the position argument each gallery page fragment carries.
     */
    private View page(int position) {
        // The pages belong to the screen's fragment, not to the activity.
        for (Fragment fragment : ((BookOrderTypeSpaActivity) mScreen).getSupportFragmentManager().getFragments().get(0)
                .getChildFragmentManager().getFragments()) {
            if (fragment instanceof ImageGalleryFullScreenFragment && fragment.getArguments().getInt("position") == position) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no page " + position);
    }

    /**
     * Searches the view tree depth-first and returns the first ViewPager it finds, or null.
     */
    private static ViewPager findPager(View view) {
        if (view instanceof ViewPager) {
            return (ViewPager) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ViewPager pager = findPager(((ViewGroup) view).getChildAt(i));
                if (pager != null) {
                    return pager;
                }
            }
        }
        return null;
    }

    @Test
    public void spaBookingShowsCoverPagerDetailsAndPriceAndTheViewerMovesThePager() throws Exception {
        open(BookOrderTypeSpaActivity.class, "1005", "spa", "1508");
        assertEquals("Booking B260505", text(R.id.tv_title_toolbar));
        assertEquals("Thai Massage", text(R.id.tv_name));
        assertTrue(text(R.id.tv_detail).contains("https://seaside.example/spa"));
        assertEquals("20/12/2026", text(R.id.tv_date));
        assertEquals("10:30", text(R.id.tv_time));
        assertEquals("2", text(R.id.item_quantity));
        // Two items make 3,000; 10% service charge is 300, and 7% VAT on 3,300 is 231, for a total
        // of 3,531.
        assertEquals("3,000.00", text(R.id.tv_sub_total));
        assertEquals("300.00", text(R.id.tv_total_service_charge));
        assertEquals("231.00", text(R.id.tv_vat));
        assertEquals("฿3,531.00", text(R.id.tv_price));

        ViewPager covers = mScreen.findViewById(R.id.viewPager_image_item);
        assertEquals(2, covers.getAdapter().getCount());
        // Lets the cover pager create its page fragments before page() looks for them.
        idle();
        // The play icon shows on the second cover only.
        assertEquals(View.GONE, page(0).findViewById(R.id.iv_play_video).getVisibility());
        assertEquals(View.VISIBLE, page(1).findViewById(R.id.iv_play_video).getVisibility());

        assertEquals(0, covers.getCurrentItem());
        // Tapping a cover opens the full-screen viewer as a dialog. Moving the viewer's pager to
        // page 1 must bring the cover pager to page 1 once the looper has run.
        page(0).findViewById(R.id.iv_gallery).performClick();
        Dialog viewer = ShadowDialog.getLatestDialog();
        assertTrue(viewer.isShowing());
        ViewPager viewerPager = findPager(viewer.getWindow().getDecorView());
        assertNotNull(viewerPager);
        viewerPager.setCurrentItem(1);
        idle();
        assertEquals(1, covers.getCurrentItem());
    }

    @Test
    public void housekeepingBookingHidesEveryPriceRow() throws Exception {
        // For housekeeping, every price row is hidden, including the free label.
        open(BookOrderTypeSpaActivity.class, "1006", "housekeeping", "0921");
        assertEquals("Room Cleaning", text(R.id.tv_name));
        assertEquals(View.GONE, visibility(R.id.request_item_free));
        assertEquals(View.GONE, visibility(R.id.frame_sub_total));
        assertEquals(View.GONE, visibility(R.id.frame_service_charge));
        assertEquals(View.GONE, visibility(R.id.frame_vat));
    }
}
