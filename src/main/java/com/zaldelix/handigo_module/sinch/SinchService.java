package com.zaldelix.handigo_module.sinch;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.sinch.android.rtc.Call;
import com.sinch.android.rtc.NotificationResult;
import com.sinch.android.rtc.SinchClient;

import java.util.Map;

/**
 * Holds the process's free-call client. The screens use the static methods; a bound caller (the
 * push listener) gets a {@link SinchServiceInterface}.
 */
public class SinchService extends Service {

    private static SinchClient sSinchClient;

    private final SinchServiceInterface mBinder = new SinchServiceInterface();

    /** Starts the client for userName, replacing the one of any earlier user. */
    public static synchronized void startClient(String userName) {
        if (sSinchClient == null || !sSinchClient.getLocalUserId().equals(userName)) {
            sSinchClient = new SinchClient(userName);
        }
    }

    public static synchronized boolean isStarted() {
        return sSinchClient != null;
    }

    /** Null until a client is started. */
    public static synchronized SinchClient getSinchClient() {
        return sSinchClient;
    }

    public static synchronized Call callUser(String userId, Map<String, String> headers) {
        return sSinchClient.callUser(userId, headers);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public class SinchServiceInterface extends Binder {

        /** A push can come before any sign-in; reading the payload needs no user. */
        public NotificationResult relayRemotePushNotificationPayload(Map<String, String> payload) {
            SinchClient client = getSinchClient();
            return (client != null ? client : new SinchClient("")).relayRemotePushNotificationPayload(payload);
        }
    }
}
