/*
 * Runs the signed-in main screen. It has a three-page tab pager, an app-wide count of started
 * activities that detects moves to the background and back, and two local broadcast receivers.
 * Presence changes and logout both go out as an "adminStatusFirebase" broadcast. Logout then waits
 * for the CLEAR_SHAREDPRERENT broadcast, whose receiver clears stored state and moves to
 * LoginActivity. Notification types come in the launch intent or by broadcast and all pass through
 * onNotificationType. The callbacks and receivers are registered in onCreate and removed in
 * onDestroy, so they last exactly as long as this activity.
 */
package com.zaldelix.handigoconcierge;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zaldelix.handigoconcierge.activity.BookOrderTypeDiningActivity;
import com.zaldelix.handigoconcierge.activity.BookOrderTypeSpaActivity;
import com.zaldelix.handigoconcierge.conf.SingletonHandigo;
import com.zaldelix.handigoconcierge.fragment.ChatListFragment;
import com.zaldelix.handigoconcierge.fragment.MainFragment;
import com.zaldelix.handigoconcierge.fragment.NotificationFragment;
import com.zaldelix.handigoconcierge.fragment.SettingFragment;
import com.zaldelix.handigoconcierge.fragment.SplashScreenFragment;
import com.zaldelix.handigoconcierge.utils.Enum;
import com.zaldelix.handigoconcierge.utils.Enum.CONTENT_TYPE;
import com.zaldelix.handigoconcierge.utils.Enum.PUSH_NOTIFICATION;
import com.zaldelix.handigoconcierge.utils.HandigoDialog;
import com.zaldelix.handigoconcierge.utils.Shared;

