/*
 * Runs the concierge settings screen: account details, app language, auto-translate,
 * notifications, and the reminder for incomplete bookings with its delay. initFragment first
 * starts the server settings request, then binds the switches and labels to the values kept in
 * Shared and attaches their click handlers. Auto-translate and the general notification switch are
 * only written to Shared. The incomplete-booking reminder and its delay are also sent to the
 * server through callAPIBaseModel. The language dialog loads the hotel's languages and holds the
 * pending choice in the mCurrentlanguage fields. On confirm it stores that choice in Shared and
 * restarts the app from the splash screen.
 */
package com.zaldelix.handigoconcierge.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.module.api.OnAPICallListener;
import com.module.fragment.LFragment;
import com.module.model.BaseModel;
import com.module.model.HotelConciergeSetting;
import com.module.model.HotelLanguageList;
import com.module.model.Resp;
import com.zaldelix.handigoconcierge.R;
import com.zaldelix.handigoconcierge.SplashScreenActivity;
import com.zaldelix.handigoconcierge.adapter.HotelLanguageAppAdapter;
import com.zaldelix.handigoconcierge.conf.SingletonHandigo;
import com.zaldelix.handigoconcierge.configuration.BottomDialogPickerTimeNotification;
import com.zaldelix.handigoconcierge.configuration.GlideConfiguration;
import com.zaldelix.handigoconcierge.utils.HandigoTools;
import com.zaldelix.handigoconcierge.utils.Shared;

import retrofit2.Call;

/**
 * Acts as the click listener only for the change-delay label; every other view gets its own
 * anonymous listener.
 */
public class SettingFragment extends LFragment implements View.OnClickListener {

    private TextView mTvChangeLanguage, mTvMinutes;
    /**
     * The pending language choice. It is set from the first entry when the list loads and
     * overwritten by each tapped item. It is written to Shared only when Change is tapped, and
     * mCurrentlanguageId on the next line belongs to the same choice.
     */
    private String mCurrentlanguage, mCurrentLanguageName, mCurrentLanguageImg;
    private int mCurrentlanguageId;
    private ProgressBar mProgressBar;
    /**
     * The language dialog now open; a new one is built each time the change-language label is
     * tapped.
     */
    private MaterialDialog mBuilderDialog;
    /**
     * The last language list from the server; it is replaced each time the dialog opens and is
     * handed to the adapter.
     */
    private HotelLanguageList mHotelLanguageList;
    private Switch mSwAutoTranslate, mSwNotification, mSwIncompleteNotification;
    /**
     * Delay in minutes, kept as a string for the picker's preselection. It stays "1" until the
     * server settings load, and then follows each delay the server accepts.
     */
    private String mCurrentTimeNotification = "1";

