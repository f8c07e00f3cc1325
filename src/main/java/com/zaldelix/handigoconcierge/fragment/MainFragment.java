/*
 * Keeps the signed-in hotel admin's free-call presence in the Firebase Realtime Database in step
 * with the app, and registers or removes the device's push token with the backend. On create it
 * hooks two local broadcasts and asks for the latest app version. initFragment then loads the
 * admin's entry keys under the hotel's free_call/admin path, may launch the free-call login
 * screen, and signs in to Firebase. setAdminStatusFirebase and logoutClearAll write only to the
 * key list that getFreecallAdmin saved in Shared, so they write nothing until that list has been
 * stored. Logout writes the on-screen flag, unregisters the token, then broadcasts a request to
 * clear shared preferences.
 */
package com.zaldelix.handigoconcierge.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;
import com.module.api.OnAPICallListener;
import com.module.fragment.LFIREFragment;
import com.module.model.FreeCallAdmin;
import com.module.model.HotelAdminUser;
import com.module.model.LastVersion;
import com.module.model.RegisterFCM;
import com.module.model.Resp;
import com.zaldelix.handigo_module.sinch.LoginActivity;
import com.zaldelix.handigoconcierge.MainActivity;
import com.zaldelix.handigoconcierge.R;
import com.zaldelix.handigoconcierge.utils.Enum;
import com.zaldelix.handigoconcierge.utils.HandigoTools;
import com.zaldelix.handigoconcierge.utils.Shared;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * Database paths, writes and API calls go through getDatabaseRef, setValue, setTimeStampValue,
 * initAPI and the callAPI helpers inherited from LFIREFragment.
 */
public class MainFragment extends LFIREFragment {

    /**
     * Rebuilt from the user's hotel app key at the start of each of the three Firebase methods;
     * for example, key 42 gives "hotel_id:42/free_call/admin". The field is shared by those
     * methods, so the latest call sets its value.
     */
    private String PATH_FREECALL_ADMIN;

    /**
     * Set in onCreate and read only after a successful sign-in.
     */
    private FirebaseAuth mAuth;

    /**
     * Handles "adminStatusFirebase" broadcasts. When is_logout is true the broadcast goes to
     * logoutClearAll; otherwise only the is_onscreen flag is written through
     * setAdminStatusFirebase.
     */
    public BroadcastReceiver mAdminStatusFirebase = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("LifecycleHandler", "OnReceive");

            // Bundle.getBoolean returns false for a missing key. A broadcast without is_logout is
            // therefore treated as a status update, and one without is_onscreen marks the admin as
            // off screen.
            Boolean isOnScreen = intent.getExtras().getBoolean("is_onscreen");
            Boolean isLogout = intent.getExtras().getBoolean("is_logout");

            Log.d("zAdmin_isOnScreen", isOnScreen.toString());

