/*
 * Carries out the logout cleanup for SplashScreenActivity, starting from logoutClearAll. It reads
 * the hotel's free-call admin node once from the realtime database. If that node exists, it sets
 * is_onscreen and a last_onscreen timestamp under each admin key saved in Shared. It then asks the
 * server to drop the FCM token for this user's email. Whether that call succeeds or fails, it
 * wipes the saved session, the badge and the notifications, then calls the listener.
 */
package com.zaldelix.handigoconcierge.fragment;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.JsonObject;
import com.module.api.OnAPICallListener;
import com.module.fragment.LFIREFragment;
import com.module.model.RegisterFCM;
import com.zaldelix.handigoconcierge.MainActivity;
import com.zaldelix.handigoconcierge.R;
import com.zaldelix.handigoconcierge.SplashScreenActivity;
import com.zaldelix.handigoconcierge.utils.Enum;
import com.zaldelix.handigoconcierge.utils.Shared;

import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

import retrofit2.Call;

public class SplashScreenFragment extends LFIREFragment {

    /**
     * Built on each call from the saved user's hotel key and read again inside the database
     * callback.
     */
    private String PATH_FREECALL_ADMIN;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.splash_screen_fragment, container, false);
    }

    @Override
    protected void initFragment() {

    }

    /**
     * The user must still be saved in Shared, since both this path and the later unregister
     * request read from it.
     */
    public void logoutClearAll(final boolean isOnScreen, final Context context, final SplashScreenActivity.OnClearLogoutListener listener) {
        PATH_FREECALL_ADMIN = "hotel_id:"+ Shared.getUser(context).getHotelAppKey() + "/free_call/admin";

        getDatabaseRef().child(PATH_FREECALL_ADMIN).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // If the fragment is detached when the read returns, nothing more runs: no
                // unregister, no wipe and no listener call.
                if(!isAdded()) return;

                if(dataSnapshot.exists()) {
                    List<String> ids = Shared.getAdminFreeCallUniqueKey(context);
                    for(int i=0; i<ids.size(); i++) {
                        // Each stored admin key gets isOnScreen and a server timestamp under its
                        // own child of the admin path.
                        setValue(PATH_FREECALL_ADMIN + "/" + ids.get(i) + "/is_onscreen", isOnScreen);
                        setTimeStampValue(PATH_FREECALL_ADMIN + "/" + ids.get(i) + "/last_onscreen");
                    }
                }

                unRegisterTokenFCM(context, listener);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A cancelled read skips both the admin writes and the unregister request, and
                // goes straight to the wipe after closing the main logout dialog.
                MainActivity.mLogoutDialog.dismiss();
                clearSharedPreference(context, listener);
            }
        });
    }

    private void unRegisterTokenFCM(final Context context, final SplashScreenActivity.OnClearLogoutListener listener) {
        JsonObject params = new JsonObject();
        params.addProperty("ref_code", Shared.getUser(context).getEmail());
        params.addProperty("app_type", 2);

        callAPIBaseModel(initAPI().unRegisterTokenFCM(Shared.getUser(context).getToken(), params), new OnAPICallListener<RegisterFCM>() {
            @Override
            public void onResponse(Call<RegisterFCM> call, RegisterFCM fcm) {
                clearSharedPreference(context, listener);
            }

            @Override
            public void onFailure(int code, String message, String message_detail) {
                Log.e("unRegisterToken_Fail", message);
                // Local data is wiped even when the request fails, so the device is logged out;
                // the toast reports the error.
                clearSharedPreference(context, listener);
                Toast.makeText(context, R.string.logout_error_message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void clearSharedPreference(Context context, SplashScreenActivity.OnClearLogoutListener listener) {
        // Resets each saved value to its logged-out default: no user, token not registered,
        // auto-translate off, both unread counts zero, no admin keys, notifications on, English.
        Shared.commitUser(context, null);
        Shared.commitRegisterToken(context, false);
        Shared.commitIsAutoTranslate(context, false);
        Shared.commitUnreadNotification(context, 0);
        Shared.commitUnreadChat(context, 0);
        Shared.commitAdminFreeCallUniqueKey(context, null);
        Shared.commitIsOpenNotification(context, true);
        Shared.commitAppLanguage(context, Enum.LANG.EN.getValue());

        try {
            // Any exception from clearing the launcher badge is ignored, so the rest of the
            // cleanup still runs.
            ShortcutBadger.applyCount(context, 0);
        } catch (Exception e) {

        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }

        // Called last, after all saved values and notifications have been cleared.
        listener.OnClearLogoutListener();
    }
}
