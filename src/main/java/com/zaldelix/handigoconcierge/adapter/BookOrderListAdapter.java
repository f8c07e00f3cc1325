/*
 * Binds an order's line items into RecyclerView rows, keeping its own copy of the list. Each row
 * shows the title, the quantity as "x" plus the count, and the line total, or a free label when
 * that total is zero. The translate link asks the listener for a translation. On a non-empty
 * answer it shows the translation and flips the link so the next tap restores the original. The
 * row's translation state lives only in the link text.
 */
package com.zaldelix.handigoconcierge.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.module.model.BookingAndOrderDetailList;
import com.zaldelix.handigoconcierge.R;
import com.zaldelix.handigoconcierge.utils.HandigoTools;

import java.util.ArrayList;
import java.util.List;

/**
 * Item rows of an order: title, quantity and line price, with a link that swaps the title for its
 * translation and back.
 */
public class BookOrderListAdapter extends RecyclerView.Adapter<BookOrderListAdapter.ItemViewHolder> {

    private List<BookingAndOrderDetailList.ListItem> mItems = new ArrayList<>();
    private String mBookType;
    private OnItemClickListener mListener;

    /**
     * Copies the given items, so later changes to the caller's list are not seen; a null list
     * gives an empty adapter.
     */
    public BookOrderListAdapter(List<BookingAndOrderDetailList.ListItem> list, String bookType, OnItemClickListener listener) {
        if (list != null) {
            mItems.addAll(list);
        }
        mBookType = bookType;
        mListener = listener;
    }

    /**
     * Replaces every item and redraws all rows. Unlike the constructor, it needs a non-null list.
     */
    public void updateListAll(List<BookingAndOrderDetailList.ListItem> list) {
        mItems.clear();
        mItems.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_book_order, parent, false));
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {
        final BookingAndOrderDetailList.ListItem item = mItems.get(position);
        final Context context = holder.itemView.getContext();
        // Example: price 120.5 and quantity 2 give 241.0. A price or quantity of 0 gives 0, which
        // shows the free label.
        double linePrice = item.getPrice() * item.getQuantity();

        holder.tvTitle.setText(item.getTitle());
        holder.tvQuantity.setText("x" + item.getQuantity());
        holder.tvPrice.setText(linePrice == 0 ? context.getString(R.string.hotel_item_free) : HandigoTools.setStringCommasAndDigit(linePrice));
        // Rebinding a recycled row always resets it to the untranslated state, so a row never
        // keeps another item's link text.
        holder.tvTranslate.setText(R.string.chat_msg_translation);
        holder.tvTranslate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the translation is shown, the link restores the original title.
                if (holder.tvTranslate.getText().toString().equals(context.getString(R.string.chat_msg_original))) {
                    // Back to the original: the title and link return to how the bind left them.
                    holder.tvTitle.setText(item.getTitle());
                    holder.tvTranslate.setText(R.string.chat_msg_translation);
                    return;
                }
                // The listener does the translating and answers through onResponseTranslate,
                // possibly later.
                mListener.onTranslate(item.getTitle(), new onResponseTranslate() {
                    @Override
                    public void onResponse(String string) {
                        // A null or empty answer leaves the original title and the translate link
                        // unchanged.
                        if (string != null && !string.isEmpty()) {
                            holder.tvTitle.setText(string);
                            holder.tvTranslate.setText(R.string.chat_msg_original);
                        }
                    }
                });
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle, tvQuantity, tvPrice, tvTranslate;

        ItemViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_item_title);
            tvQuantity = itemView.findViewById(R.id.tv_item_quantity);
            tvPrice = itemView.findViewById(R.id.tv_item_price);
            tvTranslate = itemView.findViewById(R.id.tv_item_translate);
        }
    }

    /**
     * Implemented by whoever creates the adapter to translate a title and report the result
     * through the given callback.
     */
    public interface OnItemClickListener {
        void onTranslate(String string, onResponseTranslate listener);
    }

    public interface onResponseTranslate {
        void onResponse(String string);
    }
}
