package com.zaldelix.handigo_module.sinch;

import android.support.v7.app.AppCompatActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Incoming free-call screen. The push listener hands it the call headers before the free-call
 * notification is shown.
 */
public class IncomingCallScreenActivity extends AppCompatActivity {

    private static Map<String, String> sHeaders = new HashMap<>();

    public static synchronized void tmpHeader(Map<String, String> headers) {
        sHeaders = new HashMap<>(headers);
    }
}
