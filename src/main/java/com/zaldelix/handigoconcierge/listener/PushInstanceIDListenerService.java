/*
 * Runs when Firebase issues a new registration token: stores it through Shared, then sends a local
 * broadcast with action "refreshFirebaseTokenAdmin" for in-process receivers. Because the token is
 * stored before the broadcast, a receiver that reads Shared gets the new token.
 */
package com.zaldelix.handigoconcierge.listener;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.zaldelix.handigoconcierge.utils.Shared;

public class PushInstanceIDListenerService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        String token = FirebaseInstanceId.getInstance().getToken();
        Shared.commitFirebaseToken(this, token);

        Intent intent = new Intent("refreshFirebaseTokenAdmin");
        LocalBroadcastManager.getInstance(PushInstanceIDListenerService.this).sendBroadcast(intent);
    }

}