    /**
     * mFrameTimeNoti is the delay row, shown or hidden with the incomplete-booking reminder;
     * mFrameIncomNoti is that reminder's row, greyed out when notifications are switched off.
     */
    private FrameLayout mFrameTimeNoti,mFrameIncomNoti;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.setting_fragment, container, false);
    }

    @Override
    protected void initFragment() {
        Log.d("NOTIFRAGMENTZ",SingletonHandigo.getInstance().getCurrentFragment());

        // Sent before any view below is looked up. Its callback later sets the reminder switch,
        // the delay label and the picker's preselected value.
        getDataSetting();

        mFrameIncomNoti = (FrameLayout) findViewById(R.id.frame_incomp_noti);

        mSwAutoTranslate = (Switch) findViewById(R.id.sw_auto_translate);
        // Starts from the value saved in Shared on this device, not from the server settings.
        mSwAutoTranslate.setChecked(Shared.getIsAutoTranslate(getContext()));
        mSwAutoTranslate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A Switch has already flipped when onClick runs, so isChecked gives the new
                // state, which is what gets saved.
                getAutoTranslate(((Switch) findViewById(R.id.sw_auto_translate)).isChecked());
                Shared.commitIsAutoTranslate(getContext(), ((Switch) findViewById(R.id.sw_auto_translate)).isChecked());
            }
        });

        mSwNotification = (Switch) findViewById(R.id.sw_notification);
        mSwNotification.setChecked(Shared.getIsOpenNotification(getContext()));
        mSwNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Shared.commitIsOpenNotification(getContext(), ((Switch) findViewById(R.id.sw_notification)).isChecked());
                boolean swNotification = ((Switch) findViewById(R.id.sw_notification)).isChecked();
                // Turning notifications off greys the reminder row and makes its switch
                // unclickable; turning them on makes it white and clickable again. This runs only
                // on click, so before the first click the row keeps its look from the layout.
                if (swNotification){
                    mFrameIncomNoti.setBackgroundColor(getResources().getColor(R.color.white));
                    mSwIncompleteNotification.setClickable(true);
                }else{
                    mFrameIncomNoti.setBackgroundColor(getResources().getColor(R.color.greyish));
                    mSwIncompleteNotification.setClickable(false);
                }
            }
        });

        mSwIncompleteNotification = (Switch) findViewById(R.id.sw_incomplete_notification);

        mSwIncompleteNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The new state is saved locally first. Both branches then send the same toggle
                // request, which carries only the token; they differ only in showing or hiding the
                // delay row.
                Shared.commitIsOpenNotificationRemindBooking(getContext(), ((Switch) findViewById(R.id.sw_incomplete_notification)).isChecked());

                if (mSwIncompleteNotification.isChecked()){
                    setToggleNotificationIncomplete();
                    mFrameTimeNoti.setVisibility(View.VISIBLE);
                }else {
                    setToggleNotificationIncomplete();
                    mFrameTimeNoti.setVisibility(View.GONE);
                }
            }
        });

        ((TextView) findViewById(R.id.tv_email)).setText(Shared.getUser(getContext()).getEmail());
        ((TextView) findViewById(R.id.tv_role)).setText(Shared.getUser(getContext()).getRoleName());
        ((TextView) findViewById(R.id.tv_version)).setText(HandigoTools.getVersionNameApp(getActivity()));
        ((TextView) findViewById(R.id.tv_language)).setText(Shared.getAppLanguageName(getContext()));
        // Like the labels above, the flag image comes from the language saved in Shared, not from
        // any choice still pending in the dialog.
        GlideConfiguration.setGlideImage(getContext(), Shared.getAppLanguageImg(getContext()), ((ImageView) findViewById(R.id.iv_language)));

        mTvChangeLanguage = (TextView) findViewById(R.id.tv_change_language);
        mTvChangeLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogLanguage();
            }
        });

        mTvMinutes = (TextView) findViewById(R.id.tv_time_notification);
        // Routed to this fragment's own onClick, which opens the delay picker.
        findViewById(R.id.tv_change_time_notification).setOnClickListener(this);

        mFrameTimeNoti = (FrameLayout) findViewById(R.id.frame_set_time_noti);
    }

    /**
     * Shows the new dialog with a spinner before the request goes out, then fetches the hotel's
     * languages with the user's token. On success the list and buttons are bound into the dialog;
     * on failure only the spinner is hidden.
     */
    private void showDialogLanguage() {
        mBuilderDialog = new MaterialDialog.Builder(getContext())
                .customView(R.layout.dialog_language_fragment, true)
                .build();

        final View view = mBuilderDialog.getCustomView();
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_data);
        mProgressBar.setVisibility(View.VISIBLE);

        view.setPadding(0, 0, 0, 0);

        mBuilderDialog.show();

        callAPI(initAPI().getHotelLanguage(Shared.getUser(getContext()).getToken()), new OnAPICallListener<Resp<HotelLanguageList>>() {
            @Override
            public void onResponse(Call<Resp<HotelLanguageList>> call, Resp<HotelLanguageList> response) {
                mProgressBar.setVisibility(View.GONE);

                // Must be set before setDataLanguage, because the adapter is built from
                // mHotelLanguageList.
                mHotelLanguageList = response.getData();
                setDataLanguage(view);

                // The first entry becomes the default choice. An empty or missing list ends up in
                // the catch, which leaves the previous values in place.
                try {
                    mCurrentlanguage = mHotelLanguageList.get(0).getCode();
                    mCurrentlanguageId = mHotelLanguageList.get(0).getCountryId();
                    mCurrentLanguageName = mHotelLanguageList.get(0).getName();
                    mCurrentLanguageImg = mHotelLanguageList.get(0).getImg();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String message, String message_detail) {
                mProgressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Binds the loaded list and the two dialog buttons. Tapping an item only changes the pending
     * fields; nothing is saved until Change. Cancel just closes the dialog, and the pending fields
     * keep whatever was last chosen.
     */
    private void setDataLanguage(final View view) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_language);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(new HotelLanguageAppAdapter(getContext(), mHotelLanguageList, new HotelLanguageAppAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(HotelLanguageList.HotelLanguage item) {
                mCurrentlanguage = item.getCode();
                mCurrentlanguageId = item.getCountryId();
                mCurrentLanguageName = item.getName();
                mCurrentLanguageImg = item.getImg();
            }
        }));

        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBuilderDialog.isShowing()) {
                    mBuilderDialog.dismiss();
                }
            }
        });

        view.findViewById(R.id.tv_change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before anything is saved. isShowing guards against
                // dismissing a dialog that is already gone.
                if (mBuilderDialog.isShowing()) {
                    mBuilderDialog.dismiss();
                }

                // Code, id, name and image are saved together, so the labels on this screen and
                // the restarted app read the same choice.
                Shared.commitAppLanguage(getContext(), mCurrentlanguage);
                Shared.commitAppLanguageId(getContext(), mCurrentlanguageId);
                Shared.commitAppLanguageName(getContext(), mCurrentLanguageName);
                Shared.commitAppLanguageImg(getContext(), mCurrentLanguageImg);

                // Restart from the splash screen so the new language is applied
                Intent intent = new Intent(getActivity(), SplashScreenActivity.class);
                startActivity(intent);
                // Finishing this activity after starting the splash removes it from the back
                // stack, so Back cannot return to the screen in the old language.
                getActivity().finish();
            }
        });
    }

    /**
     * Copies the server settings into four places: the reminder switch, the stored reminder flag
     * in Shared, the delay label and mCurrentTimeNotification. setChecked does not fire the
     * switch's click listener, so loading never sends a toggle request. On failure only a toast is
     * shown and the fields keep their defaults.
     */
    private void getDataSetting() {
        callAPI(initAPI().getSettingConcierge(
                Shared.getUser(getContext()).getToken()), new OnAPICallListener<Resp<HotelConciergeSetting>>() {
            @Override
            public void onResponse(Call<Resp<HotelConciergeSetting>> call, Resp<HotelConciergeSetting> response) {
                // Only hides the delay row; when the flag is true the row keeps the visibility it
                // already has.
                if(!response.getData().getIsNotiIncomPlete()){
                    mFrameTimeNoti.setVisibility(View.GONE);
                }

                mCurrentTimeNotification = String.valueOf(response.getData().getNotiDelay());
                mSwIncompleteNotification.setChecked(response.getData().getIsNotiIncomPlete());
                Shared.commitIsOpenNotificationRemindBooking(getContext(), response.getData().getIsNotiIncomPlete());
                // For example, a delay of 5 is turned into "5" and put into the
                // app_time_notification format string.
                mTvMinutes.setText(String.format(getResources().getString(R.string.app_time_notification),
                        String.valueOf(response.getData().getNotiDelay())));

            }

            @Override
            public void onFailure(int code, String message, String message_detail) {
                Toast.makeText(getActivity(), "Set time fail", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sends a toggle request with only the user's token and reports the result in a toast. A
     * failure does not undo the switch or the value in Shared.
     */
    private void setToggleNotificationIncomplete() {
        callAPIBaseModel(initAPI().setToggleNotiIncomplete(Shared.getUser(getContext()).getToken()), new OnAPICallListener<BaseModel>() {
            @Override
            public void onResponse(Call<BaseModel> call, BaseModel baseModel) {
                Toast.makeText(getActivity(), "Set success", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int code, String message, String message_detail) {
                Toast.makeText(getActivity(), "Set fail", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Returns its argument unchanged: true for true, false for false.
     */
    public boolean getAutoTranslate(boolean b) {
        if (b) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void eventBus(Bundle bundle) {

    }

    /**
     * The picker opens preselected at mCurrentTimeNotification, and the chosen minutes go to the
     * server as an integer. The label and mCurrentTimeNotification change only after the server
     * accepts the value, so after a failure both still show the old delay.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_change_time_notification:
                new BottomDialogPickerTimeNotification(getActivity(), mCurrentTimeNotification,
                        new BottomDialogPickerTimeNotification.OnItemPickerListener() {
                            @Override
                            public void onItemPicker(final String minutes) {

                                // minutes is declared final so the success callback can store it
                                // and show it after the request returns.
                                callAPIBaseModel(initAPI().setDelayTimeNotification(
                                        Shared.getUser(getContext()).getToken(),
                                        Integer.parseInt(minutes)),
                                        new OnAPICallListener<BaseModel>() {
                                            @Override
                                            public void onResponse(Call<BaseModel> call, BaseModel baseModel) {
                                                Toast.makeText(getActivity(), "Set time success", Toast.LENGTH_SHORT).show();
                                                mCurrentTimeNotification = minutes;
                                                mTvMinutes.setText(String.format(getResources().getString(R.string.app_time_notification), minutes));
                                            }

                                            @Override
                                            public void onFailure(int code, String message, String message_detail) {
                                                Toast.makeText(getActivity(), "Set time fail", Toast.LENGTH_SHORT).show();
                                            }
                                        });

                            }
                        }).pickerDialogShow();
                break;
        }
    }
}
