/*
 * Acts as the tap target for the app's notifications: a transparent screen that forwards the
 * notification's check-type string and then closes itself. When the shared singleton reports
 * MainActivity as running, the string goes to that screen by local broadcast. Otherwise
 * MainActivity is started with it, unless the current screen is the splash or login screen, in
 * which case the tap does nothing more.
 */
package com.zaldelix.handigoconcierge.listener;

import static com.zaldelix.handigoconcierge.utils.Enum.BROADCAST_RECEIVER.BOARDCAST_NOTIFICATION_TO_MAIN;
import static com.zaldelix.handigoconcierge.utils.Enum.PUSH_NOTIFICATION.KEY_NOTIFICATION_CHECK_TYPE;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;

import com.zaldelix.handigoconcierge.LoginActivity;
import com.zaldelix.handigoconcierge.MainActivity;
import com.zaldelix.handigoconcierge.R;
import com.zaldelix.handigoconcierge.SplashScreenActivity;
import com.zaldelix.handigoconcierge.conf.SingletonHandigo;

public class ManageNotification extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.view_transparent);

        Bundle extras = getIntent().getExtras();


        if(SingletonHandigo.getInstance().getIsMainActivity()) //running MainActivity
        {
            if(extras != null)
            {
                Intent intent = new Intent(BOARDCAST_NOTIFICATION_TO_MAIN.getValue());
                // Only the check-type string is copied; no other extra of the launching intent is
                // forwarded.
                intent.putExtra(KEY_NOTIFICATION_CHECK_TYPE.getValue(), extras.getString(KEY_NOTIFICATION_CHECK_TYPE.getValue()));

                LocalBroadcastManager.getInstance(ManageNotification.this).sendBroadcast(intent);
            }
        }
        else
        {
            if(extras != null)
            {
                if(!(SingletonHandigo.getInstance().getCurrentContext() instanceof SplashScreenActivity) && !(SingletonHandigo.getInstance().getCurrentContext() instanceof LoginActivity))
                {
                    Intent intent = new Intent(ManageNotification.this, MainActivity.class);
                    intent.putExtra(KEY_NOTIFICATION_CHECK_TYPE.getValue(), extras.getString(KEY_NOTIFICATION_CHECK_TYPE.getValue()));
                    startActivity(intent);
                }

            }
        }

        // finish runs on every path, null extras included, so this screen does not stay on the
        // back stack after forwarding.
        finish();
    }
}
