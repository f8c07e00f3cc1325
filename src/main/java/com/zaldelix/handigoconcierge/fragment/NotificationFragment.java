/*
 * Shows a paged list of bookings and orders for the signed-in hotel user, and lets staff move a
 * bill's status forward or open its detail screen. initFragment builds the list, one shared
 * response callback and the scroll listener, then requests page one. Each request sends
 * currentPage and LIMIT, and the callback reads mStatus to decide between filling the list and
 * appending a page, so callers set mStatus before they request. Scrolling raises currentPage for
 * the next page, while a local broadcast resets to page one and reloads. setCompleteBill takes the
 * adapter's status listener and moves a bill one step, with mIsClickStatus skipping the next
 * reload broadcast once.
 */
package com.zaldelix.handigoconcierge.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.module.api.OnAPICallListener;
import com.module.fragment.LFIREFragment;
import com.module.model.BaseModel;
import com.module.model.BookingAndOrderListHotel;
import com.module.model.HotelAdminUser;
import com.module.model.HotelCurrency;
import com.module.model.Resp;
import com.zaldelix.handigoconcierge.R;
import com.zaldelix.handigoconcierge.activity.BookOrderTypeDiningActivity;
import com.zaldelix.handigoconcierge.activity.BookOrderTypeSpaActivity;
import com.zaldelix.handigoconcierge.adapter.BookingAndOrderListAdapter;
import com.zaldelix.handigoconcierge.configuration.EndlessRecyclerOnScrollListener;
import com.zaldelix.handigoconcierge.utils.Enum;
import com.zaldelix.handigoconcierge.utils.HandigoTools;
import com.zaldelix.handigoconcierge.utils.Shared;

import org.parceler.Parcels;

import retrofit2.Call;

public class NotificationFragment extends LFIREFragment {

    /**
     * Holds the last page received from the server. Each response replaces it, and the load-more
     * merge compares it against the adapter's rows.
     */
    private BookingAndOrderListHotel mBookingOrderHotel;
    private RecyclerView mRecyclerView ;
    private LinearLayoutManager mLayoutManager;
    private BookingAndOrderListAdapter mBookingAndOrderListAdapter;
    private String PATH_NOTIFICATION_LIST;
    /**
     * Load mode matching Enum.LOAD_DATA. The shared callback reads this field, not the argument of
     * setDataBookingOrder, to decide how to apply a response.
     */
    private int mStatus;
    /**
     * Page size sent with each list request.
     */
    private final int LIMIT = 20 ;
    /**
     * One-based page number sent with the next request. Load-more raises it before requesting, and
     * a broadcast reload sets it back to 1.
     */
    private int currentPage = 1 ;
    /**
     * Indeterminate loading dialog that cannot be cancelled, shown while a bill status update
     * runs.
     */
    private MaterialDialog builderDialog ;
    private OnAPICallListener<Resp<BookingAndOrderListHotel>> mCallbackNotifications;
    private HotelAdminUser mHotelAdminUser ;
    private String mToken ;
    /**
     * One-shot flag that is set when this fragment completes a bill. The receiver consumes it by
     * skipping one reload and resetting it to false.
     */
    private boolean mIsClickStatus = false;
    private int mLanguageId;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The token is cached here for list requests, while the currency and status calls read the
        // user from Shared again.
        mHotelAdminUser = Shared.getUser(getActivity());
        mToken = mHotelAdminUser.getToken();

