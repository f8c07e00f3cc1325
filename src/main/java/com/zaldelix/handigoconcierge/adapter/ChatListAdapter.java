package com.zaldelix.handigoconcierge.adapter;

import android.content.Context;

import com.module.model.ChatStatus;

import java.util.ArrayList;

/**
 * Older name of ChatListAdapterV2; ChatListFragment only keeps an unused field of this type.
 */
public class ChatListAdapter extends ChatListAdapterV2 {

    public ChatListAdapter(Context context, ArrayList<ChatStatus> chatList) {
        super(context, chatList);
    }
}
