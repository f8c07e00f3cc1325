/*
 * Shows the detail of one dining booking or order: a list of ordered items and a price breakdown.
 * initFragment reads the service id, book type and room number from the hosting activity's intent
 * extras, sets up the views and the adapter, then requests the order detail. The success callback
 * stores the VAT and service-charge percentages in fields before calling setData, because setData
 * and setResultPrice read them. Service charge is computed on the subtotal, and VAT on the
 * subtotal plus service charge. Item texts are translated on demand through a separate translate
 * API call in the current app language.
 */
package com.zaldelix.handigoconcierge.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.module.api.OnAPICallListener;
import com.module.fragment.LFragment;
import com.module.model.BookingAndOrderDetailList;
import com.module.model.Resp;
import com.module.model.TranslateSend;
import com.module.model.TranslateText;
import com.zaldelix.handigoconcierge.R;
import com.zaldelix.handigoconcierge.adapter.BookOrderListAdapter;
import com.zaldelix.handigoconcierge.utils.Enum;
import com.zaldelix.handigoconcierge.utils.HandigoTools;
import com.zaldelix.handigoconcierge.utils.Shared;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

import retrofit2.Call;

public class BookOrderTypeDiningFragment extends LFragment implements View.OnClickListener {

    /*
     * local variables
     * */
    private TextView tvPrice;
    private ProgressBar progressbar;
    private TextView tvVat, tvSubTotal, tvServiceCharge, tvTotalServiceCharge;
    private FrameLayout frameVat, frameSubTotal;

    private RelativeLayout frameServiceCharge;
    private TextView tvTxtVat;

