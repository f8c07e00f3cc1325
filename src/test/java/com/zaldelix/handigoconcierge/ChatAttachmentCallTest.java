/*
 * Exercises the upload and free-call buttons of ChatActivity on room 0707, whose status openRoom
 * writes into the test database before the screen opens, with the guest's unread count at 2. An
 * attachment passes through the storage permission request, a bottom sheet, a system chooser and a
 * result that carries a temp file. It ends as one file message whose URL serves the file's bytes.
 * A free call passes through a push, LoginActivity and PlaceCallActivity, with each result fed
 * back into ChatActivity by hand, and ends as a freecall message. onlyMessage and status read back
 * what the screen wrote under the room path.
 */
package com.zaldelix.handigoconcierge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.view.View;

import com.google.gson.JsonObject;
import com.module.model.HotelAdminUser;
import com.zaldelix.handigo_module.sinch.LoginActivity;
import com.zaldelix.handigo_module.sinch.PlaceCallActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import okio.BufferedSource;
import okio.Okio;

/** Chat attachments and free call, from the buttons of a chat room. */
public class ChatAttachmentCallTest extends AppTestBase {

    /**
     * The room's key under chat_list. The calls and pushes also use it as the callee and the
     * ref_code.
     */
    private static final String KEY = "room_0707";

    private String mRoom;
    private ChatActivity mActivity;

    /**
     * The room path is built from the signed-in user's hotel app key, so it can only be formed
     * after login. The status is written before the screen opens so that it already exists when
     * ChatActivity starts. unread_user_count 2 is the base that both sending tests see raised to
     * 3.
     */
    private void openRoom(String email, String password) throws Exception {
        HotelAdminUser user = login(email, password);
        mRoom = "hotel_id:" + user.getHotelAppKey() + "/chat_list/" + KEY;
        Map<String, Object> status = new HashMap<>();
        status.put("room_no", "0707");
        status.put("is_offline", false);
        status.put("is_user_chatting", false);
        status.put("unread_admin_count", 0);
        status.put("unread_user_count", 2);
        status.put("update_date", 1L);
        db(mRoom + "/status").setValue(status);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("key", KEY).putExtra("room_no", "0707").putExtra("UNREAD_COUNT", 0);
        mActivity = open(ChatActivity.class, intent);
    }

