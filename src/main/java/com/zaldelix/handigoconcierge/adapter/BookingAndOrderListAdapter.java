/*
 * Feeds a RecyclerView from a list of booking and order entries in which a null entry, kept at the
 * end, stands for a loading row. getItemViewType picks the row kind from whether the entry is
 * null, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills only real
 * rows. Paging callers replace the list with addBookingAndOrders, then call insertProgress before
 * a fetch, removeProgress when it returns and appendBottomPosition with the new page. That order
 * matters: appending before removing leaves the null in the middle, where removeProgress no longer
 * finds it.
 */
package com.zaldelix.handigoconcierge.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.module.model.BookingAndOrderListHotel;
import com.zaldelix.handigoconcierge.R;
import com.zaldelix.handigoconcierge.fragment.NotificationFragment;
import com.zaldelix.handigoconcierge.utils.Enum;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of bookings and orders, each with a status button that asks the fragment to move the bill
 * one step. A null entry stands for the loading row shown while the next page is fetched.
 */
public class BookingAndOrderListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row kinds returned by getItemViewType: real entries get VIEW_ITEM, null entries get
     * VIEW_PROGRESS.
     */
    private static final int VIEW_ITEM = 1;
    private static final int VIEW_PROGRESS = 0;

    private Context mContext;
    private NotificationFragment mFragment;
    private OnItemClickListener mListener;
    /**
     * Every change to this list must be followed by a notify call, as each method below does, or
     * the RecyclerView's cached positions and counts go stale.
     */
    public List<BookingAndOrderListHotel.BookingAndOrder> items = new ArrayList<>();

    public BookingAndOrderListAdapter(Context context, BookingAndOrderListHotel list, NotificationFragment fragment, OnItemClickListener listener) {
        mContext = context;
        mFragment = fragment;
        mListener = listener;
        // A null list leaves the adapter empty.
        if (list != null) {
            items.addAll(list);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position) == null ? VIEW_PROGRESS : VIEW_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == VIEW_ITEM) {
            return new BookingViewHolder(inflater.inflate(R.layout.item_booking_order, parent, false));
        }
        // Any view type other than VIEW_ITEM gets the loading layout.
        return new ViewProgress(inflater.inflate(R.layout.item_loading, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Loading rows have no data to bind.
        if (!(holder instanceof BookingViewHolder)) {
            return;
        }
        final BookingViewHolder vh = (BookingViewHolder) holder;
        final BookingAndOrderListHotel.BookingAndOrder item = items.get(position);
        vh.tvRoomNumber.setText(item.getRoom_number());
        vh.tvServiceName.setText(item.getServiceName());
        vh.tvBillNo.setText(item.getBillNo());
        vh.btnStatus.setText(getStatusText(item.getStatus()));

        vh.btnStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time rather than captured at bind time, because rows
                // may have shifted since binding; it can be RecyclerView.NO_POSITION (-1) while
                // the row is being removed.
                mFragment.setCompleteBill(item, vh.getAdapterPosition(), new OnStatusClickListener() {
                    @Override
                    public void OnStatusClickListener(String status) {
                        // The fragment has already set the new status on the item; rebind its row.
                        int index = items.indexOf(item);
                        // The index is looked up again because the list may have been cleared or
                        // reloaded while the fragment worked; indexOf gives -1 in that case and
                        // nothing is rebound.
                        if (index >= 0) {
                            notifyItemChanged(index);
                        }
                    }
                });
            }
        });
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap anywhere else on the row hands the entry to the screen's listener.
                mListener.onItemClick(item);
            }
        });
    }

    /**
     * "open" shows "Open", "receive" "Receive", "complete" "Complete"; anything else as it is.
     */
    private String getStatusText(String status) {
        // Each comparison is called on the constant, so a null status matches nothing and is
        // returned as null.
        if (Enum.BOOKING_STATUS.STATUS_OPEN.getValue().equals(status)) {
            return mContext.getString(R.string.booking_status_open);
        } else if (Enum.BOOKING_STATUS.STATUS_RECEIVE.getValue().equals(status)) {
            return mContext.getString(R.string.booking_status_receive);
        } else if (Enum.BOOKING_STATUS.STATUS_COMPLETE.getValue().equals(status)) {
            return mContext.getString(R.string.booking_status_complete);
        }
        return status;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void addBookingAndOrders(BookingAndOrderListHotel list) {
        // Replaces everything, including any loading row; unlike the constructor, this needs a
        // non-null list.
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    public void appendBottomPosition(BookingAndOrderListHotel list) {
        int start = items.size();
        items.addAll(list);
        // New rows go after the current ones, e.g. with 20 rows and a page of 10 the range 20 to
        // 29 is announced.
        notifyItemRangeInserted(start, list.size());
    }

    public void insertProgress() {
        // The loading row is always appended, so it sits at position size − 1.
        items.add(null);
        notifyItemInserted(items.size() - 1);
    }

    public void removeProgress() {
        int last = items.size() - 1;
        // Only a null in the last slot is removed, so a second call, or a call with no loading
        // row, changes nothing.
        if (last >= 0 && items.get(last) == null) {
            items.remove(last);
            notifyItemRemoved(last);
        }
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Holds the row's views, looked up once per inflated row and reused on every bind.
     */
    private static class BookingViewHolder extends RecyclerView.ViewHolder {
        TextView tvRoomNumber, tvServiceName, tvBillNo;
        Button btnStatus;

        BookingViewHolder(View itemView) {
            super(itemView);
            tvRoomNumber = itemView.findViewById(R.id.tv_room_number);
            tvServiceName = itemView.findViewById(R.id.tv_service_name);
            tvBillNo = itemView.findViewById(R.id.tv_bill_no);
            btnStatus = itemView.findViewById(R.id.btn_status);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(BookingAndOrderListHotel.BookingAndOrder bookingAndOrder);
    }

    public interface OnStatusClickListener {
        void OnStatusClickListener(String status);
    }
}
