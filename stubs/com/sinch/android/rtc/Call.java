/*
 * Stand-in for the Sinch calling SDK: an outgoing call. Nothing is connected; the call rings
 * (PROGRESSING) until answer() (the far end picking up) or hangup() (either end).
 */
package com.sinch.android.rtc;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Call {
    private final String mRemoteUserId;
    private final Map<String, String> mHeaders;
    private final List<CallListener> mListeners = new ArrayList<>();
    private CallState mState = CallState.PROGRESSING;

    Call(String remoteUserId, Map<String, String> headers) {
        mRemoteUserId = remoteUserId;
        mHeaders = Collections.unmodifiableMap(headers);
        notifyListeners();
    }

    public String getRemoteUserId() {
        return mRemoteUserId;
    }

    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    public synchronized CallState getState() {
        return mState;
    }

    public synchronized void addCallListener(CallListener l) {
        mListeners.add(l);
    }

    /** The far end picks up a ringing call. */
    public synchronized void answer() {
        if (mState == CallState.PROGRESSING) {
            mState = CallState.ESTABLISHED;
            notifyListeners();
        }
    }

    public synchronized void hangup() {
        if (mState != CallState.ENDED) {
            mState = CallState.ENDED;
            notifyListeners();
        }
    }

    /** Posts the current state to the listeners present when it is delivered. */
    private void notifyListeners() {
        final CallState state = mState;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<CallListener> listeners;
                synchronized (Call.this) {
                    listeners = new ArrayList<>(mListeners);
                }
                for (CallListener l : listeners) {
                    if (state == CallState.PROGRESSING) {
                        l.onCallProgressing(Call.this);
                    } else if (state == CallState.ESTABLISHED) {
                        l.onCallEstablished(Call.this);
                    } else {
                        l.onCallEnded(Call.this);
                    }
                }
            }
        });
    }
}
