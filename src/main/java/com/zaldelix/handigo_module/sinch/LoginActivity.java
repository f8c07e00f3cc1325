package com.zaldelix.handigo_module.sinch;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.zaldelix.handigoconcierge.utils.Enum;

/**
 * Free-call sign-in: starts the free-call client for the email in extra "regisFreeCall" and
 * returns RESULT_OK, or RESULT_CANCELED when no email is given. It shows nothing.
 */
public class LoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String userName = getIntent().getStringExtra(Enum.BUNDLE_KEY.KEY_REGIS_FREE_CALL.getValue());
        if (userName == null || userName.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            SinchService.startClient(userName);
            setResult(RESULT_OK);
        }
        finish();
    }
}
