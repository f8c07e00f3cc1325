package com.zaldelix.handigoconcierge.adapter;

import android.content.Context;

import com.google.firebase.database.DatabaseReference;
import com.module.model.Chat;
import com.zaldelix.handigoconcierge.fragment.ChatFragment;

import java.util.ArrayList;

/**
 * Older name of ChatMeAdapter, used only by ChatFragmentOldVersion, which no screen hosts. Rows
 * are read by position and each row's database node comes from getRef.
 */
public abstract class ChatAdapter extends ChatMeAdapter {

    public ChatAdapter(ChatFragment chatFragment, Context context, ArrayList<Chat> chatList) {
        super(chatFragment, context, chatList);
    }

    public Chat getItem(int position) {
        return getItemChatList(position);
    }

    public abstract DatabaseReference getRef(int position);
}
