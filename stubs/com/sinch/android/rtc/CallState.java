/*
 * Stand-in for the Sinch calling SDK: the stages of a call.
 */
package com.sinch.android.rtc;

public enum CallState {
    PROGRESSING, ESTABLISHED, ENDED
}
