/*
 * Shows the detail of one booking or order. It reads a content id, a book type and a room number
 * from the host activity's intent extras, asks the API for the detail, and fills the screen from
 * the first item of the reply. initFragment wires the views and starts the call. onResponse stores
 * the VAT and service-charge percentages before calling setData, because setResultPrice reads them
 * to build the price breakdown. setData also hands the cover media to the banner library and
 * builds the URL list that the image pager passes to each page. Two local broadcasts are handled:
 * one finishes the host activity, the other moves the pager to a position kept in the singleton.
 */
package com.zaldelix.handigoconcierge.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jzvd.BannerCover;

import com.google.gson.Gson;
import com.module.api.OnAPICallListener;
import com.module.fragment.LFragment;
import com.module.model.BookingAndOrderDetail;
import com.module.model.Cover;
import com.module.model.Resp;
import com.zaldelix.handigoconcierge.R;
import com.zaldelix.handigoconcierge.conf.SingletonHandigo;
import com.zaldelix.handigoconcierge.utils.Enum;
import com.zaldelix.handigoconcierge.utils.HandigoTools;
import com.zaldelix.handigoconcierge.utils.Shared;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import me.relex.circleindicator.CircleIndicator;

import org.parceler.Parcels;

import retrofit2.Call;

public class BookOrderTypeSpaFragment extends LFragment implements View.OnClickListener {


    private FrameLayout frameSubTotal;
    private TextView tvPrice;
    private FrameLayout frameVat;
    private TextView tvServiceCharge;
    private TextView tvTotalServiceCharge;
    private RelativeLayout frameServiceCharge;

