package com.zaldelix.handigoconcierge;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.zaldelix.handigoconcierge.conf.SingletonHandigo;
import com.zaldelix.handigoconcierge.fragment.ChatFragment;
import com.zaldelix.handigoconcierge.utils.Enum;

/**
 * Hosts one chat room. Extras: key (room key), room_no (shown name) and UNREAD_COUNT.
 */
public class ChatActivity extends HostActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ChatFragment reads the room's unread count from here to scroll to the first unread
        // message.
        SingletonHandigo.getInstance().getChatUnreadCount().put(
                getIntent().getStringExtra(Enum.BUNDLE_KEY.KEY_ROOM_NO.getValue()),
                getIntent().getIntExtra("UNREAD_COUNT", 0));
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Fragment createFragment() {
        return new ChatFragment();
    }
}