import org.parceler.Parcels;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Main screen: chat list, bookings and settings tabs, with MainFragment doing the push-token and
 * presence work. Tells MainFragment when the app goes to the background and comes back, and
 * handles logout and notification taps.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Progress dialog shown from the logout confirmation until the stored state is cleared.
     */
    public static MaterialDialog mLogoutDialog;

    /**
     * Titles in page order. The array length is the page count, and its indices match TAB_CHAT,
     * TAB_BOOKINGS and the settings page at 2.
     */
    private static final int[] TAB_TITLES = {R.string.main_tab_chat, R.string.main_tab_bookings, R.string.main_tab_settings};
    private static final int TAB_CHAT = 0;
    private static final int TAB_BOOKINGS = 1;

    private ViewPager mViewPager;

    /**
     * Started activities of the app; when none is left the app is in the background.
     */
    private final Set<Activity> mStartedActivities = new HashSet<>();
    /**
     * Set on the first move to the background and never cleared. Because of this, the very first
     * start, before any background move, sends no foreground status.
     */
    private boolean mWentBackground;

    /**
     * Registered on the Application, so it sees the start and stop of every activity in the app,
     * not only this one.
     */
    private final Application.ActivityLifecycleCallbacks mLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityStarted(Activity activity) {
            // MainFragment marks the admin on screen by itself on the first start.
            if (mStartedActivities.isEmpty() && mWentBackground) {
                // A foreground move is the first activity start after the set emptied following a
                // background move, for example returning to the app from the home screen.
                Log.d("LifecycleHandler", "foreground");
                sendAdminStatus(true, false);
            }
            // The set is a HashSet, so starting an activity that is already tracked adds nothing.
            mStartedActivities.add(activity);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // remove returns false for an activity that was never tracked, such as one started
            // before these callbacks were registered. So only the stop that actually empties the
            // set counts as going to the background.
            if (mStartedActivities.remove(activity) && mStartedActivities.isEmpty()) {
                Log.d("LifecycleHandler", "background");
                // Arms the foreground check in onActivityStarted.
                mWentBackground = true;
                sendAdminStatus(false, false);
            }
        }

        // The remaining callbacks play no part in the count and do nothing.
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    /**
     * Sent by MainFragment once presence is written and the push token unregistered.
     */
    private final BroadcastReceiver mClearReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A fresh SplashScreenFragment is used only for its clearSharedPreference helper; the
            // listener runs once the stored state is gone.
            new SplashScreenFragment().clearSharedPreference(MainActivity.this, new SplashScreenActivity.OnClearLogoutListener() {
                @Override
                public void OnClearLogoutListener() {
                    // Records in shared storage that logout finished, before this screen is left.
                    Shared.commitIsLogoutApp(MainActivity.this, true);
                    // The dialog is static and is null-checked because the clear broadcast can
                    // arrive when logout() has not shown one.
                    if (mLogoutDialog != null && mLogoutDialog.isShowing()) {
                        mLogoutDialog.dismiss();
                    }
                    LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(MainActivity.this);
                    // Asks any chat and booking screens listening for these actions to close
                    // before the login screen opens.
                    broadcastManager.sendBroadcast(new Intent("finishChatFragment"));
                    broadcastManager.sendBroadcast(new Intent("finishBookingFragment"));
                    startActivity(new Intent(MainActivity.this, LoginActivity.class));
                    // Finishing takes this screen off the back stack, so back from the login
                    // screen does not return here.
                    finish();
                }
            });
        }
    };

    /**
     * Notification taps forwarded by ManageNotification while this activity runs.
     */
    private final BroadcastReceiver mNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // fromBroadcast is true here, so a free_call type does open the free-call sign-in.
            onNotificationType(intent.getStringExtra(PUSH_NOTIFICATION.KEY_NOTIFICATION_CHECK_TYPE.getValue()), true);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Marks the main screen as alive in the shared singleton until onDestroy clears the flag.
        SingletonHandigo.getInstance().setIsMainActivity(true);
        // Starts on the chat list, which is page 0 and the page the pager shows first.
        SingletonHandigo.getInstance().setCurrentFragment(Enum.CURRENT_FRAGMENT.FRAGMENT_CHATLIST.getValue());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_name);
        findViewById(R.id.btn_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // logout() runs only after the user confirms in this dialog.
                HandigoDialog.logoutApp(MainActivity.this, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        logout();
                    }
                });
            }
        });

        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        // All three tabs are created at once, so the bookings list loads before it is opened.
        mViewPager.setOffscreenPageLimit(2);
        // Pages are created by position: 0 gives the chat list, 1 gives bookings
        // (NotificationFragment), and any other position gives settings.
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                if (position == TAB_CHAT) {
                    return new ChatListFragment();
                } else if (position == TAB_BOOKINGS) {
                    return new NotificationFragment();
                }
                return new SettingFragment();
            }

            @Override
            public int getCount() {
                return TAB_TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // position ranges from 0 to getCount() - 1, which always indexes TAB_TITLES.
                return getString(TAB_TITLES[position]);
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            // Example: selecting the bookings page (1) stores
            // Enum.CURRENT_FRAGMENT.values()[1].getValue() as the current fragment.
            @Override
            public void onPageSelected(int position) {
                // The tabs are in the order of Enum.CURRENT_FRAGMENT.
                SingletonHandigo.getInstance().setCurrentFragment(Enum.CURRENT_FRAGMENT.values()[position].getValue());
            }
        });
        ((TabLayout) findViewById(R.id.tab_layout)).setupWithViewPager(mViewPager);

        // MainActivity's own onStart follows onCreate, so it is the first activity this
        // registration counts.
        getApplication().registerActivityLifecycleCallbacks(mLifecycleCallbacks);
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        // Both receivers use LocalBroadcastManager, so only broadcasts sent inside this process
        // reach them.
        broadcastManager.registerReceiver(mClearReceiver, new IntentFilter(Enum.BROADCAST_RECEIVER.CLEAR_SHAREDPRERENT.getValue()));
        broadcastManager.registerReceiver(mNotificationReceiver, new IntentFilter(Enum.BROADCAST_RECEIVER.BOARDCAST_NOTIFICATION_TO_MAIN.getValue()));

        // Runs only on a fresh start, so a recreated screen neither adds a second MainFragment nor
        // repeats the launch intent's notification.
        if (savedInstanceState == null) {
            // Added now, so MainFragment's receivers exist before a launch notification is acted on.
            getSupportFragmentManager().beginTransaction().add(R.id.main_container, new MainFragment()).commitNow();
            // fromBroadcast is false here, so a free_call type in the launch intent is ignored.
            onNotificationType(getIntent().getStringExtra(PUSH_NOTIFICATION.KEY_NOTIFICATION_CHECK_TYPE.getValue()), false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Becomes the singleton's current context each time it comes to the front, as HostActivity
        // screens do.
        SingletonHandigo.getInstance().setCurrentContext(this);
    }

    @Override
    protected void onDestroy() {
        // Undoes each of onCreate's registrations, so no callback or receiver outlives the
        // activity.
        SingletonHandigo.getInstance().setIsMainActivity(false);
        getApplication().unregisterActivityLifecycleCallbacks(mLifecycleCallbacks);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mClearReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mNotificationReceiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back does not finish this screen directly; it hands over to HandigoDialog.exitApp.
        HandigoDialog.exitApp(this);
    }

    /**
     * Acts on a notification type: "chat=key=title" opens that chat, "booking=id=title=service"
     * shows the bookings tab and opens that booking, "remind_booking" shows the bookings tab,
     * "remind_chat" the chat tab, "logout" logs out and "free_call" opens the free-call sign-in (at
     * launch MainFragment already does that).
     */
    private void onNotificationType(String type, boolean fromBroadcast) {
        // An intent or broadcast without a type means there is nothing to do.
        if (type == null) {
            return;
        }
        // The limit of 3 keeps any further '=' inside the last part. Example: "booking=42=101=spa"
        // splits into "booking", "42" and "101=spa", while "remind_chat" gives a single part.
        String[] parts = type.split("=", 3);
        // A chat type needs both key and title. With fewer parts no later branch matches either,
        // so nothing happens.
        if (parts[0].equals(PUSH_NOTIFICATION.KEY_NOTIFICATION_TYPE_CHAT.getValue()) && parts.length == 3) {
            Intent intent = new Intent(this, ChatActivity.class);
            intent.putExtra(Enum.BUNDLE_KEY.KEY_KEY.getValue(), parts[1]);
            intent.putExtra(Enum.BUNDLE_KEY.KEY_ROOM_NO.getValue(), parts[2]);
            startActivity(intent);
        } else if (parts[0].equals(PUSH_NOTIFICATION.KEY_NOTIFICATION_TYPE_BOOKING.getValue())
                || parts[0].equals(PUSH_NOTIFICATION.KEY_NOTIFICATION_TYPE_REMIND_BOOKING.getValue())) {
            // Both booking and remind_booking show the bookings tab; only a booking with all three
            // parts also opens its detail.
            mViewPager.setCurrentItem(TAB_BOOKINGS);
            if (parts[0].equals(PUSH_NOTIFICATION.KEY_NOTIFICATION_TYPE_BOOKING.getValue()) && parts.length == 3) {
                openBooking(parts[1], parts[2]);
            }
        } else if (parts[0].equals(PUSH_NOTIFICATION.KEY_NOTIFICATION_TYPE_REMIND_CHAT.getValue())) {
            mViewPager.setCurrentItem(TAB_CHAT);
        } else if (parts[0].equals(PUSH_NOTIFICATION.KEY_NOTIFICATION_TYPE_LOGOUT.getValue())) {
            logout();
        } else if (parts[0].equals(PUSH_NOTIFICATION.KEY_NOTIFICATION_TYPE_FREE_CALL.getValue()) && fromBroadcast) {
            // The sign-in receives the stored user's email under the free-call key.
            Intent intent = new Intent(this, com.zaldelix.handigo_module.sinch.LoginActivity.class);
            intent.putExtra(Enum.BUNDLE_KEY.KEY_REGIS_FREE_CALL.getValue(), Shared.getUser(this).getEmail());
            startActivity(intent);
        }
    }

    /**
     * Opens a booking's detail screen as a row of the bookings tab does; titleAndService is
     * "room no=service name", and a service name that is no content type opens nothing.
     */
    private void openBooking(String id, String titleAndService) {
        // The last '=' separates room number from service, so the room number may itself contain
        // '='. Example: "101=spa" gives split 3, service "spa" and room "101".
        int split = titleAndService.lastIndexOf('=');
        String service = titleAndService.substring(split + 1);
        Class<?> detail = null;
        // Dining, item and souvenir orders open the dining detail; spa, service and activities
        // open the spa detail.
        if (Arrays.asList(CONTENT_TYPE.KEY_DINING.getValue(), CONTENT_TYPE.KEY_ITEM.getValue(), CONTENT_TYPE.KEY_SOUVENIR.getValue()).contains(service)) {
            detail = BookOrderTypeDiningActivity.class;
        } else if (Arrays.asList(CONTENT_TYPE.KEY_SPA.getValue(), CONTENT_TYPE.KEY_SERVICE.getValue(), CONTENT_TYPE.KEY_ACTIVITIES.getValue()).contains(service)) {
            detail = BookOrderTypeSpaActivity.class;
        }
        if (detail == null) {
            return;
        }
        Intent intent = new Intent(this, detail);
        // The id, service and room number are each wrapped with Parcels.wrap under the book-order,
        // book-type and room-no keys.
        intent.putExtra(Enum.BUNDLE_KEY.KEY_BOOK_ORDER.getValue(), Parcels.wrap(id));
        intent.putExtra(Enum.BUNDLE_KEY.KEY_BOOK_TYPE.getValue(), Parcels.wrap(service));
        intent.putExtra(Enum.BUNDLE_KEY.KEY_ROOM_NO.getValue(), Parcels.wrap(titleAndService.substring(0, split)));
        startActivity(intent);
        // Applies a custom enter and exit animation pair for the detail screen.
        overridePendingTransition(R.anim.fade_left_to_right_1, R.anim.fade_left_to_right_2);
    }

    /**
     * MainFragment marks the admin off screen and unregisters the push token, then broadcasts
     * CLEAR_SHAREDPRERENT, which mClearReceiver completes.
     */
    private void logout() {
        // Cannot be cancelled by back or an outside touch, so it stays up until mClearReceiver
        // dismisses it.
        mLogoutDialog = new MaterialDialog.Builder(this)
                .content(R.string.label_loading)
                .progress(true, 0)
                .cancelable(false)
                .show();
        // isOnScreen false with isLogout true marks this as a logout rather than a plain
        // background move.
        sendAdminStatus(false, true);
    }

    private void sendAdminStatus(boolean isOnScreen, boolean isLogout) {
        // The action and the two extra names are what the receiving side reads. is_onscreen alone
        // signals foreground or background; is_logout starts the logout cleanup.
        Intent intent = new Intent("adminStatusFirebase");
        intent.putExtra("is_onscreen", isOnScreen);
        intent.putExtra("is_logout", isLogout);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
