/*
 * Stand-in for the Sinch calling SDK: told each change of a call's state, on the main looper.
 */
package com.sinch.android.rtc;

public interface CallListener {
    void onCallProgressing(Call call);

    void onCallEstablished(Call call);

    void onCallEnded(Call call);
}
