package com.zaldelix.handigoconcierge;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.zaldelix.handigoconcierge.conf.SingletonHandigo;
import com.zaldelix.handigoconcierge.fragment.ChatFragment;
import com.zaldelix.handigoconcierge.utils.Enum;

/**
 * Hosts one chat room. Extras: key (room key), room_no (shown name) and UNREAD_COUNT.
 */
public class ChatActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        // ChatFragment reads the room's unread count from here to scroll to the first unread
        // message.
        SingletonHandigo.getInstance().getChatUnreadCount().put(
                getIntent().getStringExtra(Enum.BUNDLE_KEY.KEY_ROOM_NO.getValue()),
                getIntent().getIntExtra("UNREAD_COUNT", 0));
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new ChatFragment()).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        SingletonHandigo.getInstance().setCurrentContext(this);
    }
}
