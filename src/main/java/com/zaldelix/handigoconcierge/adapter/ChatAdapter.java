package com.zaldelix.handigoconcierge.adapter;

import android.content.Context;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.module.model.Chat;

import java.util.ArrayList;

/**
 * Older form of ChatMeAdapter, used only by ChatFragmentOldVersion, which no screen hosts. It
 * follows the chat node it is given, appending each message as it arrives, and keeps each row's
 * database node for getRef. The row taps that reach the newer ChatFragment (translation, image
 * viewer, free call) have no such fragment here.
 */
public class ChatAdapter extends ChatMeAdapter {

    private final DatabaseReference mChatRef;
    private final ArrayList<DatabaseReference> mRefList = new ArrayList<>();
    private final ChildEventListener mChatListener = new ChildEventListener() {
        @Override
        public void onChildAdded(DataSnapshot dataSnapshot, String s) {
            Chat chat = dataSnapshot.getValue(Chat.class);
            chat.setChat_key(dataSnapshot.getKey());
            mRefList.add(mChatRef.child(dataSnapshot.getKey()));
            appendBottomPosition(chat);
        }

        @Override
        public void onChildChanged(DataSnapshot dataSnapshot, String s) {
        }

        @Override
        public void onChildRemoved(DataSnapshot dataSnapshot) {
        }

        @Override
        public void onChildMoved(DataSnapshot dataSnapshot, String s) {
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
        }
    };

    public ChatAdapter(Context context, DatabaseReference chatRef) {
        super(null, context, new ArrayList<Chat>());
        mChatRef = chatRef;
        chatRef.addChildEventListener(mChatListener);
    }

    public Chat getItem(int position) {
        return getItemChatList(position);
    }

    public DatabaseReference getRef(int position) {
        return mRefList.get(position);
    }

    /** Stops following the chat node. */
    public void cleanup() {
        mChatRef.removeEventListener(mChatListener);
    }
}
