package com.zaldelix.handigo_module.sinch;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.sinch.android.rtc.Call;
import com.sinch.android.rtc.CallListener;
import com.zaldelix.handigoconcierge.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Outgoing free call to the callee key in extra bundle "bundleListAdmin" (entry "0"), showing
 * the name in bundle "bundleDetails" (entry "hotelName") and the call state. When the call ends
 * it returns RESULT_CANCELED with "typeCall" (the call record text) and "typeCallName" (the
 * callee key). Back hangs up.
 */
public class PlaceCallActivity extends AppCompatActivity {

    public static final String EXTRA_TYPE_CALL = "typeCall";
    public static final String EXTRA_TYPE_CALL_NAME = "typeCallName";

    private Call mCall;
    private String mCalleeKey;
    private TextView mTvCallState;
    /** SystemClock.elapsedRealtime() when the callee answered; -1 while not answered. */
    private long mEstablishedAt = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sinch_place_call);

        Bundle listAdmin = getIntent().getBundleExtra("bundleListAdmin");
        Bundle details = getIntent().getBundleExtra("bundleDetails");
        mCalleeKey = listAdmin == null ? null : listAdmin.getString("0");
        String calleeName = details == null ? null : details.getString("hotelName");

        ((TextView) findViewById(R.id.tv_callee_name)).setText(calleeName != null ? calleeName : mCalleeKey);
        mTvCallState = (TextView) findViewById(R.id.tv_call_state);
        findViewById(R.id.btn_hangup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hangUp();
            }
        });

        // check_user asks for a signed-in free-call user; without one the call is cancelled.
        boolean checkUser = getIntent().getBooleanExtra("check_user", true);
        if (mCalleeKey == null || mCalleeKey.isEmpty() || (checkUser && !SinchService.isStarted())) {
            finishWithRecord();
            return;
        }

        // The callee's app checks sinch_call_refcode against its own user before ringing.
        Map<String, String> headers = new HashMap<>();
        headers.put("sinch_call_refcode", encodeUTF8(mCalleeKey));
        headers.put("caller_name", String.valueOf(getIntent().getStringExtra("caller_name")));
        headers.put("is_hotel", String.valueOf(getIntent().getBooleanExtra("is_hotel", false)));

        mTvCallState.setText(R.string.sinch_state_calling);
        mCall = SinchService.callUser(mCalleeKey, headers);
        mCall.addCallListener(new CallListener() {
            @Override
            public void onCallProgressing(Call call) {
                mTvCallState.setText(R.string.sinch_state_calling);
            }

            @Override
            public void onCallEstablished(Call call) {
                mEstablishedAt = SystemClock.elapsedRealtime();
                mTvCallState.setText(R.string.sinch_state_connected);
            }

            @Override
            public void onCallEnded(Call call) {
                mTvCallState.setText(R.string.sinch_state_ended);
                finishWithRecord();
            }
        });
    }

    @Override
    public void onBackPressed() {
        hangUp();
    }

    /** The call's end (reported by its listener) closes the screen. */
    private void hangUp() {
        if (mCall != null) {
            mCall.hangup();
        } else {
            finishWithRecord();
        }
    }

    private void finishWithRecord() {
        String record;
        if (mEstablishedAt < 0) {
            record = getString(R.string.sinch_record_cancelled);
        } else {
            long seconds = (SystemClock.elapsedRealtime() - mEstablishedAt) / 1000;
            record = getString(R.string.sinch_record_ended,
                    String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
        }

        Intent data = new Intent();
        data.putExtra(EXTRA_TYPE_CALL, record);
        data.putExtra(EXTRA_TYPE_CALL_NAME, mCalleeKey);
        setResult(RESULT_CANCELED, data);
        finish();
    }

    private static String encodeUTF8(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
