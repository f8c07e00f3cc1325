/*
 * Signs a staff user in, then loads the data the app needs before opening the main screen. The
 * login button checks that both fields are filled and posts them to the hotel login endpoint. Its
 * success callback stores the user, derives content types from the role and filters the bill types
 * by them. It then requests the hotel languages, whose callback stores a default language, marks
 * the login as done and shows a language picker. A loading dialog held in builderDialog spans the
 * whole chain and is dismissed by whichever callback ends it.
 */
package com.zaldelix.handigoconcierge.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.module.api.OnAPICallListener;
import com.module.fragment.LFIREFragment;
import com.module.model.BillType;
import com.module.model.HotelAdminUser;
import com.module.model.HotelLanguageList;
import com.module.model.LastVersion;
import com.module.model.Resp;
import com.module.utils.Utils;
import com.zaldelix.handigoconcierge.MainActivity;
import com.zaldelix.handigoconcierge.R;
import com.zaldelix.handigoconcierge.adapter.HotelLanguageAppAdapter;
import com.zaldelix.handigoconcierge.utils.Enum.CONTENT_TYPE;
import com.zaldelix.handigoconcierge.utils.HandigoTools;
import com.zaldelix.handigoconcierge.utils.Shared;

import retrofit2.Call;

public class LoginFragment extends LFIREFragment implements View.OnClickListener {
    /**
     * builderDialog is the loading dialog created in login and closed at the end of the request
     * chain; mBuilderDialog is the language picker.
     */
    private MaterialDialog builderDialog,mBuilderDialog;
    /**
     * Set from the stored login response; its content types and bill types are filled in before it
     * is committed again.
     */
    private HotelAdminUser mHotelAdminUser;
    private ProgressBar mProgressBar;
    private HotelLanguageList mHotelLanguageList;
    /**
     * The picker's current selection: it starts at the first list entry, changes on item taps and
     * is persisted only by the change button.
     */
    private String mCurrentLanguage,mCurrentLanguageName,mCurrentLanguageImg ;
    private int mCurrentLanguageId;