        // Registered here and unregistered in onDestroy, so reloads can be triggered for the
        // fragment's whole lifetime, not only while its view exists.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mUpdateListBookingOrder,new IntentFilter(Enum.ACTION.UPDATE_BOOKING_ORDER.getValue()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.notification_fragment, container, false);
    }


    @Override
    protected void initFragment() {
        PATH_NOTIFICATION_LIST = "hotel_id:" + Shared.getUser(getActivity()).getHotelId() + "/notification_list/room";
        mRecyclerView = (RecyclerView)findViewById(R.id.recyclerView_booking);
        mRecyclerView.setNestedScrollingEnabled(false);
        // The list stays hidden until the first page arrives with at least one item.
        mRecyclerView.setVisibility(View.GONE);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mLanguageId = Shared.getAppLanguageId(getContext());
        // progress(true, 0) makes the dialog indeterminate, and cancelable(false) keeps it on
        // screen until a status response or failure dismisses it.
        builderDialog =  new MaterialDialog.Builder(getActivity()).content(R.string.label_loading).cancelable(false).progress(true, 0).build();

        mBookingAndOrderListAdapter = new BookingAndOrderListAdapter(getActivity(), mBookingOrderHotel, this, new BookingAndOrderListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BookingAndOrderListHotel.BookingAndOrder bookingAndOrder) {
                // Dining, item and souvenir orders open the dining detail screen, while spa,
                // service and activities open the spa screen. Any other content type makes the
                // click do nothing.
                if(bookingAndOrder.getContentType().equals(Enum.CONTENT_TYPE.KEY_DINING.getValue())){
                    bookingDetail(bookingAndOrder.getId(), BookOrderTypeDiningActivity.class ,Enum.CONTENT_TYPE.KEY_DINING.getValue(),bookingAndOrder.getRoom_number());
                }else if(bookingAndOrder.getContentType().equals(Enum.CONTENT_TYPE.KEY_SPA.getValue())){
                    bookingDetail(bookingAndOrder.getId(), BookOrderTypeSpaActivity.class ,Enum.CONTENT_TYPE.KEY_SPA.getValue(),bookingAndOrder.getRoom_number());
                }else if(bookingAndOrder.getContentType().equals(Enum.CONTENT_TYPE.KEY_ITEM.getValue())){
                    bookingDetail(bookingAndOrder.getId(), BookOrderTypeDiningActivity.class ,Enum.CONTENT_TYPE.KEY_ITEM.getValue(),bookingAndOrder.getRoom_number());
                }else if(bookingAndOrder.getContentType().equals(Enum.CONTENT_TYPE.KEY_SERVICE.getValue())){
                    bookingDetail(bookingAndOrder.getId(), BookOrderTypeSpaActivity.class ,Enum.CONTENT_TYPE.KEY_SERVICE.getValue(),bookingAndOrder.getRoom_number());
                }else if(bookingAndOrder.getContentType().equals(Enum.CONTENT_TYPE.KEY_SOUVENIR.getValue())){
                    bookingDetail(bookingAndOrder.getId(), BookOrderTypeDiningActivity.class ,Enum.CONTENT_TYPE.KEY_SOUVENIR.getValue(),bookingAndOrder.getRoom_number());
                }else if(bookingAndOrder.getContentType().equals(Enum.CONTENT_TYPE.KEY_ACTIVITIES.getValue())){
                    bookingDetail(bookingAndOrder.getId(), BookOrderTypeSpaActivity.class ,Enum.CONTENT_TYPE.KEY_ACTIVITIES.getValue(),bookingAndOrder.getRoom_number());
                }
            }
        });

        mCallbackNotifications = new OnAPICallListener<Resp<BookingAndOrderListHotel>>() {
            @Override
            public void onResponse(Call<Resp<BookingAndOrderListHotel>> call, Resp<BookingAndOrderListHotel> response) {
                // Replaced on every response, including one with null or empty data.
                mBookingOrderHotel = response.getData();
                findViewById(R.id.prog_loading).setVisibility(View.GONE);
                // On the first load, null or empty data shows the not-found text; otherwise the
                // list is shown and the rows are added.
                if(mStatus == Enum.LOAD_DATA.LOAD_FIRST.getStatusLoad()){
                    if (mBookingOrderHotel == null || mBookingOrderHotel.size() == 0) {
                        findViewById(R.id.tv_order_list_not_found).setVisibility(View.VISIBLE);
                        mRecyclerView.setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.tv_order_list_not_found).setVisibility(View.GONE);
                        mRecyclerView.setVisibility(View.VISIBLE);
                        mBookingAndOrderListAdapter.addBookingAndOrders(mBookingOrderHotel);
                    }
                }else if(mStatus == Enum.LOAD_DATA.LOAD_MORE.getStatusLoad()){
                    // The progress row inserted by onLoadMore is removed before the merge, whether
                    // or not the page brought data.
                    mBookingAndOrderListAdapter.removeProgress();
                    // The merge is queued on the current thread's looper, so it runs after this
                    // callback returns. A null or empty page adds nothing.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if(mBookingOrderHotel == null || mBookingOrderHotel.size() == 0){

                                }else{
                                    // Append a new page at the bottom unless its last item is already shown
                                    if (!mBookingAndOrderListAdapter.items.get(mBookingAndOrderListAdapter.items.size() - 1).equals(mBookingOrderHotel.get(mBookingOrderHotel.size() - 1))
                                            && currentPage != 1) {
                                        mBookingAndOrderListAdapter.appendBottomPosition(mBookingOrderHotel);
                                        // Scrolls to the first row of the new page. If a 20-item
                                        // page brings the count to 40, the position is 40 - 1 - 19
                                        // = 20.
                                        mLayoutManager.scrollToPosition(mBookingAndOrderListAdapter.getItemCount() - 1 - (mBookingOrderHotel.size() - 1));
                                    } else {
                                        // When the last rows already match, or when on page 1, the
                                        // page goes through addBookingAndOrders instead and no
                                        // scroll happens.
                                        mBookingAndOrderListAdapter.addBookingAndOrders(mBookingOrderHotel);
                                    }
                                }

                            }catch (Exception e){
                                // Any exception during the merge is only printed, so that page is
                                // not shown.
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
            @Override
            public void onFailure(int errorCode, String errorMessage, String errorMessageDev) {
                // A failed first load swaps the spinner for a retry panel. The retry button
                // restores the spinner and requests again with mStatus still set to first load.
                if(mStatus == Enum.LOAD_DATA.LOAD_FIRST.getStatusLoad()) {
                    findViewById(R.id.prog_loading).setVisibility(View.GONE);
                    final LinearLayout frameRetry = (LinearLayout) findViewById(R.id.frame_retry);
                    frameRetry.setVisibility(View.VISIBLE);

                    final Button btnRetry = (Button) findViewById(R.id.btn_retry);
                    btnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            frameRetry.setVisibility(View.GONE);
                            findViewById(R.id.prog_loading).setVisibility(View.VISIBLE);
                            setDataBookingOrder(Enum.LOAD_DATA.LOAD_FIRST.getStatusLoad());
                        }
                    });
                }else if(mStatus == Enum.LOAD_DATA.LOAD_MORE.getStatusLoad()){
                    // A failed load-more is retried after 5 * 1000 = 5000 ms with the same
                    // currentPage, since the page number is not rolled back. The progress row
                    // stays until a later response removes it.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setDataBookingOrder(Enum.LOAD_DATA.LOAD_MORE.getStatusLoad());
                        }
                    }, (5*1000));
                }
            }
        };

        // Hotel currency is requested here and only stored on success; its failures are ignored.
        getDataHotelCurrency();

        setLoadMore();

        mRecyclerView.setAdapter(mBookingAndOrderListAdapter);
        // mStatus must be set before the request, because the shared callback reads it when the
        // response arrives.
        mStatus = Enum.LOAD_DATA.LOAD_FIRST.getStatusLoad();
        setDataBookingOrder(Enum.LOAD_DATA.LOAD_FIRST.getStatusLoad());
    }

    private void getDataHotelCurrency() {
        callAPI(initAPI().getHotelCurrency(Shared.getUser(getActivity()).getToken()), new OnAPICallListener<Resp<HotelCurrency>>() {
            @Override
            public void onResponse(Call<Resp<HotelCurrency>> call, Resp<HotelCurrency> response) {
                Shared.commitHotelCurrency(getActivity(), response.getData());
            }

            @Override
            public void onFailure(int errorCode, String errorMessage, String errorMessageDev) {

            }
        });
    }

    public void setCompleteBill(final BookingAndOrderListHotel.BookingAndOrder bookingAndOrder, final int position, final BookingAndOrderListAdapter.OnStatusClickListener onStatusClickListener) {
        // Completed bills are left alone, with no request and no dialog. Otherwise the status
        // advances from open to receive, or from receive to complete.
        if(!bookingAndOrder.getStatus().equals(Enum.BOOKING_STATUS.STATUS_COMPLETE.getValue())) {

            builderDialog.show();

            String bookStatusWillUpdate = null;
            if (bookingAndOrder.getStatus().equals(Enum.BOOKING_STATUS.STATUS_OPEN.getValue())) {
                bookStatusWillUpdate = Enum.BOOKING_STATUS.STATUS_RECEIVE.getValue();

            } else if (bookingAndOrder.getStatus().equals(Enum.BOOKING_STATUS.STATUS_RECEIVE.getValue())) {
                bookStatusWillUpdate = Enum.BOOKING_STATUS.STATUS_COMPLETE.getValue();
            }

            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("bill_id", bookingAndOrder.getId());
            jsonObject.addProperty("status", bookStatusWillUpdate);

            // Copied into a final local so the anonymous callback can read it.
            final String bookStatusWillUpdate2 = bookStatusWillUpdate;

            callAPIBaseModel(initAPI().setBillStatus(Shared.getUser(getActivity()).getToken(), jsonObject), new OnAPICallListener<BaseModel>() {
                @Override
                public void onResponse(Call<BaseModel> call, BaseModel response) {
                    // The status is compared as the string "200". Only then is the local item
                    // changed and the listener told the new status.
                    if (response.getStatus().equals("200")) {
                        //Update ui if completed success.
                        if(bookStatusWillUpdate2.equals(Enum.BOOKING_STATUS.STATUS_RECEIVE.getValue())){
                            bookingAndOrder.setStatus(Enum.BOOKING_STATUS.STATUS_RECEIVE.getValue());

                            // On success the dialog closes 1000 ms later, while the listener is
                            // notified at once.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    builderDialog.dismiss();
                                }
                            },1000);
                            onStatusClickListener.OnStatusClickListener(bookingAndOrder.getStatus());
                        }else if(bookStatusWillUpdate2.equals(Enum.BOOKING_STATUS.STATUS_COMPLETE.getValue())){
                            // Set before the new status is reported, so the next update broadcast
                            // does not clear and reload the list.
                            mIsClickStatus = true;
                            bookingAndOrder.setStatus(Enum.BOOKING_STATUS.STATUS_COMPLETE.getValue());

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    builderDialog.dismiss();
                                }
                            },1000);
                            onStatusClickListener.OnStatusClickListener(bookingAndOrder.getStatus());

                        }
                    }
                }

                @Override
                public void onFailure(final int errorCode, String errorMessage, String errorMessageDev) {
                    // On failure the dialog closes after 1000 ms. A toast then shows the error
                    // code if a connection is available, or a check-internet message if not.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            builderDialog.dismiss();
                            if (HandigoTools.isInternet(getContext())) {
                                Toast.makeText(getActivity(), "Error: " + errorCode, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getActivity(), R.string.label_check_internet, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, 1000);
                }
            });
        }
    }

    private void setLoadMore() {
        // The page number passed in by EndlessRecyclerOnScrollListener is ignored; the fragment
        // counts pages itself in currentPage.
        mRecyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                currentPage++;
                mBookingAndOrderListAdapter.insertProgress();
                mStatus = Enum.LOAD_DATA.LOAD_MORE.getStatusLoad();
                setDataBookingOrder(Enum.LOAD_DATA.LOAD_MORE.getStatusLoad());
            }
        });
    }

    @Override
    protected void eventBus(Bundle savedInstanceState) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Mirrors the registration in onCreate.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mUpdateListBookingOrder);
    }

    private void setDataBookingOrder(int statusLoad) {
        // Every list request goes through mCallbackNotifications with the current page, LIMIT, an
        // empty string as the second argument and the app language id.
        callAPI(initAPI().getAllNonExpiredBookingAndOrders(mToken, "", currentPage, LIMIT, mLanguageId), mCallbackNotifications);
    }

    // Reloads the list from the first page, unless the update was caused by this fragment's own status change
    public BroadcastReceiver mUpdateListBookingOrder = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(mIsClickStatus == false) {
                if(mBookingAndOrderListAdapter!=null){

                    // Clears the rows, resets to page one and first-load mode, then requests. All
                    // scroll listeners on the view are removed and a new one is added, so
                    // load-more starts over.
                    mBookingAndOrderListAdapter.clear();
                    currentPage = 1;
                    mStatus = Enum.LOAD_DATA.LOAD_FIRST.getStatusLoad();
                    setDataBookingOrder(Enum.LOAD_DATA.LOAD_FIRST.getStatusLoad());
                    mRecyclerView.clearOnScrollListeners();
                    setLoadMore();

                }else{
                    // With no adapter yet, only the page and mode are reset before requesting.
                    currentPage = 1;
                    mStatus = Enum.LOAD_DATA.LOAD_FIRST.getStatusLoad();
                    setDataBookingOrder(Enum.LOAD_DATA.LOAD_FIRST.getStatusLoad());
                }
            }else{
                // Consumes the flag so that only one broadcast is skipped.
                mIsClickStatus = false;
            }
        }
    };

    private void bookingDetail(String id,Class classBooking,String bookType,String roomNo) {

        Intent intent = new Intent(getContext(), classBooking);
        // Each extra is a String wrapped with Parcels, so the detail screen has to unwrap it under
        // the same keys.
        intent.putExtra(Enum.BUNDLE_KEY.KEY_BOOK_ORDER.getValue(), Parcels.wrap(id));
        intent.putExtra(Enum.BUNDLE_KEY.KEY_BOOK_TYPE.getValue(), Parcels.wrap(bookType));
        intent.putExtra(Enum.BUNDLE_KEY.KEY_ROOM_NO.getValue(), Parcels.wrap(roomNo));
        startActivity(intent);
        // Custom enter and exit animations run as the detail screen opens.
        getActivity().overridePendingTransition(R.anim.fade_left_to_right_1, R.anim.fade_left_to_right_2);
    }
}