    /**
     * Holds the unit price from the reply until setResultPrice replaces it with the subtotal it
     * was given.
     */
    private double mCurrentPrice;
    /**
     * The percentage fields stay 0 until the API replies, and a value of 0 or below hides its row
     * in setResultPrice.
     */
    private int mCurrentPercentServiceCharge;
    private int mCurrentVat;
    private int mCurrentItems;
    private LinearLayout mFrameDateTime;
    private BookingAndOrderDetail mDataItemDetail;
    private ViewPager viewPagerImg;
    /**
     * Full URLs of the first item's covers, in cover order, so index i here matches page i of the
     * pager.
     */
    private List<String> listUrl;
    private ProgressBar progressbar;
    private TextView tvSubTotal;
    private TextView tvTxtVat;
    private TextView tvVat;
    /**
     * Decides whether the price rows are shown at all: the service type hides them and skips the
     * price calculation.
     */
    private String bookType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.booking_order_type_spa_fragment, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This receiver is registered here and removed in onDestroy, so the finish broadcast is
        // handled even while the fragment is paused.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mBroadcastFinish, new IntentFilter("finishBookingFragment"));
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mBroadcastFinish);
        super.onDestroy();
    }

    /**
     * Jumps without animation to the page index stored in the singleton when the full-screen
     * gallery broadcast arrives.
     */
    public BroadcastReceiver refreshViewPager = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            viewPagerImg.setCurrentItem(SingletonHandigo.getInstance().getCurrentPositionViewPager(), false);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // The stored position is reset to 0 on every resume, before the receiver that reads it is
        // registered.
        SingletonHandigo.getInstance().setCurrentPositionViewPager(0);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshViewPager,
                new IntentFilter(Enum.BROADCAST_RECEIVER.IMAGE_GALLERY_FULL_SCREEN.getValue()));
    }

    @Override
    public void onPause() {
        super.onPause();
        // The pager receiver is live only between onResume and onPause.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshViewPager);
    }

    public BroadcastReceiver mBroadcastFinish = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Closes the whole host activity, not just this fragment.
            getActivity().finish();
        }
    };

    @Override
    protected void initFragment() {
        initToolbar();
        progressbar = (ProgressBar) findViewById(R.id.progress_data);
        frameSubTotal = (FrameLayout) findViewById(R.id.frame_sub_total);
        frameVat = (FrameLayout) findViewById(R.id.frame_vat);
        frameServiceCharge = (RelativeLayout) findViewById(R.id.frame_service_charge);

        tvPrice = (TextView) findViewById(R.id.tv_price);
        tvSubTotal= (TextView) findViewById(R.id.tv_sub_total);
        tvTxtVat= (TextView) findViewById(R.id.tv_percent_vat);
        tvVat= (TextView) findViewById(R.id.tv_vat);
        tvServiceCharge = (TextView) findViewById(R.id.tv_percent_service);
        tvTotalServiceCharge = (TextView) findViewById(R.id.tv_total_service_charge);

        // Each extra is Parceler-wrapped, and contentId must be a numeric string because it is
        // parsed with Integer.parseInt for the request.
        Bundle bundle = getActivity().getIntent().getExtras();
        String contentId = Parcels.unwrap(bundle.getParcelable(Enum.BUNDLE_KEY.KEY_BOOK_ORDER.getValue()));
        bookType = Parcels.unwrap(bundle.getParcelable(Enum.BUNDLE_KEY.KEY_BOOK_TYPE.getValue()));
        String roomNo = Parcels.unwrap(bundle.getParcelable(Enum.BUNDLE_KEY.KEY_ROOM_NO.getValue()));

        TextView tvRoom = (TextView) findViewById(R.id.tv_room_no);
        tvRoom.setText(roomNo);

        // For the service type this hides the free-request block, shrinks the date and time rows
        // to the content padding height, and hides the subtotal, VAT and service rows.
        if (bookType.equals(Enum.CONTENT_TYPE.KEY_SERVICE.getValue())) {
            findViewById(R.id.request_item_free).setVisibility(View.GONE);
            findViewById(R.id.frame_date).getLayoutParams().height = (int) getResources().getDimension(R.dimen.app_padding_content);
            findViewById(R.id.frame_time).getLayoutParams().height = (int) getResources().getDimension(R.dimen.app_padding_content);
            frameSubTotal.setVisibility(View.GONE);
            frameVat.setVisibility(View.GONE);
            frameServiceCharge.setVisibility(View.GONE);
        }

        // The progress bar is hidden on both success and failure, but a failure leaves every
        // detail view and the pager unfilled.
        callAPI(
                initAPI().getBookingAndOrderDetail(
                        Shared.getUser(getActivity()).getToken(),
                        Integer.parseInt(contentId), Shared.getAppLanguageId(getContext())
                ), new OnAPICallListener<Resp<BookingAndOrderDetail>>() {
                    @Override
                    public void onResponse(Call<Resp<BookingAndOrderDetail>> call, Resp<BookingAndOrderDetail> resp) {
                        Log.e("data", new Gson().toJson(resp));
                        progressbar.setVisibility(View.GONE);
                        mDataItemDetail = resp.getData();

                        // These must be set before setData runs, since the price calculation
                        // inside it reads them.
                        mCurrentVat = resp.getData().getVat();
                        mCurrentPercentServiceCharge = resp.getData().getServiceChargePercent();

                        setData(resp.getData());
                    }

                    @Override
                    public void onFailure(int code, String message, String errorMsg) {
                        progressbar.setVisibility(View.GONE);
                    }
                });

        // The click listener is attached, but onClick has no cases, so taps on this frame do
        // nothing.
        findViewById(R.id.frame_call).setOnClickListener(this);

    }

    /**
     * Reads only the first entry of the item list, so it expects the reply to hold at least one
     * item.
     */
    private void setData(BookingAndOrderDetail data) {
        listUrl = new ArrayList<>();
        // With no cover list, no banners are committed and listUrl stays empty; the pager then
        // reports 0 pages.
        if (mDataItemDetail.getListItem().get(0).getCover() != null) {
            List<BannerCover> listBanner = new ArrayList<>();
            for (int i = 0; i < mDataItemDetail.getListItem().get(0).getCover().size(); i++) {
                BannerCover bannerCover = new BannerCover();
                bannerCover.setUrl(mDataItemDetail.getListItem().get(0).getCover().get(i).getUrl());
                bannerCover.setThumbnailUrl(mDataItemDetail.getListItem().get(0).getCover().get(i).getThumbnailUrl());
                bannerCover.setMediaType(mDataItemDetail.getListItem().get(0).getCover().get(i).getMediaType());
                listBanner.add(bannerCover);
            }
            // Banners are committed in the same order as listUrl is filled below, so both lists
            // index the same covers.
            cn.jzvd.Shared.commitListBanner(getActivity(), listBanner);
            for (int i = 0; i < mDataItemDetail.getListItem().get(0).getCover().size(); i++) {
                listUrl.add(mDataItemDetail.getListItem().get(0).getCover().get(i).getUrl());
            }
        }
        ((TextView) findViewById(R.id.tv_title_toolbar)).setText(getResources().getString(R.string.my_booking_type_booking_title) + " " + data.getBillNo());
        ((TextView) findViewById(R.id.tv_name)).setText(data.getListItem().get(0).getTitle());
        ((TextView) findViewById(R.id.tv_detail_time)).setText(data.getListItem().get(0).getTime());

        TextView tvDetail = (TextView) findViewById(R.id.tv_detail);
        HandigoTools.setTextSupportLink(getActivity(),tvDetail,data.getListItem().get(0).getDescription());

        ((TextView) findViewById(R.id.tv_date)).setText(parseTimeToStr(data.getListItem().get(0).getSelectDate()));
        ((TextView) findViewById(R.id.tv_time)).setText(data.getListItem().get(0).getSelectTime());
        // Non-service types get a subtotal of unit price times quantity, e.g. 250 times 4 gives
        // 1000, which setResultPrice then breaks down.
        if (!bookType.equals(Enum.CONTENT_TYPE.KEY_SERVICE.getValue())) {
            mCurrentItems = data.getListItem().get(0).getQuantity();
            mCurrentPrice = data.getListItem().get(0).getPrice();
            setResultPrice(calculateSubTotalPrice(mCurrentPrice,mCurrentItems));
        }
        mFrameDateTime = (LinearLayout) findViewById(R.id.request_item_nofree);
        // The date and time block is hidden when the item has no date option.
        if (!mDataItemDetail.getListItem().get(0).isOptionDate()) {
            mFrameDateTime.setVisibility(View.GONE);
        }
        ((TextView) findViewById(R.id.item_quantity)).setText(String.valueOf(data.getListItem().get(0).getQuantity()));

        viewPagerImg = (ViewPager) findViewById(R.id.viewPager_image_item);
        CircleIndicator circleIndicator = (CircleIndicator) findViewById(R.id.view_indicator);
        // The adapter is created only here, after the reply arrives, because both getCount and
        // getItem read mDataItemDetail; it uses the child fragment manager so its pages belong to
        // this fragment.
        ImagePager imagePager = new ImagePager(getChildFragmentManager());
        viewPagerImg.setAdapter(imagePager);
        circleIndicator.setViewPager(viewPagerImg);
        HandigoTools.setViewpagerTransform(getActivity(), viewPagerImg);
    }

    /**
     * Pages are built lazily from the first item's cover list, one page per cover.
     */
    private class ImagePager extends FragmentPagerAdapter {
        ImagePager(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int i) {
            // Image covers pass their full URL, and every other media type passes its thumbnail
            // URL instead; each page also gets its index, the wrapped listUrl and the media type.
            String mediaType = mDataItemDetail.getListItem().get(0).getCover().get(i).getMediaType();
            return ImageGalleryFullScreenFragment.newInstance(i, mediaType.equals(Enum.BANNER_COVER.IMAGE.getValue()) ?  mDataItemDetail.getListItem().get(0).getCover().get(i).getUrl() : mDataItemDetail.getListItem().get(0).getCover().get(i).getThumbnailUrl(), Parcels.wrap(listUrl), mDataItemDetail.getListItem().get(0).getCover().get(i).getMediaType());
        }

        @Override
        public int getCount() {
            // A null cover list and an empty one both yield 0 pages.
            if (mDataItemDetail.getListItem().get(0).getCover() == null) {
                return 0;
            } else if (mDataItemDetail.getListItem().get(0).getCover().size() == 0) {
                return 0;
            } else {
                return mDataItemDetail.getListItem().get(0).getCover().size();
            }
        }
    }

    /**
     * Converts the server date text to day/month/year in the default locale, and returns "-" when
     * the text does not match the input pattern.
     */
    private String parseTimeToStr(String payload) {
        String result;
        try {
            SimpleDateFormat postFormat;
            postFormat = new SimpleDateFormat("yyyy-MM-dd'T'hh:mm:ss", Locale.getDefault());
            Date date = postFormat.parse(payload);
            postFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            result = postFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            result = "-";
        }
        return result;
    }

    @Override
    protected void eventBus(Bundle savedInstanceState) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    private void initToolbar() {
        // The back arrow finishes the activity and plays a right-to-left fade instead of the
        // default transition.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.fade_right_to_left_1, R.anim.fade_right_to_left_2);
            }
        });
    }

    /**
     * Shows the final price and its breakdown. Worked example: subtotal 1000 with 10% service
     * charge gives 100, 7% VAT on 1100 gives 77, and the total is 1177. A price of exactly 0 shows
     * the free label instead, and every breakdown row is hidden.
     */
    private void setResultPrice(double price) {
        // From here on mCurrentPrice holds the subtotal passed in, not the unit price.
        mCurrentPrice = price;
        // The comparison is exact, so only a subtotal of precisely 0 shows the free label.
        if (price == 0) {
            tvPrice.setText(getString(R.string.hotel_item_free));
            frameSubTotal.setVisibility(View.GONE);
            frameVat.setVisibility(View.GONE);
            frameServiceCharge.setVisibility(View.GONE);
            tvPrice.setVisibility(View.VISIBLE);
        } else {
            // The subtotal row shows the price before any charges, formatted by the shared helper.
            tvSubTotal.setText(HandigoTools.setStringCommasAndDigit(price));
            double mTotalServiceChargePrice = 0;
            // A percentage of 0 or below hides the row and leaves the service charge at 0, so it
            // adds nothing to the VAT base or the total.
            if (mCurrentPercentServiceCharge <= 0) {
                frameServiceCharge.setVisibility(View.GONE);
            } else {
                mTotalServiceChargePrice = calculatePercentToNumber(price, mCurrentPercentServiceCharge);
                tvServiceCharge.setText(String.format(getResources().getString(R.string.label_service_charge), mCurrentPercentServiceCharge));
                tvTotalServiceCharge.setText(HandigoTools.setStringCommasAndDigit(mTotalServiceChargePrice));
            }

            double mTotalVatPrice = 0;
            if (mCurrentVat <= 0) {
                frameVat.setVisibility(View.GONE);
            } else {
                // VAT is charged on the subtotal plus the service charge
                mTotalVatPrice = calculatePercentToNumber(price + mTotalServiceChargePrice, mCurrentVat);
                tvTxtVat.setText(String.format(getResources().getString(R.string.label_vat), mCurrentVat) + "%");
                tvVat.setText(HandigoTools.setStringCommasAndDigit(mTotalVatPrice));
            }

            // Adds the subtotal, the VAT and the service charge, with any hidden part counted as
            // 0.
            double totalPrice = calculateTotalPrice(price, mTotalVatPrice, mTotalServiceChargePrice);
            // The currency symbol comes from the hotel settings saved in shared storage and is
            // prefixed to the formatted total.
            tvPrice.setText(Shared.getHotelCurrency(getContext()).getSymbol() + HandigoTools.setStringCommasAndDigit(totalPrice));

        }
    }

    /**
     * Multiplies without rounding; rounding, if any, is left to the formatting helper.
     */
    public double calculateSubTotalPrice(double pricePerUnit, int units) {
        return pricePerUnit * units;
    }

    /**
     * Returns the percentage as an amount, e.g. 10 percent of 250 gives 25.
     */
    public double calculatePercentToNumber(double price, double perVat) {
        return (perVat * price) / 100;
    }
    /**
     * The argument order is subtotal, VAT, then service charge; since the sum is plain addition,
     * swapping them does not change the result.
     */
    public double calculateTotalPrice(double subTotalPrice, double priceVat, double serviceCharge) {
        return subTotalPrice + priceVat  + serviceCharge;
    }
}
