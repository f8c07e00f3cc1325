/*
 * Stand-in for the Sinch calling SDK: the incoming call a push payload announced.
 */
package com.sinch.android.rtc;

import java.util.Collections;
import java.util.Map;

public class CallNotificationResult {
    private final Map<String, String> mHeaders;

    CallNotificationResult(Map<String, String> headers) {
        mHeaders = Collections.unmodifiableMap(headers);
    }

    /** The caller's call headers (the payload's public_headers). */
    public Map<String, String> getHeaders() {
        return mHeaders;
    }
}