    /** The one message in the room, once written. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> onlyMessage() {
        waitFor("message", () -> read(mRoom + "/chat") != null);
        Map<String, Object> chat = (Map<String, Object>) read(mRoom + "/chat");
        assertEquals(1, chat.size());
        return (Map<String, Object>) chat.values().iterator().next();
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> status() {
        return (Map<String, Object>) read(mRoom + "/status");
    }

    @Test
    public void attachWithoutStoragePermissionAsksForItAndWarnsWhenRefused() throws Exception {
        openRoom("dining@seaside.example", "dining123");
        // No storage permission has been granted, so the upload button asks for both read and
        // write and opens no sheet.
        mActivity.findViewById(R.id.btn_upload).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(mActivity).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).containsAll(Arrays.asList(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)));
        assertNull(ShadowDialog.getLatestDialog());

        // One denied entry among the results, here the second, is enough to bring up the
        // grant-permission toast.
        mActivity.onRequestPermissionsResult(
                request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertEquals(mActivity.getString(R.string.label_grant_permission), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chosenFileIsUploadedAndSentAsFileMessage() throws Exception {
        // With both permissions already granted, the upload button goes straight to the bottom
        // sheet.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openRoom("dining@seaside.example", "dining123");
        mActivity.findViewById(R.id.btn_upload).performClick();
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        // The take-photo, send-photo and cancel rows are visible; the send-file row is the one
        // tapped.
        for (int id : new int[]{R.id.tvTakePhoto, R.id.tvSendPhoto, R.id.tvCancel}) {
            assertEquals(View.VISIBLE, sheet.findViewById(id).getVisibility());
        }
        sheet.findViewById(R.id.tvSendFile).performClick();
        // The chooser wraps an ACTION_GET_CONTENT intent, started for a result.
        Intent chooser = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        // The result's data Uri points at a temp file with known text, so the uploaded copy can be
        // compared with it.
        File file = new File(Files.createTempDirectory("attach").toFile(), "menu.txt");
        Files.write(file.toPath(), "Dinner menu".getBytes(StandardCharsets.UTF_8));
        shadowOf(mActivity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));

        Map<String, Object> message = onlyMessage();
        assertEquals("file", message.get("type"));
        assertEquals(true, message.get("is_admin"));
        // The message's chat field holds the upload URL: it starts with the API base from the
        // handigo.api.url system property and ends with the file name. Opening the URL must return
        // the file's text.
        String url = (String) message.get("chat");
        assertTrue(url, url.startsWith(System.getProperty("handigo.api.url")) && url.endsWith("/menu.txt"));
        try (BufferedSource served = Okio.buffer(Okio.source(new URL(url).openStream()))) {
            assertEquals("Dinner menu", served.readUtf8());
        }
        // The status is written apart from the message, so the test waits for it; the guest's
        // unread count goes from 2 to 3.
        waitFor("status", () -> mActivity.getString(R.string.chat_label_sent_attach).equals(status().get("latest_chat")));
        assertEquals(3L, status().get("unread_user_count"));
    }

    @Test
    public void freeCallPushesSignsInCallsAndRecordsTheCall() throws Exception {
        // The activity account sees the call frame hidden. closeScreen comes before the second
        // sign-in.
        openRoom("activity@seaside.example", "activity123");
        assertEquals(View.GONE, mActivity.findViewById(R.id.frame_call).getVisibility());
        closeScreen();

        openRoom("dining@seaside.example", "dining123");
        View call = mActivity.findViewById(R.id.frame_call);
        assertEquals(View.VISIBLE, call.getVisibility());
        call.performClick();
        // Tapping call first sends one push saying is calling, with content_type free_call and the
        // room key as its ref_code.
        waitFor("is calling push", () -> pushes().size() == 1);
        JsonObject push = pushes().get(0).getAsJsonObject();
        assertEquals("is calling", push.get("message").getAsString());
        assertEquals("free_call", push.getAsJsonObject("data_ref").get("content_type").getAsString());
        assertEquals(KEY, push.getAsJsonArray("ref_code").get(0).getAsString());

        // LoginActivity is started for a result. Once set up it finishes with RESULT_OK, and its
        // result intent is handed back to ChatActivity through receiveResult.
        Intent signIn = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), signIn.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, signIn).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        shadowOf(mActivity).receiveResult(signIn, Activity.RESULT_OK, shadowOf(login).getResultIntent());

        Intent place = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        assertEquals(PlaceCallActivity.class.getName(), place.getComponent().getClassName());
        // The callees arrive as a bundle keyed by index strings; key 0 holds this room's key.
        Bundle callees = place.getBundleExtra("bundleListAdmin");
        assertEquals(KEY, callees.getString("0"));
        PlaceCallActivity placeCall = Robolectric.buildActivity(PlaceCallActivity.class, place).setup().get();
        // Hangup finishes PlaceCallActivity with RESULT_CANCELED and a result intent that carries
        // typeCall.
        placeCall.findViewById(R.id.btn_hangup).performClick();
        idle();
        assertTrue(placeCall.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(placeCall).getResultCode());
        Intent record = shadowOf(placeCall).getResultIntent();
        assertNotNull(record.getStringExtra("typeCall"));
        // Even a cancelled result is recorded as one freecall message whose chat is the typeCall
        // text, from the signed-in email to the room key.
        shadowOf(mActivity).receiveResult(place, Activity.RESULT_CANCELED, record);

        Map<String, Object> message = onlyMessage();
        assertEquals("freecall", message.get("type"));
        assertEquals(record.getStringExtra("typeCall"), message.get("chat"));
        assertEquals("dining@seaside.example", message.get("call_from"));
        assertEquals(KEY, message.get("call_to"));
        // latest_chat becomes the typeCall text, the guest's unread count goes from 2 to 3, and
        // update_date moves past its seeded 1.
        waitFor("status", () -> record.getStringExtra("typeCall").equals(status().get("latest_chat")));
        assertEquals(3L, status().get("unread_user_count"));
        assertTrue((Long) status().get("update_date") > 1L);
    }
}
