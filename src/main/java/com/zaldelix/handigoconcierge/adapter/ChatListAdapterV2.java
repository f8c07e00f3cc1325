/*
 * Shows a list of chat summaries, one row per ChatStatus, with room number, latest message, an
 * online or offline marker, an unread badge and a relative time, and opens ChatActivity when a row
 * is tapped. Rows are never removed from the adapter. Search and invalid room numbers instead
 * collapse a row to zero size during binding, so every bind must restore the full size of rows
 * that should show. The search query is shared state: search sets it and each bind reads it, and
 * both search and addAllDataChat rebind every row.
 */
package com.zaldelix.handigoconcierge.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.module.model.ChatStatus;
import com.zaldelix.handigoconcierge.ChatActivity;
import com.zaldelix.handigoconcierge.R;
import com.zaldelix.handigoconcierge.utils.Enum.BUNDLE_KEY;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ChatListAdapterV2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "ChatListActivity";
    private Context mContext;
    private String mSearchRoom;
    private DateFormat dateFormat;
    private SimpleDateFormat spDateFormat;
    private List<ChatStatus> mChatList = new ArrayList<>();

    public ChatListAdapterV2(Context mContext, ArrayList<ChatStatus> chatList) {
        this.mContext = mContext;
        // The adapter keeps the caller's list object rather than a copy, so addAllDataChat clears
        // and refills that same list in place.
        this.mChatList = chatList;

        spDateFormat = new SimpleDateFormat("HH:mm", new Locale("en"));
        dateFormat = new SimpleDateFormat("HH:mm dd MMM yyyy", new Locale("en"));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_chat_list, parent, false);
        return new ChatListHolder(view);
    }

    public void addAllDataChat(List<ChatStatus> list) {
        mChatList.clear();
        mChatList.addAll(list);
        notifyDataSetChanged();
    }

    public static class ChatListHolder extends RecyclerView.ViewHolder {
        private LinearLayout panelChatList;
        private TextView tvName;
        private TextView tvChat;
        private TextView tvUnreadChat;
        private TextView tvChatDate;
        private CircleImageView imgHotel;
        private View viewOffline;
        private View viewOnline;

        private ChatListHolder(View itemView) {
            super(itemView);
            panelChatList = itemView.findViewById(R.id.panel_chat_list);
            tvName = itemView.findViewById(R.id.tv_name);
            tvChat = itemView.findViewById(R.id.tv_chat);
            tvUnreadChat = itemView.findViewById(R.id.tv_unread_chat);
            tvChatDate = itemView.findViewById(R.id.tv_chat_date);
            imgHotel = itemView.findViewById(R.id.img_hotel);
            viewOffline = itemView.findViewById(R.id.view_offline);
            viewOnline = itemView.findViewById(R.id.view_online);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        try {

            // The cast holds because onCreateViewHolder only creates ChatListHolder instances.
            ChatListHolder holders = (ChatListHolder) holder;
            final ChatStatus chatStatus = mChatList.get(position);

            if (chatStatus != null) {
                // A row passes the filter when there is no query or when the lowercased room
                // number contains the query as given. The query itself is not lowercased here, so
                // an uppercase letter in it cannot match.
                if (mSearchRoom == null || mSearchRoom.equals("") || (chatStatus.getRoom_no() != null && chatStatus.getRoom_no().toLowerCase().contains(mSearchRoom))) {
                    // Holders are recycled, so a holder collapsed for an earlier row must get its
                    // full width and wrapping height back here or it would stay invisible.
                    holders.panelChatList.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                    if (mSearchRoom != null && !mSearchRoom.equals("")) {
                        // The name is normalised before it is searched and shown: trimmed, runs of
                        // spaces collapsed and newlines removed. For example "Room  12" with query
                        // "12" becomes "Room 12", with startPos 5 and endPos 7, so characters 5
                        // and 6 are coloured.
                        String text = chatStatus.getRoom_no() == null ? "" : (chatStatus.getRoom_no().trim().replaceAll(" +", " ").replaceAll("\n", ""));

                        int startPos = text.toLowerCase().indexOf(mSearchRoom);
                        int endPos = startPos + mSearchRoom.length();

                        Spannable spanText = new SpannableString(text);
                        // A query that only matches the raw room number is not found in this
                        // text, so the name is shown without a highlight.
                        if (startPos >= 0) {
                            spanText.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.colorSecondary)), startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }

                        holders.tvName.setText(spanText, TextView.BufferType.SPANNABLE);
                    }
                } else {
                    // A zero-by-zero layout hides a non-matching row while keeping it in the item
                    // count.
                    holders.panelChatList.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
                }

                if (chatStatus.getIs_offline() == true) {
                    holders.viewOffline.setVisibility(View.VISIBLE);
                    holders.viewOnline.setVisibility(View.GONE);
                } else {
                    holders.viewOffline.setVisibility(View.GONE);
                    holders.viewOnline.setVisibility(View.VISIBLE);
                }


                // Placeholder room numbers hide the row even when the search branch above restored
                // its size, because this check runs later and sets the size again.
                if (chatStatus.getRoom_no() == null || chatStatus.getRoom_no().equals("Not defined") || chatStatus.getRoom_no().equals("undefined") || chatStatus.getRoom_no().equals("null")) {
                    holders.panelChatList.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
                } else {
                    if (chatStatus.getRoom_no() != null) {
                        // With a query active the highlighted name was already set above, so the
                        // plain name is only written when there is no query.
                        if (mSearchRoom == null || mSearchRoom.equals("")) {
                            String roomNo = chatStatus.getRoom_no() != null ? chatStatus.getRoom_no().trim().replaceAll(" +", " ").replaceAll("\n", "") : "";
                            holders.tvName.setText(roomNo);
                        }
                    }
                }

                holders.tvChat.setText(chatStatus.getLatest_chat());

                // The badge caps at 999: a count of 1200 shows "999+", 42 shows "42", and zero or
                // less hides the badge.
                if (chatStatus.getUnread_admin_count() > 0) {
                    if (chatStatus.getUnread_admin_count() > 999) {
                        holders.tvUnreadChat.setText("999+");
                    } else {
                        holders.tvUnreadChat.setText(String.valueOf(chatStatus.getUnread_admin_count()));
                    }
                    holders.tvUnreadChat.setVisibility(View.VISIBLE);
                } else {
                    holders.tvUnreadChat.setVisibility(View.GONE);
                }

                if (chatStatus.getUpdate_date() != null) {
                    // The value is treated as epoch milliseconds, since setDisplayDateTime
                    // compares it with System.currentTimeMillis after passing it through double
                    // and back to long.
                    String displayTime = setDisplayDateTime(chatStatus.getUpdate_date().longValue());
                    holders.tvChatDate.setText(displayTime);
                } else {
                    holders.tvChatDate.setText("-");
                }

                holders.panelChatList.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The key comes from the list at the position captured when the row was
                        // bound. The room number is read from the name view's current text, so
                        // during a search it is the normalised name without its highlight.
                        Intent intent = new Intent(mContext, ChatActivity.class);
                        intent.putExtra(BUNDLE_KEY.KEY_KEY.getValue(), mChatList.get(position).getKey_firebase());
                        intent.putExtra(BUNDLE_KEY.KEY_ROOM_NO.getValue(), ((TextView) view.findViewById(R.id.tv_name)).getText().toString());
                        intent.putExtra("UNREAD_COUNT", chatStatus.getUnread_admin_count());
                        mContext.startActivity(intent);
                    }
                });

            } else {
                holders.panelChatList.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
            }
        } catch (Exception e) {
            // Any failure while binding is logged and swallowed, leaving the row with whatever was
            // set before the exception.
            Log.e("Exception : ", String.valueOf(e.getMessage()));
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return mChatList.size();
    }

    /**
     * Setting the query rebinds every row. Filtering happens in onBindViewHolder, so getItemCount
     * still counts rows that end up hidden.
     */
    public void search(String query) {
        mSearchRoom = query;
        notifyDataSetChanged();
    }

    private String setDisplayDateTime(double dateTime) {
        Long currentTime = System.currentTimeMillis();
        Long displayTime = (long) dateTime;
        SimpleDateFormat formatter;
        String showTime = "";

        // The difference is the current time minus the timestamp, so a timestamp up to one minute
        // old, or any timestamp in the future, gives the just-now text.
        if ((currentTime - displayTime) <= DateUtils.MINUTE_IN_MILLIS) {
            return mContext.getResources().getString(R.string.time_notification_justnow);
        } else if ((currentTime - displayTime) <= DateUtils.DAY_IN_MILLIS) {
            // Up to one day old, the platform gives relative text at minute resolution; a
            // timestamp 3 hours old (10,800,000 ms) lands here.
            showTime = DateUtils.getRelativeTimeSpanString(displayTime, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
        } else {
            // Older timestamps get an absolute 12-hour date and time in the device's default
            // locale.
            formatter = new SimpleDateFormat("dd/MM/yyyy hh:mm a");
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(displayTime);
            showTime = formatter.format(calendar.getTime());
        }
        return showTime;
    }
}
