/*
 * Walks the settings menu and the screens it opens under Robolectric. Each sub-screen is built
 * from the intent its parent started, so the tests follow the real navigation chain. Most taps go
 * through tap, which sleeps past the double-tap guard, clicks, idles the main looper and returns
 * the started intent. Results are read back through SharedPreferencesUtil. The logout test also
 * seeds and counts rows through insert and count, which use WmContract and WmContentProvider, so
 * the rows land in the same tables the app clears.
 */
package jp.co.belnovan.android.watashimove2.activity;

import static jp.co.belnovan.android.watashimove2.Screens.latestDialog;
import static jp.co.belnovan.android.watashimove2.Screens.messageOf;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.Screens;
import jp.co.belnovan.android.watashimove2.SignedInApp;
import jp.co.belnovan.android.watashimove2.api.WatashiMoveApiHelper;
import jp.co.belnovan.android.watashimove2.storage.DeviceTypeSelection;
import jp.co.belnovan.android.watashimove2.storage.Notice;
import jp.co.belnovan.android.watashimove2.storage.SharedPreferencesUtil;
import jp.co.belnovan.android.watashimove2.storage.TransferHistory;
import jp.co.belnovan.android.watashimove2.storage.WmContentProvider;
import jp.co.belnovan.android.watashimove2.storage.WmContract;
import jp.co.belnovan.android.watashimove2.type.TopTile;
import standin.Store;

