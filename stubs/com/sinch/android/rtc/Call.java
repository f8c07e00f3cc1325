/*
 * Stand-in for the Sinch calling SDK: an outgoing call. Nothing is connected; the call rings
 * (PROGRESSING) until hangup() ends it.
 */
package com.sinch.android.rtc;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Call {
    private final List<CallListener> mListeners = new ArrayList<>();
    private CallState mState = CallState.PROGRESSING;

    Call() {
        notifyListeners();
    }

    public synchronized void addCallListener(CallListener l) {
        mListeners.add(l);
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
