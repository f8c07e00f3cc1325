/*
 * Receives each Firebase push message and turns it into a system notification whose tap opens
 * ManageNotification with a check-type extra. onMessageReceived drops messages when the app is
 * logged out, no user is stored or notifications are off. Sinch call payloads go instead to
 * isSinchVOIPNotification, which binds SinchService, relays the payload and posts a free-call
 * notification for a valid call. Other messages carry a JSON string under "data_ref" whose
 * "content_type" picks the branch and the extra's format. createNotification posts the
 * notification for each path, then launches ShowNotificationOnLockScreen.
 */
package com.zaldelix.handigoconcierge.listener;

import static com.zaldelix.handigoconcierge.utils.Enum.NOTIFICATION_ID.NOTIFICATION_ID_REMIND_BOOKING;
import static com.zaldelix.handigoconcierge.utils.Enum.NOTIFICATION_ID.NOTIFICATION_ID_REMIND_CHAT;
import static com.zaldelix.handigoconcierge.utils.Enum.PUSH_NOTIFICATION.KEY_NOTIFICATION_CHECK_TYPE;
import static com.zaldelix.handigoconcierge.utils.Enum.PUSH_NOTIFICATION.KEY_NOTIFICATION_TYPE_BOOKING;
import static com.zaldelix.handigoconcierge.utils.Enum.PUSH_NOTIFICATION.KEY_NOTIFICATION_TYPE_CHAT;
import static com.zaldelix.handigoconcierge.utils.Enum.PUSH_NOTIFICATION.KEY_NOTIFICATION_TYPE_FREE_CALL;
import static com.zaldelix.handigoconcierge.utils.Enum.PUSH_NOTIFICATION.KEY_NOTIFICATION_TYPE_LOGOUT;
import static com.zaldelix.handigoconcierge.utils.Enum.PUSH_NOTIFICATION.KEY_NOTIFICATION_TYPE_REMIND_BOOKING;
import static com.zaldelix.handigoconcierge.utils.Enum.PUSH_NOTIFICATION.KEY_NOTIFICATION_TYPE_REMIND_CHAT;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.module.model.BillType;
import com.sinch.android.rtc.NotificationResult;
import com.sinch.android.rtc.SinchHelpers;
import com.zaldelix.handigo_module.sinch.IncomingCallScreenActivity;
import com.zaldelix.handigo_module.sinch.SinchService;
import com.zaldelix.handigoconcierge.ChatActivity;
import com.zaldelix.handigoconcierge.R;
import com.zaldelix.handigoconcierge.conf.SingletonHandigo;
import com.zaldelix.handigoconcierge.utils.Enum.ACTION;
import com.zaldelix.handigoconcierge.utils.Shared;
import com.zaldelix.handigoconcierge.utils.ShowNotificationOnLockScreen;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class PushFCMListenerService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        final Map<String, String> data = remoteMessage.getData();

        Log.e("onMessageReceived", remoteMessage.getData().toString());

        // A stored logged-out flag silences every push, Sinch calls included, because this check
        // comes first.
        if(Shared.getIsLogoutApp(this))
        {
            return;
        }

        //SINCH_NOTIFICATION
        if(isSinchVOIPNotification(remoteMessage))
        {
            // Sinch payloads are handled entirely by the relay, whether or not the call matches
            // this user, so they never reach the data_ref parsing below.
            return;
        }

        try
        {
            // Without a stored user nothing is shown; the booking branch below also reads the
            // user's bill types from it.
            if(Shared.getUser(this) == null)
            {
                return;
            }

            //check enable notification
            if(!Shared.getIsOpenNotification(this))
            {
                return;
            }

            // A missing "data_ref" or malformed JSON throws into the catch below, so such a
            // message shows nothing.
            JSONObject object = new JSONObject(remoteMessage.getData().get("data_ref"));

            String noti_type = object.getString("content_type");
            //check logined session
            if(Shared.getIsOpenNotificationRemindBooking(this) && Shared.getUser(this) != null) //remind booking
            {
                // Remind-booking notices use a fixed id, so a newer reminder replaces the one
                // still shown instead of stacking. No later branch tests this type, so this is its
                // only notification, and it appears only when the remind-booking setting is on.
                if(noti_type.equals(KEY_NOTIFICATION_TYPE_REMIND_BOOKING.getValue()))
                {
                    Intent intent = new Intent(PushFCMListenerService.this, ManageNotification.class);
                    intent.putExtra(KEY_NOTIFICATION_CHECK_TYPE.getValue(), noti_type);

                    createNotification(data, intent, NOTIFICATION_ID_REMIND_BOOKING.getValue());
                }
            }

            //check open notification
            if(!Shared.getIsOpenNotification(this))
            {
                return;
            }

            String refCode = null;

            if (object.has("ref_code")) {
                refCode = object.getString("ref_code");
            }

            // Random id in [0, Integer.MAX_VALUE) so separate messages show as separate
            // notifications; a draw equal to the fixed remind-booking id is redrawn once, keeping
            // ordinary notices from replacing a reminder.
            Random rand = new Random();
            int createId =  rand.nextInt(Integer.MAX_VALUE);
            if(createId == NOTIFICATION_ID_REMIND_BOOKING.getValue())
            {
                createId =  rand.nextInt(Integer.MAX_VALUE);
            }

            boolean isGoToNotificationCenter = true;

            // A chat message is kept out of the notification shade only when ChatActivity is the
            // current screen and it holds the same ref code; any other screen or conversation
            // still notifies.
            if(noti_type.equals(KEY_NOTIFICATION_TYPE_CHAT.getValue())) //chat
            {
                if(SingletonHandigo.getInstance().getCurrentContext() instanceof ChatActivity) //currently in chat activity
                {
                    if(refCode.equals(SingletonHandigo.getInstance().getCurrentRefCode())) //right at that window chat, no need to show notification
                    {
                        isGoToNotificationCenter = false;
                    }
                }
            }

            // A content_type that matches none of the branches below posts nothing even when this
            // flag is true.
            if(isGoToNotificationCenter)
            {
                Intent intent = new Intent(PushFCMListenerService.this, ManageNotification.class);
                intent.putExtra(KEY_NOTIFICATION_CHECK_TYPE.getValue(), noti_type);

                // Each branch overwrites the check-type extra with its own '='-joined string; for
                // chat it is type=refCode=title, so type T, ref code R1 and title Hi give
                // "T=R1=Hi".
                if(noti_type.equals(KEY_NOTIFICATION_TYPE_CHAT.getValue())) //chat
                {
                    intent.putExtra(KEY_NOTIFICATION_CHECK_TYPE.getValue(), noti_type + "=" + refCode + "=" + data.get("title"));

                    createNotification(data, intent, createId);
                }
                else if(noti_type.equals(KEY_NOTIFICATION_TYPE_BOOKING.getValue())) //booking
                {
                    String service_name = null;
                    // The service name is the name of the first bill type whose value, as a
                    // string, equals the message's group_id; if none matches it stays null and the
                    // extra carries the text "null".
                    final BillType billTypes = Shared.getUser(getBaseContext()).getRoleBillTypes();
                    for (int inc = 0 ; inc < billTypes.size() ; inc++) {

                        if (object.getString("group_id").equals(billTypes.get(inc).getValue().toString())) {
                            service_name = billTypes.get(inc).getName();
                            break;
                        }
                    }
                    // Bookings take their reference from the JSON "id" field rather than ref_code,
                    // giving type=id=title=serviceName.
                    String remoteRefCode = object.getString("id");
                    intent.putExtra(KEY_NOTIFICATION_CHECK_TYPE.getValue(), noti_type + "=" + remoteRefCode + "=" + data.get("title") + "=" +service_name);

                    createNotification(data, intent, createId);
                }
                else if(noti_type.equals(KEY_NOTIFICATION_TYPE_LOGOUT.getValue())) //logout
                {
                    intent.putExtra(KEY_NOTIFICATION_CHECK_TYPE.getValue(), noti_type);

                    // A logout push also asks in-process listeners for UPDATE_BOOKING_ORDER to
                    // refresh, before the notification is built.
                    Intent refreshBookingList = new Intent(ACTION.UPDATE_BOOKING_ORDER.getValue());
                    LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(refreshBookingList);

                    createNotification(data, intent, createId);

                }
                else if(noti_type.equals(KEY_NOTIFICATION_TYPE_FREE_CALL.getValue())) //free call
                {
                    intent.putExtra(KEY_NOTIFICATION_CHECK_TYPE.getValue(), noti_type);
                    createNotification(data, intent, createId);

                }
                else if(noti_type.equals(KEY_NOTIFICATION_TYPE_REMIND_CHAT.getValue())) //remind
                {
                    // This extra uses the remind-chat key, so the check-type extra keeps the bare
                    // type set earlier; the fixed remind-chat id makes a newer reminder replace
                    // the older one.
                    intent.putExtra(KEY_NOTIFICATION_TYPE_REMIND_CHAT.getValue(), noti_type);

                    createNotification(data, intent, NOTIFICATION_ID_REMIND_CHAT.getValue());

                }
            }
        }
        catch (Exception e)
        {
            // Any failure, such as a missing JSON field, ends handling with only a log entry.
            Log.e("exception1111", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Returns true for any Sinch push payload, whether or not the call is for this user, and false
     * otherwise; the relay itself completes later through a service binding.
     */
    private boolean isSinchVOIPNotification(RemoteMessage remoteMessage)
    {
        final Map<String, String> data = remoteMessage.getData();

        if (SinchHelpers.isSinchPushPayload(remoteMessage.getData())) {

            // The anonymous connection keeps the payload between relayMessageData, which starts
            // the bind, and onServiceConnected, which consumes it.
            new ServiceConnection() {

                Map<String,String> payload = new HashMap<>();

                @Override
                public void onServiceDisconnected(ComponentName componentName) {
                }

                void relayMessageData(Map<String,String> data) {
                    payload = data;

                    try
                    {
                        // Each payload value is parsed as JSON whose "public_headers" field is
                        // itself a JSON string holding the call ref code; a value that is not such
                        // JSON throws and ends the loop in the catch.
                        for (Map.Entry<String,String> entry : payload.entrySet())
                        {
                            String publicHeader = new JSONObject(entry.getValue()).getString("public_headers");
                            // The ref code passes through decodeUTF8 before it is compared with
                            // the stored user's email.
                            String code = new JSONObject(publicHeader).getString("sinch_call_refcode");

                            code = code == null ? "" : code;

                            // a call meant for another user stops the relay
                            if(!decodeUTF8(code).equals(Shared.getUser(PushFCMListenerService.this).getEmail()))
                            {
                                return;
                            }

                            // This connection object is passed to bindService, so
                            // onServiceConnected below receives the stored payload once
                            // SinchService is bound, and unbinds after the relay.
                            getApplicationContext().bindService(new Intent(getApplicationContext(), SinchService.class), this,
                                    BIND_AUTO_CREATE);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                    NotificationResult result = ((SinchService.SinchServiceInterface) iBinder).relayRemotePushNotificationPayload(payload);
                    getApplicationContext().unbindService(this);

                    // Only a valid result that describes a call posts a notification; its headers
                    // are first handed to IncomingCallScreenActivity.tmpHeader, and other Sinch
                    // results are dropped after the relay.
                    if(result.isValid() && result.isCall())
                    {
                        IncomingCallScreenActivity.tmpHeader(result.getCallResult().getHeaders());

                        // Same random id with a single redraw on collision as in
                        // onMessageReceived.
                        Random rand = new Random();
                        int createId =  rand.nextInt(Integer.MAX_VALUE);
                        if(createId == NOTIFICATION_ID_REMIND_BOOKING.getValue())
                        {
                            createId =  rand.nextInt(Integer.MAX_VALUE);
                        }

                        Intent intent = new Intent(PushFCMListenerService.this, ManageNotification.class);
                        intent.putExtra(KEY_NOTIFICATION_CHECK_TYPE.getValue(), KEY_NOTIFICATION_TYPE_FREE_CALL.getValue());

                        // The call's headers carry the title and message; the Sinch payload
                        // itself would be refused by createNotification.
                        createNotification(result.getCallResult().getHeaders(), intent, createId);
                    }
                }

                @Override
                public void onBindingDied(ComponentName name) {

                }
            }.relayMessageData(data);

            return true;
        }
        else
        {
            return false;
        }
    }


    /**
     * Posts a notification whose title and text come from data's "title" and "message" keys and
     * whose tap fires intent, under notification_id, so an existing notification with that id is
     * replaced. It then opens ShowNotificationOnLockScreen. Nothing is posted or opened when data
     * is itself a Sinch payload.
     */
    private void createNotification(Map<String,String> data, Intent intent, int notification_id)
    {
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        final Map<String, String> messageData = data;


        // Vibration pattern: wait 1000 ms, then vibrate for 1000 ms.
        long[] vibrate = new long[2];
        vibrate[0] = 1000;
        vibrate[1] = 1000;


        if(SinchHelpers.isSinchPushPayload(data))
        {
            return;
        }


        // PendingIntents match on action but not extras, so a distinct action per id keeps
        // notifications from sharing one PendingIntent with request code 0, where
        // FLAG_UPDATE_CURRENT would overwrite older notifications' extras with the newest.
        intent.setAction(String.valueOf(notification_id));

        PendingIntent pendingIntent = PendingIntent.getActivity(PushFCMListenerService.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notify = null;

        // Android 8.0 and later need a channel; creating the same channel id again does not add a
        // second one, so calling it for each message leaves a single channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id = "concierge_notification";

            NotificationChannel mChannel = new NotificationChannel(id, "noti", NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(mChannel);

            notify=new Notification.Builder
                    (PushFCMListenerService.this, id)
                    .setSmallIcon(R.drawable.icon_app_small)
                    .setContentTitle(messageData.get("title"))
                    .setContentText(messageData.get("message"))
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent)
                    .setChannelId(id)
                    .setVisibility(Notification.VISIBILITY_PUBLIC)
                    .setVibrate(vibrate)
                    .build();

            notificationManager.notify(notification_id,notify);
        } else {
            NotificationCompat.Builder notificationBuilder;

            // Covers Android 6.0 up to 7.1 only, since 8.0 and later took the branch above; it
            // adds high priority and an expanded big-text style.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                notificationBuilder = new NotificationCompat.Builder(this);
                try
                {
                    notificationBuilder.setSmallIcon(R.drawable.icon_app_small);
                    notificationBuilder.setContentTitle(messageData.get("title"));
                    notificationBuilder.setContentText(messageData.get("message"));
                    notificationBuilder.setAutoCancel(true);
                    notificationBuilder.setSound(defaultSoundUri);
                    notificationBuilder.setVibrate(vibrate);
                    notificationBuilder.setContentIntent(pendingIntent);
                    notificationBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);
                    notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
                    notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(messageData.get("message")));

                }
                catch (java.lang.NoSuchMethodError e)
                {
                    // If a setter throws NoSuchMethodError, the remaining setters are skipped and
                    // the notification is still built with those applied before it.
                    e.printStackTrace();
                }
            } else {
                // Below Android 6.0 the priority is PRIORITY_MAX and no big-text style is set.
                notificationBuilder = new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.icon_app_small)
                        .setContentTitle(messageData.get("title"))
                        .setContentText(messageData.get("message"))
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent)
                        .setVisibility(Notification.VISIBILITY_PUBLIC)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setVibrate(vibrate);
            }

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            notificationManager.notify(notification_id, notificationBuilder.build());
        }

        Intent lockShowIntent = new Intent(this, ShowNotificationOnLockScreen.class);
        // A service has no activity task of its own, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        lockShowIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(lockShowIntent);
    }


    /**
     * URL-decodes input as UTF-8, so "a%2Bb" becomes "a+b" and a plain "+" becomes a space; if
     * decoding throws, as on a malformed % escape, the input is returned unchanged.
     */
    private String decodeUTF8(String input)
    {
        String result = input;
        try
        {
            result = URLDecoder.decode(input, "UTF-8");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return result;
    }
}
