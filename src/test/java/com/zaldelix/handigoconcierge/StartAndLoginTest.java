package com.zaldelix.handigoconcierge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.module.model.HotelAdminUser;
import com.zaldelix.handigoconcierge.utils.Shared;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Start and route, log in with its version check. */
public class StartAndLoginTest extends AppTestBase {

    private Intent routeFromSplash() {
        SplashScreenActivity splash = Robolectric.setupActivity(SplashScreenActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(splash.isFinishing());
        return nextStarted(splash);
    }

    @Test
    public void splashRoutesByStoredUser() throws Exception {
        assertEquals(LoginActivity.class.getName(), routeFromSplash().getComponent().getClassName());
        login("dining@seaside.example", "dining123");
        assertEquals(MainActivity.class.getName(), routeFromSplash().getComponent().getClassName());
    }

    private LoginActivity typeAndLogin(String email, String password) {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) activity.findViewById(R.id.edt_email)).setText(email);
        ((EditText) activity.findViewById(R.id.edt_password)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
        return activity;
    }

    @Test
    public void loginStoresUserFiltersBillTypesAndChoosesLanguage() {
        LoginActivity activity = typeAndLogin("dining@seaside.example", "dining123");
        waitFor("language dialog", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView() != null
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView().findViewById(R.id.recycler_language) != null);
        View dialog = ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView();

        HotelAdminUser user = Shared.getUser(activity);
        assertEquals("6", user.getRole());
        assertEquals(1, user.getContentType().length);
        assertEquals("dining", user.getContentType()[0]);
        assertEquals(1, user.getRoleBillTypes().size());
        assertEquals("dining", user.getRoleBillTypes().get(0).getName());

        RecyclerView languages = dialog.findViewById(R.id.recycler_language);
        languages.measure(0, 0);
        languages.layout(0, 0, 480, 800);
        assertEquals(3, languages.getAdapter().getItemCount());
        assertEquals("en", Shared.getAppLanguage(activity));

        languages.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.frame_language).performClick();
        dialog.findViewById(R.id.tv_change).performClick();
        assertEquals("th", Shared.getAppLanguage(activity));
        assertEquals(2, Shared.getAppLanguageId(activity));
        assertEquals(MainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyFieldsAskForInputAndSendNothing() {
        typeAndLogin(" ", "x");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.alert_pls_input_email), ShadowToast.getTextOfLatestToast());
        typeAndLogin("dining@seaside.example", "");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.alert_pls_input_password), ShadowToast.getTextOfLatestToast());
        assertNull(Shared.getUser(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void wrongPasswordShowsTheDisplayMessage() {
        final LoginActivity activity = typeAndLogin("dining@seaside.example", "wrong");
        final String shown = activity.getString(R.string.retrofit_login_display_message);
        waitFor("error toast", () -> shown.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(Shared.getUser(activity));
    }

    private MaterialDialog updateDialogAfterLoginScreen() {
        Robolectric.setupActivity(LoginActivity.class);
        final long deadline = System.currentTimeMillis() + 1500;
        waitFor("version answer", () -> System.currentTimeMillis() > deadline);
        return ShadowDialog.getLatestDialog() instanceof MaterialDialog ? (MaterialDialog) ShadowDialog.getLatestDialog() : null;
    }

    @Test
    public void versionCheckShowsUpdateOnlyWhenNewerAndForcedHasNoCancel() {
        assertNull("same version: no dialog", updateDialogAfterLoginScreen());

        synchronized (backend) {
            backend.data().getAsJsonObject("last_version").addProperty("version", "1.0.10");
        }
        MaterialDialog update = updateDialogAfterLoginScreen();
        assertNotNull(update);
        assertTrue(update.isShowing());
        assertEquals(View.VISIBLE, update.getCustomView().findViewById(R.id.tv_cancel).getVisibility());

        synchronized (backend) {
            backend.data().getAsJsonObject("last_version").addProperty("is_force", true);
        }
        ShadowDialog.reset();
        update = updateDialogAfterLoginScreen();
        assertEquals(View.GONE, update.getCustomView().findViewById(R.id.tv_cancel).getVisibility());
        assertFalse(((TextView) update.getCustomView().findViewById(R.id.tv_update)).getText().toString().isEmpty());
        // No store app here: the tap leaves the dialog up.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        update.getCustomView().findViewById(R.id.tv_update).performClick();
        assertTrue(update.isShowing());
    }

    private void loginFailsAfterTheAccountIsFound() {
        ShadowToast.reset();
        typeAndLogin("dining@seaside.example", "dining123");
        waitFor("loading dialog closed with a message", () -> ShadowToast.getTextOfLatestToast() != null
                && !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void failedBillTypesOrLanguagesCloseTheLoadingDialogWithAMessage() {
        JsonElement billTypes;
        synchronized (backend) {
            billTypes = backend.data().get("bill_types");
            backend.data().add("bill_types", new JsonObject());
        }
        loginFailsAfterTheAccountIsFound();
        synchronized (backend) {
            backend.data().add("bill_types", billTypes);
            backend.data().remove("languages");
        }
        loginFailsAfterTheAccountIsFound();
    }
}