            if (isLogout) {
                Log.d("zLogin-ISlogout", "====ISLOGOUT====");
                Log.d("zLogin-ISlogout", Shared.getUser(context).getHotelAppKey()+"");
                logoutClearAll(isOnScreen, context);

            } else {
                setAdminStatusFirebase(isOnScreen, context);
            }
        }
    };

    /**
     * A "refreshFirebaseTokenAdmin" broadcast re-sends the cached push token to the server.
     */
    public BroadcastReceiver mFirebaseTokenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            saveTokenFCMToServer(context);
        }
    };

    /**
     * Loaded from Shared in initFragment; its email is passed to the free-call login screen.
     */
    private HotelAdminUser mHotelAdminUser;
    private boolean mIsLoginSuccess = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.main_fragment, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Receivers are registered in onCreate and unregistered in onDestroy, so they listen for
        // the fragment's whole life, not only while it is visible.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mAdminStatusFirebase, new IntentFilter(
                "adminStatusFirebase"));

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mFirebaseTokenReceiver, new IntentFilter(
                "refreshFirebaseTokenAdmin"));

        // The version check runs once each time the fragment is created.
        getLastestAppVersion(getActivity());

        mAuth = FirebaseAuth.getInstance();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mAdminStatusFirebase);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mFirebaseTokenReceiver);
    }

    @Override
    protected void initFragment() {
        // getFreecallAdmin starts first, so fetching the admin key list does not depend on which
        // branch below runs.
        mHotelAdminUser = Shared.getUser(getActivity());

        getFreecallAdmin();

        // Extras are present when the activity was opened from a push notification. In that case
        // only the free-call type launches the free-call login; a logout type or any other type
        // launches nothing here.
        Bundle bundle = getActivity().getIntent().getExtras();

        if(bundle != null){
            // notification type is the part before "="
            String key = bundle.getString(Enum.PUSH_NOTIFICATION.KEY_NOTIFICATION_CHECK_TYPE.getValue());
            // A value such as "type=123" gives "type" as keyIndex[0]. Without "=", the whole
            // string is kept.
            String[] keyIndex = key.split("=");

            if(!keyIndex[0].equals(Enum.PUSH_NOTIFICATION.KEY_NOTIFICATION_TYPE_LOGOUT.getValue())){
                if(keyIndex[0].equals(Enum.PUSH_NOTIFICATION.KEY_NOTIFICATION_TYPE_FREE_CALL.getValue())){

                    // The Shared flag is set as soon as the request is started, not when it
                    // succeeds. A failed registration is therefore not retried from this path.
                    if(!Shared.isRegisterToken(getActivity())){
                        saveTokenFCMToServer(getActivity());
                        Shared.commitRegisterToken(getActivity(), true);
                    }

                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra(Enum.BUNDLE_KEY.KEY_REGIS_FREE_CALL.getValue(),mHotelAdminUser.getEmail());
                    // onActivityResult only reacts to a CODE_FREECALL_LOGOUT result, so other
                    // results from this request are ignored.
                    this.startActivityForResult(intent, Enum.REQUEST_CODE.CODE_FREECALL.getValue());
                }
            }
        }else{

            // A normal launch with no extras always registers the token if needed and opens the
            // free-call login.
            if(!Shared.isRegisterToken(getActivity())){
                saveTokenFCMToServer(getActivity());
                Shared.commitRegisterToken(getActivity(), true);
            }
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            intent.putExtra(Enum.BUNDLE_KEY.KEY_REGIS_FREE_CALL.getValue(),mHotelAdminUser.getEmail());
            this.startActivityForResult(intent, Enum.REQUEST_CODE.CODE_FREECALL.getValue());
        }

        String email = "admin@mail.example";
        String password = "PASSWORD_PLACEHOLDER";

        // Firebase sign-in runs on every initFragment, whichever branch ran above. Its outcome is
        // only logged.
        signIn(email, password , new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    Log.d("onComplete", "signInWithEmail:success");
                    mAuth.getCurrentUser();
                } else {
                    Log.d("onComplete", "signInWithEmail:failure", task.getException());

                }
            }
        });
    }

    /**
     * Fetches a token from FirebaseInstanceId only when the cached one is empty, and caches it. It
     * then posts ref_code (the user's email), the token, app_type and device_type, authorised by
     * the user's API token. The result is only logged.
     */
    private void saveTokenFCMToServer(Context context) {
        if(Shared.getFirebaseToken(context).equals("")){
            String refreshedToken = FirebaseInstanceId.getInstance().getToken();
            Shared.commitFirebaseToken(context, refreshedToken);
        }

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("ref_code", Shared.getUser(context).getEmail());
        jsonObject.addProperty("registration_token", Shared.getFirebaseToken(context));
        jsonObject.addProperty("app_type", 2);
        jsonObject.addProperty("device_type", 2);

        callAPIBaseModel(initAPI().RegisterTokenFCM( Shared.getUser(context).getToken() ,jsonObject),new OnAPICallListener<RegisterFCM>() {
            @Override
            public void onResponse(Call<RegisterFCM> call, RegisterFCM response) {
                Log.e("register_success", response.getMessage());
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, String details) {
                Log.e("register_Fail", errorMsg);
            }
        });
    }

    /**
     * Reads the hotel's free_call/admin children and keeps the keys whose ref_code equals the
     * signed-in user's email. For example, children k1 (the user's email) and k2 (another email)
     * give [k1]. The list is saved to Shared, and those entries are then marked as on screen.
     */
    public void getFreecallAdmin() {
        PATH_FREECALL_ADMIN = "hotel_id:" + Shared.getUser(getActivity()).getHotelAppKey() + "/free_call/admin";

        // keepSynced keeps this path cached locally and refreshed by the database client.
        getDatabaseRef().child(PATH_FREECALL_ADMIN).keepSynced(true);

        getDatabaseRef().child(PATH_FREECALL_ADMIN).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // Callbacks can arrive after the fragment is detached, when getActivity would
                // return null. Those calls are dropped.
                if (!isAdded()) {
                    return;
                }

                // If the path is missing, nothing is saved, the previously stored key list stays,
                // and no status is written.
                if (dataSnapshot.exists() == true) {

                    List<String> uniqueKeyAdmin = new ArrayList<>();

                    for (DataSnapshot dataSnapshotSub : dataSnapshot.getChildren()) {
                        FreeCallAdmin freeCallAdmin = dataSnapshotSub.getValue(FreeCallAdmin.class);
                        if (freeCallAdmin.getRef_code() != null &&
                                freeCallAdmin.getRef_code().equals(Shared.getUser(getActivity()).getEmail())) {
                            uniqueKeyAdmin.add(dataSnapshotSub.getKey());
                        }
                    }

                    // Overwrites the stored list even when no child matched. An empty list makes
                    // later status writes do nothing.
                    Shared.commitAdminFreeCallUniqueKey(getActivity(), uniqueKeyAdmin);
                    setAdminStatusFirebase(true, getContext());

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * The snapshot is only checked for existence. Writes go to each stored key: is_onscreen is set
     * to val and last_onscreen is stamped. last_login is also stamped when a login success is
     * pending.
     */
    public void setAdminStatusFirebase(final boolean val, final Context context) {
        PATH_FREECALL_ADMIN = "hotel_id:" + Shared.getUser(context).getHotelAppKey() + "/free_call/admin";

        getDatabaseRef().child(PATH_FREECALL_ADMIN).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (!isAdded()) {
                    return;
                }

                if (dataSnapshot.exists() == true) {
                    List<String> adminFreeCallUniqueKey = Shared.getAdminFreeCallUniqueKey(context);
                    boolean isLoginSuccess = Shared.getIsLoginSuccess(getContext());
                    for (int i = 0; i < adminFreeCallUniqueKey.size(); i++) {
                        setValue(PATH_FREECALL_ADMIN + "/" + adminFreeCallUniqueKey.get(i) + "/is_onscreen", val);
                        setTimeStampValue(PATH_FREECALL_ADMIN + "/" + adminFreeCallUniqueKey.get(i) + "/last_onscreen");

                        // The login-success flag is used once: read before the loop, so every entry
                        // gets last_login stamped, and cleared right away.
                        if(isLoginSuccess){
                            setTimeStampValue(PATH_FREECALL_ADMIN + "/" + adminFreeCallUniqueKey.get(i) + "/last_login");
                            Shared.commitIsLoginSuccess(getContext(), false);
                        }

                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Performs the same per-key is_onscreen and last_onscreen writes as setAdminStatusFirebase,
     * without last_login, then unregisters the push token.
     */
    public void logoutClearAll(final boolean val, final Context context) {
        PATH_FREECALL_ADMIN = "hotel_id:" + Shared.getUser(context).getHotelAppKey() + "/free_call/admin";


        getDatabaseRef().child(PATH_FREECALL_ADMIN).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (!isAdded()) {
                    return;
                }

                if (dataSnapshot.exists() == true) {
                    List<String> adminFreeCallUniqueKey = Shared.getAdminFreeCallUniqueKey(context);
                    for (int i = 0; i < adminFreeCallUniqueKey.size(); i++) {
                        setValue(PATH_FREECALL_ADMIN + "/" + adminFreeCallUniqueKey.get(i) + "/is_onscreen", val);
                        setTimeStampValue(PATH_FREECALL_ADMIN + "/" + adminFreeCallUniqueKey.get(i) + "/last_onscreen");

                    }
                }


                // Sits outside the exists check, so logout continues even when the admin path has
                // no data.
                unRegisterTokenFCM(context);

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // On a cancelled read, the logout dialog in MainActivity is dismissed, the
                // preferences clear is still requested, and an error toast is shown.
                MainActivity.mLogoutDialog.dismiss();

                Intent clearSharedPrefer = new Intent(Enum.BROADCAST_RECEIVER.CLEAR_SHAREDPRERENT.getValue());
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(
                        clearSharedPrefer);

                Toast.makeText(context, R.string.logout_error_message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Posts only ref_code and app_type, authorised by the user's API token.
     */
    private void unRegisterTokenFCM(final Context context) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("ref_code", Shared.getUser(context).getEmail());
        jsonObject.addProperty("app_type", 2);

        callAPIBaseModel(initAPI().unRegisterTokenFCM( Shared.getUser(context).getToken() ,jsonObject),new OnAPICallListener<RegisterFCM>() {
            @Override
            public void onResponse(Call<RegisterFCM> call, RegisterFCM response) {

                // Both success and failure broadcast the clear-preferences request, so local data
                // is cleared even when the server call fails. Failure also shows a toast.
                Intent clearSharedPrefer = new Intent(Enum.BROADCAST_RECEIVER.CLEAR_SHAREDPRERENT.getValue());
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(
                        clearSharedPrefer);


            }

            @Override
            public void onFailure(int errorCode, String errorMsg, String details) {
                Log.e("unRegisterToken_Fail", errorMsg);


                Intent clearSharedPrefer = new Intent(Enum.BROADCAST_RECEIVER.CLEAR_SHAREDPRERENT.getValue());
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(
                        clearSharedPrefer);

                Toast.makeText(context, R.string.logout_error_message, Toast.LENGTH_SHORT).show();
            }
        });
    }


    @Override
    protected void eventBus(Bundle savedInstanceState) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reacts only to the free-call request when it returns the free-call logout result. It
        // then closes this activity and opens the concierge app's own LoginActivity, not the
        // free-call LoginActivity started in initFragment.
        if (requestCode == Enum.REQUEST_CODE.CODE_FREECALL.getValue() && resultCode == Enum.REQUEST_CODE.CODE_FREECALL_LOGOUT.getValue()) { // user free call logout
            getActivity().finish();
            Intent intent = new Intent(getActivity(), com.zaldelix.handigoconcierge.LoginActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Passes the response to HandigoTools.checkUpdateAppVersion. Failures are ignored, so no
     * update prompt appears when the call fails.
     */
    private void getLastestAppVersion(Context mContext){
        callAPI(initAPI().getLastVersion(2,2),new OnAPICallListener<Resp<LastVersion>>() {
            @Override
            public void onResponse(Call<Resp<LastVersion>> call, Resp<LastVersion> response) {
                HandigoTools.checkUpdateAppVersion(getActivity(), response);
            }
            @Override
            public void onFailure(int errorCode, String errorMsg, String details) {
            }
        });
    }


}