/**
 * The settings menu and the screens it opens: terms, licences, display settings, goal weight,
 * top-screen panels, push notices, the band's battery notices, member information on the web and
 * logout.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {

    /**
     * Application context for preferences, resources, the package manager and the content
     * resolver.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs every message queued on the main looper, such as the results of dialog buttons.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the next tap through the screens' double-tap guard (500 ms of wall-clock time). */
    private static void waitBetweenTaps() {
        try {
            // 510 ms leaves 10 ms of margin over the guard; because this is a real sleep, each
            // call adds about half a second to the test.
            Thread.sleep(510);
        } catch (InterruptedException e) {
            // An interruption fails the test rather than letting it tap too early.
            throw new AssertionError(e);
        }
    }

    /**
     * Waits, taps the view, idles, and then insists that a screen was started; a tap that starts
     * nothing fails here.
     */
    private static Intent tap(Activity activity, int id) {
        waitBetweenTaps();
        activity.findViewById(id).performClick();
        idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    /**
     * Compares the target class name held in the intent's component.
     */
    private static void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void settingMenuOpensEachSettingScreen() throws Exception {
        // The main screen's left action-bar button opens the menu with a plain intent.
        Activity menu = Robolectric.buildActivity(SettingActivity.class,
                new Intent(app, SettingActivity.class)).setup().get();
        // The version row is checked against the package manager's versionName, so the check
        // follows whatever version the build sets.
        assertEquals(app.getString(R.string.title_activity_setting), menu.getActionBar().getTitle().toString());
        String versionName = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_META_DATA).versionName;
        assertEquals(versionName, ((TextView) menu.findViewById(R.id.wmabout_version_info)).getText().toString());

        // The menu is tapped again for each branch below, and tap's sleep keeps these close taps
        // clear of the guard.
        Intent toTerms = tap(menu, R.id.wmabout_terms_btn);
        assertOpens(TermsActivity.class, toTerms);
        Activity terms = Robolectric.buildActivity(TermsActivity.class, toTerms).setup().get();
        Intent page = tap(terms, R.id.wmabout_wmapp_terms_btn);
        // The app-terms page is an ACTION_VIEW intent whose URI is the base-URI string joined with
        // the page-path string.
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(app.getString(R.string.wm_base_uri) + app.getString(R.string.uri_wmabout_wmapp),
                page.getDataString());
        page = tap(terms, R.id.wmabout_app_privacy_policy_btn);
        // The privacy-policy link is a complete URI string on its own, without the base.
        assertEquals(app.getString(R.string.uri_wmabout_app_privacy), page.getDataString());

        Intent toLicences = tap(menu, R.id.open_source_license_btn);
        assertOpens(OpenSourceLicenseActivity.class, toLicences);
        Activity licences = Robolectric.buildActivity(OpenSourceLicenseActivity.class, toLicences).setup().get();
        WebView licenceView = licences.findViewById(R.id.open_source_license_web_view);
        // The licence screen loads a bundled HTML asset; the asset is also read directly to check
        // that it holds the Apache licence text.
        String url = shadowOf(licenceView).getLastLoadedUrl();
        assertEquals("file:///android_asset/openSourceLicence_Android.html", url);
        try (InputStream in = licences.getAssets().open("openSourceLicence_Android.html");
             Scanner scanner = new Scanner(in, StandardCharsets.UTF_8.name())) {
            // The \A delimiter makes next() return the whole stream as a single token.
            assertTrue(scanner.useDelimiter("\\A").next().contains("Apache License, Version 2.0"));
        }

        Intent toDisplay = tap(menu, R.id.various_display_setting_btn);
        assertOpens(VariousDisplaySettingActivity.class, toDisplay);
        Activity display = Robolectric.buildActivity(VariousDisplaySettingActivity.class, toDisplay).setup().get();
        Intent toGoalWeight = tap(display, R.id.goal_weight_display_setting_btn);
        assertOpens(GoalWeightDisplaySettingActivity.class, toGoalWeight);
        // Here the test only checks that the goal-weight screen builds; its behaviour is covered
        // by its own test.
        Robolectric.buildActivity(GoalWeightDisplaySettingActivity.class, toGoalWeight).setup();

        Intent toDescription = tap(menu, R.id.customize_panel_btn);
        assertOpens(CustomizePanelSettingDescriptionActivity.class, toDescription);
        Activity description = Robolectric.buildActivity(CustomizePanelSettingDescriptionActivity.class,
                toDescription).setup().get();
        // The description screen's next button leads to the panel chooser.
        Intent toPanels = tap(description, R.id.next_button);
        assertOpens(CustomizePanelSettingActivity.class, toPanels);
        Robolectric.buildActivity(CustomizePanelSettingActivity.class, toPanels).setup();

        // Push is stored as off before the screen opens, so its switch must start unchecked.
        SharedPreferencesUtil.writePushAppSetting(app, false);
        Intent toPush = tap(menu, R.id.setting_notification_btn);
        assertOpens(PushAppSettingActivity.class, toPush);
        Activity push = Robolectric.buildActivity(PushAppSettingActivity.class, toPush).setup().get();
        assertFalse(((Switch) push.findViewById(R.id.setting_push_agreement_switch)).isChecked());
    }

    @Test
    public void chosenPanelsFillTheFreeSlotsInTapOrderAndAreSaved() {
        Activity panels = Robolectric.buildActivity(CustomizePanelSettingActivity.class,
                new Intent(app, CustomizePanelSettingActivity.class)).setup().get();
        ListView list = panels.findViewById(R.id.customizePanelList);
        // The tiles at positions 0, 2 and 3 are kept so that their titles and codes can be
        // compared after the taps.
        TopTile first = (TopTile) list.getItemAtPosition(0);
        TopTile third = (TopTile) list.getItemAtPosition(2);
        TopTile fourth = (TopTile) list.getItemAtPosition(3);

        shadowOf(list).performItemClick(1); // slot 1
        shadowOf(list).performItemClick(0); // slot 2
        shadowOf(list).performItemClick(2); // slot 3
        // Tapping a chosen panel again frees its slot; the next panel takes the lowest free slot.
        shadowOf(list).performItemClick(1);
        // Trace: taps 1, 0 and 2 fill slots 1 to 3, tapping 1 again frees slot 1, and tapping 3
        // then takes slot 1, so slot 1 shows the fourth tile.
        shadowOf(list).performItemClick(3);
        assertEquals(fourth.getTitle(app),
                ((TextView) panels.findViewById(R.id.customize1_text)).getText().toString());

        // Saving first shows a confirmation dialog, and the panels are checked only after its
        // positive button is tapped.
        panels.findViewById(R.id.save_button).performClick();
        AlertDialog confirm = latestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // The saved array is in slot order: fourth, first and third, then 0 for the slot left
        // empty.
        assertArrayEquals(new int[] {fourth.getCode(), first.getCode(), third.getCode(), 0},
                SharedPreferencesUtil.getCustomizePanel(app));
        // After saving, the screen opens the main screen and finishes.
        assertOpens(MainActivity.class, shadowOf(panels).getNextStartedActivity());
        assertTrue(panels.isFinishing());
    }

    @Test
    public void goalWeightIsStoredOnlyWithinTheAllowedRange() {
        // With the display flag stored as off, the weight fields start disabled, and turning the
        // switch on enables them.
        SharedPreferencesUtil.setGoalBodyWeightDisplayFlag(app, false);
        Activity goal = Robolectric.buildActivity(GoalWeightDisplaySettingActivity.class,
                new Intent(app, GoalWeightDisplaySettingActivity.class)).setup().get();
        EditText whole = goal.findViewById(R.id.weight_edit_weight_integer);
        EditText fraction = goal.findViewById(R.id.weight_edit_weight_decimal);
        assertFalse(whole.isEnabled());

        ((Switch) goal.findViewById(R.id.goal_weight_display_switch)).setChecked(true);
        assertTrue(whole.isEnabled());
        // 150.0 is refused: an error dialog appears, its button leaves the screen open, and the
        // display flag stays off.
        whole.setText("150");
        fraction.setText("0");
        goal.findViewById(R.id.goal_weight_add_button).performClick();
        AlertDialog error = latestDialog();
        assertEquals(app.getString(R.string.activity_goal_weight_display_setting_error), messageOf(error));
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(goal.isFinishing());
        assertFalse(SharedPreferencesUtil.isShowGoalBodyWeight(app));

        // 60 and 5 combine to 60.5, which is accepted: it is stored with the flag on, and the
        // screen finishes.
        whole.setText("60");
        fraction.setText("5");
        goal.findViewById(R.id.goal_weight_add_button).performClick();
        assertEquals(60.5f, SharedPreferencesUtil.getGoalWeight(app), 0.001f);
        assertTrue(SharedPreferencesUtil.isShowGoalBodyWeight(app));
        assertTrue(goal.isFinishing());
    }

    @Test
    public void weeklyAverageStartDayChoiceIsStored() {
        Activity display = Robolectric.buildActivity(VariousDisplaySettingActivity.class,
                new Intent(app, VariousDisplaySettingActivity.class)).setup().get();
        display.findViewById(R.id.weekly_avg_step_setting_btn).performClick();
        AlertDialog choice = latestDialog();
        ListView items = choice.getListView();
        // The dialog lists one item per string-array entry, with the first entry checked by
        // default.
        String[] labels = app.getResources().getStringArray(R.array.weekly_avg_step_setting_dialog_item);
        assertEquals(labels.length, items.getCount());
        assertEquals(0, items.getCheckedItemPosition());

        shadowOf(items).performItemClick(1);
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The second entry starts the week on Sunday (1); the first on Monday (2).
        assertEquals(1, SharedPreferencesUtil.readWeeklyAvgStepStartDayOfWeek(app));

        // Reopening the dialog shows the stored choice checked.
        display.findViewById(R.id.weekly_avg_step_setting_btn).performClick();
        assertEquals(1, latestDialog().getListView().getCheckedItemPosition());
    }

    @Test
    public void logoutLeavesTheMenuOnlyAfterConfirming() {
        Activity menu = Robolectric.buildActivity(SettingActivity.class,
                new Intent(app, SettingActivity.class)).setup().get();

        // Choosing the negative button starts nothing and keeps the menu open.
        menu.findViewById(R.id.setting_logout_btn).performClick();
        AlertDialog confirm = latestDialog();
        assertEquals(app.getString(R.string.wm_dialog_logout), messageOf(confirm));
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(null, shadowOf(menu).getNextStartedActivity());
        assertFalse(menu.isFinishing());

        // The guard delay is needed before the second tap on the same button.
        waitBetweenTaps();
        menu.findViewById(R.id.setting_logout_btn).performClick();
        // Confirming opens the logout screen and finishes the menu.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertOpens(WmLogoutActivity.class, shadowOf(menu).getNextStartedActivity());
        assertTrue(menu.isFinishing());
    }

    @Test
    public void batteryNoticeFrequencyChosenFromTheMenuIsStored() {
        Activity menu = Robolectric.buildActivity(SettingActivity.class,
                new Intent(app, SettingActivity.class)).setup().get();
        // The band's battery-notice row opens the frequency screen.
        Intent toFrequency = tap(menu, R.id.moveband3_push_btn);
        assertOpens(MB3BatteryLevelNotificationFrequencySettingActivity.class, toFrequency);
        Activity frequency = Robolectric.buildActivity(MB3BatteryLevelNotificationFrequencySettingActivity.class,
                toFrequency).setup().get();
        CheckBox high = frequency.findViewById(R.id.mb3_notification_frequency_higt_checkbox);
        CheckBox low = frequency.findViewById(R.id.mb3_notification_frequency_low_checkbox);
        assertTrue(high.isChecked()); // the default: notify often

        // The two checkboxes act as one choice: checking low clears high, and low is stored as 1.
        low.performClick();
        assertFalse(high.isChecked());
        frequency.findViewById(R.id.mb3_battery_level_notification_frequency_add_button).performClick();
        assertEquals(1, SharedPreferencesUtil.getBatteryLevelNotificationFrequency(app));
        assertTrue(frequency.isFinishing());
    }

    @Test
    public void memberInformationOpensTheWebPageWithTheSessionKeyTheServerIssued() throws Exception {
        // start signs the member in, and the returned record's webSessionKeys collects each key
        // the server issues.
        Store.User user = SignedInApp.start();
        Activity menu = Robolectric.buildActivity(SettingActivity.class,
                new Intent(app, SettingActivity.class)).setup().get();
        waitBetweenTaps();
        menu.findViewById(R.id.setting_wm_profile_btn).performClick();

        // The session key comes from a server call answered off the main thread, so the page
        // intent is waited for.
        Intent page = Screens.await(() -> shadowOf(menu).getNextStartedActivity());
        assertNotNull(page);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // Exactly one key was issued, and that key ends the page URL after the profile path and
        // the ga_ref parameter.
        assertEquals(1, user.webSessionKeys.size());
        assertEquals("https://www.service.example/" + app.getString(R.string.txt_label_profile_wm_account_change_url)
                + "?ga_ref=serv_38&session_key=" + user.webSessionKeys.get(0), page.getDataString());
    }

    @Test
    public void logoutWithoutANetworkClearsTheMembersDataButKeepsTheKeepListAndTransferHistory() throws Exception {
        SignedInApp.start();
        // Values set before logout: the week start day must survive it, the BMI flag stays off,
        // and the height of 171.5 must be reset to -1.
        SharedPreferencesUtil.writeWeeklyAvgStepStartDayOfWeek(app, 1);
        // the display settings' weight switch turned off: it hides the weight and the BMI
        SharedPreferencesUtil.setWeightDisplayFlag(app, false);
        SharedPreferencesUtil.setBmiDateDisplayFlag(app, false);
        SharedPreferencesUtil.writeMyHeight(app, 171.5f);
        // One row goes into each of three tables; after logout only the notice table is empty.
        insert(Notice.class, new Notice());
        TransferHistory history = new TransferHistory();
        history.transferDate = "2026/12/15 06:40:12";
        history.batteryStatus = 30;
        insert(TransferHistory.class, history);
        DeviceTypeSelection selection = new DeviceTypeSelection();
        selection.postType = "weight";
        selection.deviceType = "manual";
        insert(DeviceTypeSelection.class, selection);
        assertEquals(1, count(Notice.class));
        // An access token is stored before logout, and the checks below expect it to be null
        // afterwards.
        assertNotNull(WatashiMoveApiHelper.getStoredApi(app).getAccessToken());
        // Online, the logout first asks for an EMD token to delete the push registration, and that
        // stops at the empty hidden key (README: What cannot run here); without a network the app
        // skips the deletion and goes on with the logout.
        Screens.setOnline(false);

        // SettingFragment starts the logout screen with a plain intent once the user confirms.
        Activity logout = Robolectric.buildActivity(WmLogoutActivity.class,
                new Intent(app, WmLogoutActivity.class)).setup().get();
        // Waits until the logout screen starts the login screen.
        Intent next = Screens.await(() -> shadowOf(logout).getNextStartedActivity());
        assertNotNull("the logout screen opened no screen", next);
        assertOpens(WmLoginActivity.class, next);
        // the logout's answer comes on its worker thread, which starts the login screen and then finishes
        assertTrue(Screens.await(logout::isFinishing));

        // These checks run only after the logout screen has finished, so every clearing step has
        // already happened.
        assertEquals(1, SharedPreferencesUtil.readWeeklyAvgStepStartDayOfWeek(app));
        assertFalse(SharedPreferencesUtil.isShowBmiDate(app));
        assertEquals(-1f, SharedPreferencesUtil.readMyHeight(app), 0f);
        assertEquals(0, count(Notice.class));
        assertEquals(1, count(TransferHistory.class));
        assertEquals(1, count(DeviceTypeSelection.class));
        assertEquals(null, WatashiMoveApiHelper.getStoredApi(app).getAccessToken());
    }

    /**
     * Converts one row into ContentValues arrays through WmContract and bulk-inserts each array at
     * the table's provider URI; every array in the returned set is inserted.
     */
    private <T> void insert(Class<T> table, T row) {
        ContentResolver resolver = app.getContentResolver();
        for (ContentValues[] values : WmContract.getContentValuesArray(Collections.singletonList(row)).asSet()) {
            resolver.bulkInsert(WmContentProvider.getContentUri(table), values);
        }
    }

    /**
     * Counts all rows of a table with an unfiltered provider query, and try-with-resources closes
     * the cursor.
     */
    private int count(Class<?> table) {
        try (Cursor c = app.getContentResolver().query(WmContentProvider.getContentUri(table),
                null, null, null, null)) {
            return c.getCount();
        }
    }
}
