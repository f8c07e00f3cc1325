/*
 * Stand-in for the Sinch calling SDK: the calling client of one signed-in user. Calls are
 * placed locally and connect to nothing; push payloads are parsed for their call headers.
 */
package com.sinch.android.rtc;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SinchClient {
    private final String mUserId;

    public SinchClient(String userId) {
        mUserId = userId;
    }

    public String getLocalUserId() {
        return mUserId;
    }

    /** Nothing is reached: the call rings until it is hung up. */
    public Call callUser(String remoteUserId, Map<String, String> headers) {
        return new Call();
    }

    /**
     * Reads {"sinch": "{\"public_headers\": \"<headers json>\", ...}"}; the result is a valid
     * call whose headers are the string entries of the headers JSON, or invalid if it does not
     * parse.
     */
    public NotificationResult relayRemotePushNotificationPayload(Map<String, String> payload) {
        try {
            JSONObject headersJson = new JSONObject(new JSONObject(payload.get("sinch")).getString("public_headers"));
            Map<String, String> headers = new HashMap<>();
            for (Iterator<String> keys = headersJson.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = headersJson.get(key);
                if (value instanceof String) {
                    headers.put(key, (String) value);
                }
            }
            return new NotificationResult(new CallNotificationResult(headers));
        } catch (Exception e) {
            return new NotificationResult(null);
        }
    }
}