    /**
     * Built in initFragment and passed by the bill-type callback, so it must exist before login
     * can finish.
     */
    private OnAPICallListener<Resp<HotelLanguageList>> mCallbackLanguage;
    private String PATH_NOTIFICATION_LIST;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.login_fragment, container, false);
    }

    @Override
    protected void initFragment() {
        findViewById(R.id.btn_login).setOnClickListener(this);

        // Runs on every initialisation, separately from login.
        getLastestAppVersion(getActivity());

        TextView version_textview = (TextView) findViewById(R.id.tv_version);
        version_textview.setText(getResources().getString(R.string.navigation_drawer_version) + " " + HandigoTools.getVersionNameApp(getActivity()));

        // Reads the first entry of the list, so it expects at least one language in the response.
        mCallbackLanguage = new OnAPICallListener<Resp<HotelLanguageList>>() {
            @Override
            public void onResponse(Call<Resp<HotelLanguageList>> call, Resp<HotelLanguageList> response) {
                mHotelLanguageList = response.getData();
                // The first language is stored as the app language before the user picks, so
                // cancelling the picker keeps it.
                Shared.commitAppLanguage(getContext(), mHotelLanguageList.get(0).getCode());
                Shared.commitAppLanguageId(getContext(), mHotelLanguageList.get(0).getCountryId());
                Shared.commitAppLanguageName(getContext(), mHotelLanguageList.get(0).getName());
                Shared.commitAppLanguageImg(getContext(), mHotelLanguageList.get(0).getImg());
                showDialogLanguage();
                // The user is committed again because its content types and bill types were filled
                // in after the login response first stored it.
                Shared.commitUser(getContext(), mHotelAdminUser);
                // Both flags change only after the language request succeeds; a failure at any
                // earlier step leaves them as they were.
                Shared.commitIsLoginSuccess(getContext(), true);
                Shared.commitIsLogoutApp(getContext(), false);
                // The loading dialog closes here or in a failure path; here it is dismissed after
                // the language dialog has been shown.
                builderDialog.dismiss();
            }

            @Override
            public void onFailure(int statusCode, String errorType, String message) {
                // The toast shows errorType, not message, the same as the other failure paths.
                Toast.makeText(getActivity(), errorType, Toast.LENGTH_LONG).show();
                builderDialog.dismiss();
            }
        };

    }


    /**
     * Builds a non-cancelable dialog so the user must press change or cancel, and hides its
     * progress bar because the list is already loaded.
     */
    private void showDialogLanguage() {
        View customV = null;
        mBuilderDialog = new MaterialDialog.Builder(getContext())
                .customView(R.layout.dialog_language_fragment, false).cancelable(false)
                .build();
        // Get Custom View
        customV = mBuilderDialog.getCustomView();
        mProgressBar = customV.findViewById(R.id.progress_data);
        mProgressBar.setVisibility(View.GONE);
        customV.setPadding(0, 0, 0, 0);
        mBuilderDialog.show();
        // Runs after show; the custom view is already available from build, so the list can be
        // wired then.
        setDataLanguage(customV);
    }

    private void setDataLanguage(View view) {

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        RecyclerView mRecyclerLanguage = view.findViewById(R.id.recycler_language);
        mRecyclerLanguage.setHasFixedSize(true);
        mRecyclerLanguage.setLayoutManager(mLayoutManager);
        // The selection starts on the first language, so pressing change without tapping an item
        // commits the same default that was stored when the languages arrived.
        mCurrentLanguage = mHotelLanguageList.get(0).getCode();
        mCurrentLanguageId = mHotelLanguageList.get(0).getCountryId();
        mCurrentLanguageName = mHotelLanguageList.get(0).getName();
        mCurrentLanguageImg = mHotelLanguageList.get(0).getImg();
        // A tap only updates the selection fields; nothing is written to Shared until change is
        // pressed.
        HotelLanguageAppAdapter mAdapter = new HotelLanguageAppAdapter(getContext(), mHotelLanguageList, new HotelLanguageAppAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(HotelLanguageList.HotelLanguage language) {
                mCurrentLanguage = language.getCode();
                mCurrentLanguageId = language.getCountryId();
                mCurrentLanguageName = language.getName();
                mCurrentLanguageImg = language.getImg();
            }
        });
        mRecyclerLanguage.setAdapter(mAdapter);
        // Cancel skips any write, so the first language stored by mCallbackLanguage stays in
        // effect.
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked so that a dialog that is already gone is not dismissed again.
                if (mBuilderDialog.isShowing()) {
                    mBuilderDialog.dismiss();
                }
                startActivity(new Intent(getActivity(), MainActivity.class));
                getActivity().finish();

            }
        });
        view.findViewById(R.id.tv_change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBuilderDialog.isShowing()) {
                    mBuilderDialog.dismiss();
                }
                // The only place the user's choice is persisted; the image is written with the
                // code, id and name so all four stay in step.
                Shared.commitAppLanguage(getContext(), mCurrentLanguage);
                Shared.commitAppLanguageId(getContext(), mCurrentLanguageId);
                Shared.commitAppLanguageName(getContext(), mCurrentLanguageName);

                Shared.commitAppLanguageImg(getContext(), mCurrentLanguageImg);




                startActivity(new Intent(getActivity(), MainActivity.class));
                getActivity().finish();
            }
        });

    }


    @Override
    protected void eventBus(Bundle savedInstanceState) {

    }

    /**
     * Email is checked first, so at most one toast appears per press; only empty or
     * whitespace-only input is rejected, not the format.
     */
    private boolean validateEmailPassword() {
        final EditText edtEmail = (EditText) findViewById(R.id.edt_email);
        final EditText edtPassword = (EditText) findViewById(R.id.edt_password);

        if(edtEmail.getText().toString().trim().equals("")) {
            Toast.makeText(getActivity(),getString(R.string.alert_pls_input_email),Toast.LENGTH_LONG).show();
            return false;
        } else if(edtPassword.getText().toString().trim().equals("")) {
            Toast.makeText(getActivity(),getString(R.string.alert_pls_input_password),Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }
//Login function
    @Override
    public void onClick(View v) {

        // This fragment registers itself only on the login button, so other ids fall through.
        if(v.getId() == R.id.btn_login) {
            if(validateEmailPassword()) {
                EditText emailEdittext = (EditText) findViewById(R.id.edt_email);
                EditText passwordEdittext = (EditText) findViewById(R.id.edt_password);

                // The values are sent as typed, without the trim that validation applied.
                String email = emailEdittext.getText().toString();
                String password = passwordEdittext.getText().toString();
                login(email, password);
            } else {
                return;
            }
        }
    }

    private void login(String email, String password) {

        Utils.hideSoftInputWindow(getActivity());
        builderDialog = new MaterialDialog.Builder(getContext())
                .title(R.string.label_loading)
                .content(R.string.login_button)
                .cancelable(false)
                .progress(true, 0).show();
        builderDialog.show();

        // Call API Login
        JsonObject params = new JsonObject();
        // The JSON body sent to loginHotel carries exactly these two keys.
        params.addProperty("email", email);
        params.addProperty("password", password);

        callAPI(initAPI().loginHotel(params), new OnAPICallListener<Resp<HotelAdminUser>>() {
            @Override
            public void onResponse(Call<Resp<HotelAdminUser>> call, Resp<HotelAdminUser> response) {
                // The response user is stored and then read back, so mHotelAdminUser is the copy
                // held by Shared.
                Shared.commitUser(getActivity(), response.getData());
                mHotelAdminUser = Shared.getUser(getContext());
                // Must run before the bill-type callback, which reads getContentType()[0] and
                // would find no content types otherwise.
                getStaffContentType(mHotelAdminUser.getRole());
                callAPI(initAPI().getBillType(mHotelAdminUser.getToken()), new OnAPICallListener<Resp<BillType>>() {
                    @Override
                    public void onResponse(Call<Resp<BillType>> call, Resp<BillType> response) {

                        // A user whose first content type is KEY_ALL gets every bill type
                        // unfiltered.
                        if (mHotelAdminUser.getContentType()[0].equals(CONTENT_TYPE.KEY_ALL.getValue())) {
                            mHotelAdminUser.setRoleBillTypes(response.getData());

                        } else if (response.getData().size() > 0) {
                            BillType tmpList = new BillType();
                            // Kept even when only some content types match; filled below.
                            mHotelAdminUser.setRoleBillTypes(tmpList);
                            // Example: content types service, item, souvenir and bill names
                            // dining, service, item, souvenir, spa. Dining matches nothing;
                            // service, item and souvenir raise tmpList to 3, which equals the
                            // length, so the list is set again and the inner loop breaks. The
                            // outer loop still checks spa, which matches nothing.
                            for (int i = 0; i < response.getData().size(); i++) {
                                BillType.BillTypeDetail mBillDetail = response.getData().get(i);

                                // loop for match with content type rights
                                for (int j = 0; j < mHotelAdminUser.getContentType().length; j++) {
                                    if (mHotelAdminUser.getContentType()[j].equals(mBillDetail.getName())) {
                                        tmpList.add(mBillDetail);

                                        //  check if all contrnt type right was checked
                                        if (mHotelAdminUser.getContentType().length == tmpList.size()) {
                                            mHotelAdminUser.setRoleBillTypes(tmpList);
                                            // This break leaves only the inner loop over content
                                            // types.
                                            break;
                                        }
                                    }

                                }
                            }
                        }


                        // The language request reuses the token of the user held by Shared, which
                        // is the same token used for the bill-type call.
                        callAPI(initAPI().getHotelLanguage(Shared.getUser(getContext()).getToken()), mCallbackLanguage);
                    }

                    @Override
                    public void onFailure(int statusCode, String errorType, String message) {
                        Toast.makeText(getActivity(), errorType, Toast.LENGTH_LONG).show();
                        builderDialog.dismiss();
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, String errorType, String message) {
                // Any exception while building the toast is swallowed so that the loading dialog
                // below is still dismissed.
                try {
                    // When the error text contains the configured login error string, a friendlier
                    // display message replaces the raw error.
                    if (errorType.contains(getResources().getString(R.string.retrofit_login_error_message))) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.retrofit_login_display_message), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getActivity(), errorType, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception ignored) { }
                builderDialog.dismiss();

            }
        });
    }

    private void getStaffContentType(String role) {

        // Roles 1, 2, 3 and 7, and any unlisted role, get KEY_ALL; roles 4, 5, 6 and 8 get
        // narrower lists used to filter bill types.
        switch (role) {
            case "1":
                mHotelAdminUser.setContentType(new String[]{CONTENT_TYPE.KEY_ALL.getValue()});
                break;
            case "2":
                mHotelAdminUser.setContentType(new String[]{CONTENT_TYPE.KEY_ALL.getValue()});
                break;
            case "3":
                mHotelAdminUser.setContentType(new String[]{CONTENT_TYPE.KEY_ALL.getValue()});
                break;
            case "4":
                mHotelAdminUser.setContentType(new String[]{CONTENT_TYPE.KEY_SERVICE.getValue(), CONTENT_TYPE.KEY_ITEM.getValue(), CONTENT_TYPE.KEY_SOUVENIR.getValue()});
                break;
            case "5":
                mHotelAdminUser.setContentType(new String[]{CONTENT_TYPE.KEY_ACTIVITIES.getValue()});
                break;
            case "6":
                mHotelAdminUser.setContentType(new String[]{CONTENT_TYPE.KEY_DINING.getValue()});
                break;
            case "7":
                mHotelAdminUser.setContentType(new String[]{CONTENT_TYPE.KEY_ALL.getValue()});
                break;
            case "8":
                mHotelAdminUser.setContentType(new String[]{CONTENT_TYPE.KEY_SPA.getValue()});
                break;

            default:// default is set content type to All
                mHotelAdminUser.setContentType(new String[]{CONTENT_TYPE.KEY_ALL.getValue()});
        }
    }
// Check if there's an app update
    private void getLastestAppVersion(Context context) {
        final int OS = 2;

        // The response goes to HandigoTools.checkUpdateAppVersion; a failure is ignored and does
        // not affect login.
        callAPI(initAPI().getLastVersion(OS, 2), new OnAPICallListener<Resp<LastVersion>>() {
            @Override
            public void onResponse(Call<Resp<LastVersion>> call, Resp<LastVersion> response) {
                HandigoTools.checkUpdateAppVersion(getActivity(), response);

            }

            @Override
            public void onFailure(int statusCode, String errorType, String message) {

            }
        });
    }

}
