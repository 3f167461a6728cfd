/*
 * Drives the app's first screens under Robolectric: each test builds an activity from an intent,
 * acts on its views or its back key, and then checks the next started activity, whether the
 * activity is finishing, the dialog shown or the stored preferences. Tests that reach the launcher
 * first seed the end date and its fetch day with serviceEndsOn. Dialog buttons post their work to
 * the main looper, so idle() has to run after a click before finishing is checked. The link test
 * reads the bundled policy asset to find its links, then opens the detail screen from the intent
 * made for the last one.
 */
package jp.co.belnovan.android.watashimove2.activity;

import static jp.co.belnovan.android.watashimove2.Screens.latestDialog;
import static jp.co.belnovan.android.watashimove2.Screens.messageOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.SignedInApp;
import jp.co.belnovan.android.watashimove2.storage.SharedPreferencesUtil;
import jp.co.belnovan.android.watashimove2.util.DateTimeUtil;

/**
 * Start of the app: the launcher's service-end gate and privacy-policy consent, the policy
 * screen, the service-end and maintenance screens, and the link that opens the app (A2).
 */
@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {

    /**
     * Preferences written through this context are the ones read by the activities built in the
     * same test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The end date was fetched this month, so the launcher asks no server for it. */
    private void serviceEndsOn(String date) {
        SharedPreferencesUtil.writeServiceEndDate(app, date);
        SharedPreferencesUtil.writeServiceEndLastGetDate(app, DateTimeUtil.getTodayString());
    }

    /**
     * Runs all tasks queued on the main looper; a finish posted by a dialog button only shows up
     * in isFinishing() after this.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Tests that change only the target class with setClass keep the action, the category and the
     * "screen" extra, so the policy screen gets the same extras it would get from the launcher.
     */
    private static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), LauncherActivity.class)
                .putExtra("screen", "1");
    }

    @Test
    public void aLinkWithAKnownActionGoesToTheLauncherAndAnUnknownOneIsDropped() {
        // A link with data_id 9 is forwarded with the same URI as its data, and the proxy
        // finishes.
        Uri graph = Uri.parse("https://app.service.example/open?action_id=3&data_id=9");
        Activity proxy = Robolectric.buildActivity(LauncherProxyActivity.class,
                new Intent(Intent.ACTION_VIEW, graph)).setup().get();

        Intent forwarded = shadowOf(proxy).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), forwarded.getComponent().getClassName());
        assertEquals(graph, forwarded.getData());
        assertTrue(proxy.isFinishing());

        // The same action with data_id 13: the proxy starts nothing but still finishes.
        Uri unknown = Uri.parse("https://app.service.example/open?action_id=3&data_id=13");
        Activity dropped = Robolectric.buildActivity(LauncherProxyActivity.class,
                new Intent(Intent.ACTION_VIEW, unknown)).setup().get();
        assertNull(shadowOf(dropped).getNextStartedActivity());
        assertTrue(dropped.isFinishing());
    }

    @Test
    public void decliningConsentAsksAndThenClosesWithoutStoringIt() {
        Intent intent = launcherIntent().setClass(app, PrivacyPolicySimpleActivity.class);
        Activity policy = Robolectric.buildActivity(PrivacyPolicySimpleActivity.class, intent).setup().get();

        // Disagreeing only opens a confirmation, and the screen stays open until its positive
        // button is pressed.
        policy.findViewById(R.id.button_app_disagree).performClick();
        AlertDialog confirm = latestDialog();
        assertEquals(app.getString(R.string.wm_privacy_policy_confirm), messageOf(confirm));
        assertFalse(policy.isFinishing());

        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(policy.isFinishing());
        // After declining, the stored version is still 0 and no next screen starts.
        assertEquals(0, SharedPreferencesUtil.readPrivacyPolicyVersion(app));
        assertEquals(null, shadowOf(policy).getNextStartedActivity());
    }

    @Test
    public void linksOfTheBundledPolicyOpenTheDetailScreen() throws Exception {
        Intent intent = launcherIntent().setClass(app, PrivacyPolicySimpleActivity.class);
        Activity policy = Robolectric.buildActivity(PrivacyPolicySimpleActivity.class, intent).setup().get();
        WebView page = policy.findViewById(R.id.privacy_policy_simple_webview);
        WebViewClient client = shadowOf(page).getWebViewClient();

        List<String> links = new ArrayList<>();
        // The "\\A" delimiter matches only at the start of the input, so next() returns the whole
        // asset, and the pattern collects each double-quoted href value.
        try (InputStream in = policy.getAssets().open("app_simple.html");
             Scanner scanner = new Scanner(in, StandardCharsets.UTF_8.name())) {
            Matcher m = Pattern.compile("href=\"([^\"]+)\"").matcher(scanner.useDelimiter("\\A").next());
            while (m.find()) {
                links.add(m.group(1));
            }
        }
        // Without this check, an asset with no links would let the loop below pass without testing
        // anything.
        assertFalse(links.isEmpty());
        // After the loop this holds the intent made for the last link, which builds the detail
        // screen below.
        Intent detail = null;
        for (String link : links) {
            // The policy page never navigates itself: each link goes to the detail screen,
            // which checks the certificate of the linked page first.
            assertTrue(client.shouldOverrideUrlLoading(page, link));
            detail = shadowOf(policy).getNextStartedActivity();
            assertEquals(PrivacyPolicyDetailActivity.class.getName(), detail.getComponent().getClassName());
            assertEquals(link, detail.getStringExtra("url"));
            assertTrue(link.startsWith("https://"));
        }

        // The site's certificate passes the check, and the detail screen loads the page.
        SignedInApp.servers();
        // Built from the intent the policy screen started, so its "url" extra is the last link
        // found, which is why the check compares the loaded URL with the last element of links.
        Activity shown = Robolectric.buildActivity(PrivacyPolicyDetailActivity.class, detail).setup().get();
        WebView detailPage = shown.findViewById(R.id.privacy_policy_detail_webview);
        assertEquals(links.get(links.size() - 1), shadowOf(detailPage).getLastLoadedUrl());
    }

    @Test
    public void afterTheServiceEndDateOnlyTheEndScreenIsShown() {
        // Because the fetch day is today, the launcher decides from the stored end date alone, and
        // a date in the past sends it to the end screen.
        serviceEndsOn("2020/01/01");
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class, launcherIntent()).setup().get();

        Intent toEnd = shadowOf(launcher).getNextStartedActivity();
        assertEquals(ServiceEndActivity.class.getName(), toEnd.getComponent().getClassName());
        assertTrue(launcher.isFinishing());
        // No login is attempted once the service has ended.
        assertEquals(null, shadowOf(launcher).getNextStartedActivity());

        Activity end = Robolectric.buildActivity(ServiceEndActivity.class, toEnd).setup().get();
        // Back does not close the end screen at once: it asks with the finish message, and only
        // the positive button ends it.
        end.onBackPressed();
        AlertDialog confirm = latestDialog();
        assertEquals(app.getString(R.string.wm_dialog_finish), messageOf(confirm));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(end.isFinishing());
    }

    @Test
    public void maintenanceScreenStaysUntilLeavingIsConfirmed() {
        Activity maintenance = Robolectric.buildActivity(MaintenanceActivity.class,
                new Intent(app, MaintenanceActivity.class)).setup().get();

        maintenance.onBackPressed();
        // With the negative answer the dialog closes and the screen stays open.
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(maintenance.isFinishing());

        maintenance.onBackPressed();
        // The positive answer finishes the screen once the looper has run.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(maintenance.isFinishing());
    }
}