    private String mCurrentCodeLang;
    /**
     * Still unassigned (null) when the adapter is constructed in initFragment; setData later
     * assigns the fetched list and hands it to the adapter through updateListAll.
     */
    private List<BookingAndOrderDetailList.ListItem> mDataDetailItemList;
    private BookingAndOrderDetailList mDataItemDetail;
    private BookOrderListAdapter bookOrderListAdapter;
    /**
     * Whole-number percentage taken from the response; a value of zero or less hides the VAT row.
     */
    private int mCurrentVat;
    /**
     * Whole-number percentage taken from the response; a value of zero or less hides the
     * service-charge row and leaves the service charge at zero.
     */
    private int mCurrentPercentServiceCharge;
    private TextView tvItems;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.book_order_type_dining_fragment, container, false);
    }

    @Override
    protected void eventBus(Bundle savedInstanceState) {

    }

    @Override
    protected void initFragment() {
        mCurrentCodeLang = Shared.getAppLanguage(getActivity());
        initToolbar();
        progressbar = (ProgressBar) findViewById(R.id.progress_data);
        tvSubTotal = (TextView) findViewById(R.id.tv_sub_total);
        tvTxtVat = (TextView) findViewById(R.id.tv_percent_vat);
        tvVat = (TextView) findViewById(R.id.tv_vat);
        frameSubTotal = (FrameLayout) findViewById(R.id.frame_sub_total);
        frameVat = (FrameLayout) findViewById(R.id.frame_vat);

        frameServiceCharge = (RelativeLayout) findViewById(R.id.frame_service_charge);
        tvServiceCharge = (TextView) findViewById(R.id.tv_percent_service);
        tvTotalServiceCharge = (TextView) findViewById(R.id.tv_total_service_charge);


        // The extras must hold Parceler-wrapped strings under all three keys; serviceId must also
        // parse as an integer for the detail request, or Integer.parseInt throws
        // NumberFormatException.
        Bundle bundle = getActivity().getIntent().getExtras();
        String serviceId = Parcels.unwrap(bundle.getParcelable(Enum.BUNDLE_KEY.KEY_BOOK_ORDER.getValue()));
        String serviceBookType = Parcels.unwrap(bundle.getParcelable(Enum.BUNDLE_KEY.KEY_BOOK_TYPE.getValue()));
        String strRoomNo = Parcels.unwrap(bundle.getParcelable(Enum.BUNDLE_KEY.KEY_ROOM_NO.getValue()));
        TextView tvRoomNo = (TextView) findViewById(R.id.tv_room_no);
        tvRoomNo.setText(strRoomNo);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter's onTranslate callback sends the text with the current language code and
        // reports the result back through the adapter's listener.
        bookOrderListAdapter = new BookOrderListAdapter(mDataDetailItemList, serviceBookType, new BookOrderListAdapter.OnItemClickListener() {
            @Override
            public void onTranslate(String string, final BookOrderListAdapter.onResponseTranslate listener) {
                TranslateSend translateSend = new TranslateSend();
                translateSend.setMessage(string);
                translateSend.setLang(mCurrentCodeLang);
                callAPI(initTranslateAPI().translate(translateSend), new OnAPICallListener<Resp<TranslateText>>() {
                    @Override
                    public void onResponse(Call<Resp<TranslateText>> call, Resp<TranslateText> response) {
                        TranslateText translate = response.getData();
                        listener.onResponse(translate.getMessage());
                    }

                    @Override
                    public void onFailure(int status, String message, String debugMessaage) {
                        // On failure the listener receives an empty string, so the adapter gets a
                        // reply on both success and failure.
                        listener.onResponse("");
                    }
                });
            }
        });
        recyclerView.setAdapter(bookOrderListAdapter);


        // The request combines the stored user's token, the numeric service id and the app
        // language id.
        callAPI(initAPI().getBookingAndOrderDetailList(Shared.getUser(getActivity()).getToken(), Integer.parseInt(serviceId), Shared.getAppLanguageId(getContext())), new OnAPICallListener<Resp<BookingAndOrderDetailList>>() {
            @Override
            public void onResponse(Call<Resp<BookingAndOrderDetailList>> call, Resp<BookingAndOrderDetailList> response) {
                // The progress bar is hidden in both callbacks; on failure no data is set and the
                // detail views keep their layout defaults.
                progressbar.setVisibility(View.GONE);
                mDataItemDetail = response.getData();
                // These must be assigned before setData, since the VAT and service-charge rows and
                // amounts are decided from these fields.
                mCurrentVat = response.getData().getVat();
                mCurrentPercentServiceCharge = response.getData().getServiceChargePercent();
                setData(response.getData());
            }

            @Override
            public void onFailure(int status, String message, String debugMessaage) {
                progressbar.setVisibility(View.GONE);
            }
        });


        findViewById(R.id.frame_call).setOnClickListener(this); // button for call
    }


    private void setData(BookingAndOrderDetailList myBookInformation) {
        mDataDetailItemList = new ArrayList<>();
        TextView tvTitleToolbar = (TextView) findViewById(R.id.tv_title_toolbar);
        // The toolbar title is the localized order label followed by a space and the bill number.
        tvTitleToolbar.setText(getResources().getString(R.string.my_booking_type_order_title) + " " + myBookInformation.getBillNo());

        tvPrice = (TextView) findViewById(R.id.tv_price);
        tvItems = (TextView) findViewById(R.id.tv_items);


        // An empty item list hides the data frame and returns early, so the totals, item count and
        // adapter are never updated.
        if (myBookInformation.getListItem().size() == 0) {
            findViewById(R.id.frame_data).setVisibility(View.GONE);
        } else {
            findViewById(R.id.frame_data).setVisibility(View.VISIBLE);

            // The VAT label is also set again in setResultPrice whenever the total is non-zero.
            if (mCurrentVat > 0) {
                tvTxtVat.setText(String.format(getResources().getString(R.string.label_vat), mCurrentVat) + "%");
            } else {
                frameVat.setVisibility(View.GONE);
            }

            if (mCurrentPercentServiceCharge > 0) {
                tvServiceCharge.setText(String.format(getResources().getString(R.string.label_service_charge), mCurrentPercentServiceCharge));
            } else {
                frameServiceCharge.setVisibility(View.GONE);
            }


            mDataDetailItemList = myBookInformation.getListItem();

            List<Double> listPrice = new ArrayList<>();
            List<Double> listItem = new ArrayList<>();

            double price;
            double quantity;

            // Example: items priced 50 with quantity 2 and 30 with quantity 1 give listPrice [100,
            // 30], which sums to 130, and listItem [2, 1], which sums to 3.
            for (int i = 0; i < myBookInformation.getListItem().size(); i++) {
                price = myBookInformation.getListItem().get(i).getPrice();
                quantity = myBookInformation.getListItem().get(i).getQuantity();
                listPrice.add(price * quantity);
                listItem.add((double) myBookInformation.getListItem().get(i).getQuantity());
            }

            bookOrderListAdapter.updateListAll(mDataDetailItemList);
            setResultPrice(calculateSum(listPrice));
            setResultItem(calculateSum(listItem));
        }
    }

    /**
     * Adds the values in order and returns 0 for an empty list.
     */
    public double calculateSum(List<Double> list) {
        double sum = 0;
        for (Double i : list) {
            sum += i;
        }
        return sum;
    }

    private void setResultPrice(double price) {
        // A zero total shows the "free" label and hides the subtotal, VAT and service-charge rows,
        // leaving only the price text.
        if (price == 0) {
            tvPrice.setText(getString(R.string.hotel_item_free));
            frameSubTotal.setVisibility(View.GONE);
            frameVat.setVisibility(View.GONE);
            frameServiceCharge.setVisibility(View.GONE);
            tvPrice.setVisibility(View.VISIBLE);
        } else {
            double serviceCharge = 0;
            double vatAmount = 0;
            frameSubTotal.setVisibility(View.VISIBLE);
            // When the percentage is zero, serviceCharge stays 0 and its row was already hidden by
            // setData.
            if (mCurrentPercentServiceCharge > 0) {
                serviceCharge = calculatePercentToNumber(price, mCurrentPercentServiceCharge);
                tvTotalServiceCharge.setText(HandigoTools.setStringCommasAndDigit(serviceCharge));
            }

            if (mCurrentVat > 0) {
                frameVat.setVisibility(View.VISIBLE);
                // VAT is charged on the subtotal plus service charge. With a subtotal of 130, 10%
                // service gives 13, VAT at 7% of 143 gives 10.01, and the total is 153.01.
                double mPrice = (price + serviceCharge);
                vatAmount = calculatePercentToNumber(mPrice, mCurrentVat);
                tvVat.setText(HandigoTools.setStringCommasAndDigit(vatAmount));
                tvTxtVat.setText(String.format(getResources().getString(R.string.label_vat), mCurrentVat) + "%");
            }
            tvSubTotal.setText(HandigoTools.setStringCommasAndDigit(price));
            double sum = calculateTotalPrice(price, vatAmount, serviceCharge);
            // Only the final total gets the hotel currency symbol as a prefix; the subtotal, VAT
            // and service-charge amounts are shown without it.
            tvPrice.setText(Shared.getHotelCurrency(getContext()).getSymbol() + HandigoTools.setStringCommasAndDigit(sum));
        }

    }

    private void setResultItem(double item) {
        // This branch applies when the list is non-empty but every quantity is zero; it swaps the
        // data frame for the empty-state frame.
        if (item == 0) {
            findViewById(R.id.frame_data).setVisibility(View.GONE);
            findViewById(R.id.frame_empty).setVisibility(View.VISIBLE);
        } else {
            tvItems.setText(HandigoTools.setNumberFormatCommas(item));
        }
    }

    /**
     * The back arrow finishes the hosting activity with a right-to-left fade animation instead of
     * popping a fragment.
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.fade_right_to_left_1, R.anim.fade_right_to_left_2);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }
    }

    /**
     * The percent is a whole number: calculatePercentToNumber(200, 7) returns 14.
     */
    public double calculatePercentToNumber(double number, double percent) {
        return (number * percent) / 100;
    }

    /**
     * Adds the three amounts with no rounding; setResultPrice formats the result when it displays
     * it.
     */
    public double calculateTotalPrice(double price, double vatValue, double serviceCharge) {
        return price + vatValue + serviceCharge;
    }
}
