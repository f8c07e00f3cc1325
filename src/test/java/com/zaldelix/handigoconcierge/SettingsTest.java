/*
 * Opens MainActivity after a login, keeps the SettingFragment's view as mTab and waits until the
 * server's reminder delay is shown there; every test does this first. The tests then read labels,
 * click switches and check Shared preferences or the backend's settings JSON under the backend
 * lock. The delay picker sheet and the language dialog are found with
 * ShadowDialog.getLatestDialog. A language change ends at the splash screen, with the main screen
 * finishing.
 */
package com.zaldelix.handigoconcierge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zaldelix.handigoconcierge.fragment.SettingFragment;
import com.zaldelix.handigoconcierge.utils.Shared;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** Settings tab: SettingFragment in MainActivity. */
public class SettingsTest extends AppTestBase {

    /**
     * Both are set by openSettingsTab; mTab is the root view of the settings tab.
     */
    private MainActivity mMain;
    private View mTab;

    private void openSettingsTab() throws Exception {
        login("admin@seaside.example", "admin123");
        // Stored by the language dialog at log in.
        Shared.commitAppLanguageName(RuntimeEnvironment.getApplication(), "English");
        mMain = Robolectric.setupActivity(MainActivity.class);
        // Scans all fragments for a SettingFragment; mTab stays null if none is found.
        for (Fragment fragment : mMain.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SettingFragment) {
                mTab = fragment.getView();
            }
        }
        // Empties the started-activity queue, so later nextStarted calls see only the launches the
        // tests cause.
        while (nextStarted(mMain) != null) {
            // The free-call sign-in MainFragment opens at start.
        }
        // The 15-minute label doubles as the sign that the server's settings have arrived.
        waitFor("server settings", () -> "15 minutes".equals(text(R.id.tv_time_notification)));
    }

    private String text(int id) {
        return ((TextView) mTab.findViewById(id)).getText().toString();
    }

    private Switch toggle(int id) {
        return mTab.findViewById(id);
    }

    /**
     * The server's is_noti_incomplete flag; a missing flag makes this throw.
     */
    private boolean backendReminder() {
        synchronized (backend) {
            return backend.data().getAsJsonObject("settings").get("is_noti_incomplete").getAsBoolean();
        }
    }

    @Test
    public void showsAccountVersionLanguageAndTheServersReminderSettings() throws Exception {
        openSettingsTab();
        assertEquals("admin@seaside.example", text(R.id.tv_email));
        assertEquals("Admin", text(R.id.tv_role));
        assertEquals("1.0.0", text(R.id.tv_version));
        assertEquals("English", text(R.id.tv_language));
        // The server starts with the reminder on, so the delay row is visible.
        assertTrue(toggle(R.id.sw_incomplete_notification).isChecked());
        assertEquals(View.VISIBLE, mTab.findViewById(R.id.frame_set_time_noti).getVisibility());
    }

    @Test
    public void reminderToggleFlipsTheServerFlagAndNotificationsOffLocksIt() throws Exception {
        openSettingsTab();
        final View delayRow = mTab.findViewById(R.id.frame_set_time_noti);
        // The row hides at once on click, while the server flag follows later, hence the wait.
        toggle(R.id.sw_incomplete_notification).performClick();
        assertEquals(View.GONE, delayRow.getVisibility());
        waitFor("reminder off at the server", () -> !backendReminder());
        toggle(R.id.sw_incomplete_notification).performClick();
        assertEquals(View.VISIBLE, delayRow.getVisibility());
        waitFor("reminder on at the server", this::backendReminder);

        // Turning notifications off is stored locally and locks the reminder switch, greying its
        // frame; turning them back on makes the switch clickable again.
        toggle(R.id.sw_notification).performClick();
        assertFalse(Shared.getIsOpenNotification(mMain));
        assertFalse(toggle(R.id.sw_incomplete_notification).isClickable());
        assertEquals(ContextCompat.getColor(mMain, R.color.greyish),
                ((ColorDrawable) mTab.findViewById(R.id.frame_incomp_noti).getBackground()).getColor());
        toggle(R.id.sw_notification).performClick();
        assertTrue(toggle(R.id.sw_incomplete_notification).isClickable());

        // Auto-translate only flips, whatever its value was before.
        boolean translate = Shared.getIsAutoTranslate(mMain);
        toggle(R.id.sw_auto_translate).performClick();
        assertEquals(!translate, Shared.getIsAutoTranslate(mMain));
    }

    @Test
    public void pickedDelayIsSentAndShown() throws Exception {
        openSettingsTab();
        mTab.findViewById(R.id.tv_change_time_notification).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        NumberPicker picker = sheet.findViewById(R.id.number_picker);
        // The picker opens on the current 15; the index of "30" among the displayed values selects
        // 30 minutes.
        assertEquals("15", picker.getDisplayedValues()[picker.getValue()]);
        picker.setValue(Arrays.asList(picker.getDisplayedValues()).indexOf("30"));
        sheet.findViewById(R.id.btn_done).performClick();
        // Done closes the sheet; the label and the server's noti_delay then both show 30.
        assertFalse(sheet.isShowing());
        waitFor("new delay shown", () -> "30 minutes".equals(text(R.id.tv_time_notification)));
        synchronized (backend) {
            assertEquals(30, backend.data().getAsJsonObject("settings").get("noti_delay").getAsInt());
        }
    }

    /**
     * Opens the language dialog and waits for the three server languages; measure and layout in a
     * 480 by 800 frame give the rows view holders, which findViewHolderForAdapterPosition needs.
     */
    private MaterialDialog languageDialog() {
        mTab.findViewById(R.id.tv_change_language).performClick();
        final MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        final RecyclerView languages = dialog.getCustomView().findViewById(R.id.recycler_language);
        waitFor("server's languages", () -> languages.getAdapter() != null && languages.getAdapter().getItemCount() == 3);
        languages.measure(0, 0);
        languages.layout(0, 0, 480, 800);
        return dialog;
    }

    @Test
    public void languageChangeStoresTheChoiceAndRestartsAtTheSplashScreen() throws Exception {
        openSettingsTab();
        // Change with no row tapped keeps the first language whole.
        languageDialog().getCustomView().findViewById(R.id.tv_change).performClick();
        // The first language's code en and id 1 are stored.
        assertEquals("en", Shared.getAppLanguage(mMain));
        assertEquals(1, Shared.getAppLanguageId(mMain));
        // Drops the start this change caused, so the later check reads the second change's start.
        nextStarted(mMain);

        View dialog = languageDialog().getCustomView();
        RecyclerView languages = dialog.findViewById(R.id.recycler_language);
        // Position 2 is the third language, which has id 3.
        languages.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.frame_language).performClick();
        dialog.findViewById(R.id.tv_change).performClick();

        assertEquals("zh-cn", Shared.getAppLanguage(mMain));
        assertEquals(3, Shared.getAppLanguageId(mMain));
        assertEquals("中文", Shared.getAppLanguageName(mMain));
        // The app's locale now reads language zh and country CN, matching the stored code zh-cn.
        assertEquals("zh", mMain.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("CN", mMain.getResources().getConfiguration().getLocales().get(0).getCountry());
        // The change restarts the app at the splash screen and finishes the main screen.
        assertEquals(SplashScreenActivity.class.getName(), nextStarted(mMain).getComponent().getClassName());
        assertTrue(mMain.isFinishing());
    }
}
