package com.zaldelix.handigoconcierge;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.module.api.APIClient;
import com.module.api.APIService;
import com.module.model.BillType;
import com.module.model.HotelAdminUser;
import com.zaldelix.handigoconcierge.conf.SingletonHandigo;
import com.zaldelix.handigoconcierge.utils.Shared;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import backend.HotelBackend;

/**
 * Starts the backend stand-in on a free port, points the app at it and empties the in-memory
 * database; helpers to wait on the main looper and to read and write the database as the guest app.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected HotelBackend backend;

    /** The screen the test opened with {@link #open}; destroyed after the test, so its database listeners go quiet. */
    protected ActivityController<? extends Activity> screen;

    @Before
    public void startBackend() throws Exception {
        // LocalBroadcastManager is a process singleton: a fresh one per test uses this test's application.
        Field broadcastManager = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcastManager.setAccessible(true);
        broadcastManager.set(null, null);
        backend = new HotelBackend();
        System.setProperty("handigo.api.url", backend.start(0));
        FirebaseDatabase.getInstance().getReference().setValue(null);
        SingletonHandigo.getInstance().setIsMainActivity(false);
        SingletonHandigo.getInstance().setCurrentContext(null);
        SingletonHandigo.getInstance().getChatUnreadCount().clear();
        idle();
    }

    @After
    public void stopBackend() {
        closeScreen();
        backend.stop();
    }

    protected <A extends Activity> A open(Class<A> activityClass, Intent intent) {
        ActivityController<A> controller = Robolectric.buildActivity(activityClass, intent).setup();
        screen = controller;
        idle();
        return controller.get();
    }

    protected void closeScreen() {
        if (screen != null) {
            screen.pause().stop().destroy();
            screen = null;
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    protected static void waitFor(String what, Callable<Boolean> condition) {
        long deadline = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < deadline) {
                idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
        assertTrue("timed out waiting for " + what, false);
    }

    /** Logs in at the backend as the app does and stores the user, with every bill type. */
    protected HotelAdminUser login(String email, String password) throws Exception {
        JsonObject params = new JsonObject();
        params.addProperty("email", email);
        params.addProperty("password", password);
        APIService api = APIClient.getClient().create(APIService.class);
        HotelAdminUser user = api.loginHotel(params).execute().body().getData();
        BillType billTypes = api.getBillType(user.getToken()).execute().body().getData();
        user.setContentType(new String[]{"all"});
        user.setRoleBillTypes(billTypes);
        Shared.commitUser(RuntimeEnvironment.getApplication(), user);
        return user;
    }

    protected static DatabaseReference db(String path) {
        return FirebaseDatabase.getInstance().getReference().child(path);
    }

    /** The value stored at path (Map, String, Boolean, Long...), or null. */
    protected static Object read(String path) {
        final AtomicReference<DataSnapshot> snapshot = new AtomicReference<>();
        db(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                snapshot.set(dataSnapshot);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        waitFor("read " + path, () -> snapshot.get() != null);
        return snapshot.get().getValue();
    }

    /** The push requests the backend has recorded, oldest first. */
    protected JsonArray pushes() {
        synchronized (backend) {
            return backend.data().getAsJsonArray("pushes").deepCopy();
        }
    }

    /** How many listeners are registered at path in the in-memory database. */
    protected static int listeners(String path) throws Exception {
        Field registrations = Class.forName("com.google.firebase.database.MemoryStore").getDeclaredField("sRegistrations");
        registrations.setAccessible(true);
        int count = 0;
        for (Object registration : (List<?>) registrations.get(null)) {
            Field at = registration.getClass().getDeclaredField("path");
            at.setAccessible(true);
            count += at.get(registration).equals(Arrays.asList(path.split("/"))) ? 1 : 0;
        }
        return count;
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
