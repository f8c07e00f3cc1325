/*
 * Stand-in for the Sinch calling SDK: recognises a Sinch push payload ({"sinch": "<json>"}).
 */
package com.sinch.android.rtc;

import java.util.Map;

public final class SinchHelpers {

    private SinchHelpers() {
    }

    public static boolean isSinchPushPayload(Map<String, String> payload) {
        return payload != null && payload.containsKey("sinch");
    }
}
