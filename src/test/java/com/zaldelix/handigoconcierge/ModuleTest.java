/*
 * Runs com.module's LFIREFragment as hosted by LoginActivity: callAPI with loginHotel for a
 * success, a 401 and a stopped backend, and updateDatabase with a ChatStatus map whose update_date
 * is filled in on write. Result records which callback ran and whether it ran on the main looper,
 * and login waits until one of them has.
 */
package com.zaldelix.handigoconcierge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.module.api.OnAPICallListener;
import com.module.fragment.LFIREFragment;
import com.module.model.ChatStatus;
import com.module.model.HotelAdminUser;
import com.module.model.Resp;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

import retrofit2.Call;

/** com.module: LFragment's API calls and LFIREFragment's database writes, through the hosted LoginFragment. */
public class ModuleTest extends AppTestBase {

    /** Records what the listener was told and whether it ran on the main thread. */
    private static class Result<T> implements OnAPICallListener<T> {
        /**
         * response is set only by onResponse; code and message are set only by onFailure.
         */
        T response;
        Integer code;
        String message;
        /**
         * Whether the latest callback ran on the main looper; login asserts it is true.
         */
        boolean onMain;

        @Override
        public void onResponse(Call<T> call, T response) {
            this.response = response;
            onMain = Looper.myLooper() == Looper.getMainLooper();
        }

        @Override
        public void onFailure(int code, String message, String detail) {
            this.code = code;
            this.message = message;
            onMain = Looper.myLooper() == Looper.getMainLooper();
        }

        /**
         * Finished once either callback has run; onFailure always sets code, but a success with a
         * null body would never count as done.
         */
        boolean done() {
            return response != null || code != null;
        }
    }

    private LFIREFragment hostedFragment() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        // The fragment in R.id.container exists here because setupActivity has already created and
        // resumed the activity.
        return (LFIREFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private Result<Resp<HotelAdminUser>> login(LFIREFragment fragment, String password) {
        JsonObject pair = new JsonObject();
        pair.addProperty("email", "admin@seaside.example");
        pair.addProperty("password", password);
        final Result<Resp<HotelAdminUser>> result = new Result<>();
        // initAPI builds the request and callAPI runs it, reporting to result.
        fragment.callAPI(fragment.initAPI().loginHotel(pair), result);
        waitFor("login answer", result::done);
        assertTrue(result.onMain);
        return result;
    }

    @Test
    public void callAPIPassesServerErrorsNetworkFailuresAndSuccessToTheMainThread() {
        LFIREFragment fragment = hostedFragment();

        Result<Resp<HotelAdminUser>> ok = login(fragment, "admin123");
        assertNull(ok.code);
        assertEquals("Admin", ok.response.getData().getRoleName());

        Result<Resp<HotelAdminUser>> wrong = login(fragment, "wrong");
        assertNull(wrong.response);
        // A wrong password comes back as a failure carrying the server's code 401 and its message,
        // not as a response.
        assertEquals(Integer.valueOf(401), wrong.code);
        assertEquals("Invalid email or password", wrong.message);

        // With the backend stopped the call cannot reach it; only a non-null message is required,
        // not a code.
        backend.stop();
        Result<Resp<HotelAdminUser>> down = login(fragment, "admin123");
        assertNull(down.response);
        assertNotNull(down.message);
    }

    @Test
    public void chatStatusUpdateStoresTheServerTime() {
        ChatStatus status = new ChatStatus();
        status.setRoom_no("1205");
        long before = System.currentTimeMillis();
        hostedFragment().updateDatabase("hotel_id:hotelkey12/chat_list/room1205", status.toMapWithUpdateTimestamp());
        Map<?, ?> stored = (Map<?, ?>) read("hotel_id:hotelkey12/chat_list/room1205");
        assertEquals("1205", stored.get("room_no"));
        long time = (Long) stored.get("update_date");
        // update_date reads back as a Long inside the test's own time window, so an actual time
        // was stored.
        assertTrue(time >= before && time <= System.currentTimeMillis());
    }
}
