/*
 * Stand-in for the Sinch calling SDK: what a relayed push payload turned out to be.
 */
package com.sinch.android.rtc;

public class NotificationResult {
    private final CallNotificationResult mCallResult;

    /** callResult null means the payload was not understood. */
    NotificationResult(CallNotificationResult callResult) {
        mCallResult = callResult;
    }

    public boolean isValid() {
        return mCallResult != null;
    }

    public boolean isCall() {
        return mCallResult != null;
    }

    public CallNotificationResult getCallResult() {
        return mCallResult;
    }
}
