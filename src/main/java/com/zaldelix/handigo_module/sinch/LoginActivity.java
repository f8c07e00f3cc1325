package com.zaldelix.handigo_module.sinch;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Free-call sign-in: starts the free-call client for the email in extra "regisFreeCall" and
 * returns RESULT_OK, or RESULT_CANCELED when no email is given. It shows nothing.
 */
public class LoginActivity extends AppCompatActivity {

    public static final String EXTRA_REGIS_FREE_CALL = "regisFreeCall";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String userName = getIntent().getStringExtra(EXTRA_REGIS_FREE_CALL);
        if (userName == null || userName.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            SinchService.startClient(userName);
            setResult(RESULT_OK);
        }
        finish();
    }
}
