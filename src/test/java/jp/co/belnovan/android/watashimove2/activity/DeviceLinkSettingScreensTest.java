/*
 * Exercises the partner-app and Google Fit setting screens and the partner-app transfer service
 * under Robolectric. The switch tests flip a Switch and idle the main looper. They then read the
 * dialog, alarm, preference and started-activity state the activity left. The transfer test
 * installs a fake companion app with readings, starts the service, runs the queued work through
 * QueuedJobs and polls the application's processing status of slots 2 and 3 until both reach 3.
 */
package jp.co.belnovan.android.watashimove2.activity;

import static jp.co.belnovan.android.watashimove2.Screens.messageOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import jp.co.belnovan.android.watashimove2.CompanionApp;
import jp.co.belnovan.android.watashimove2.QueuedJobs;
import jp.co.belnovan.android.watashimove2.R;
import jp.co.belnovan.android.watashimove2.Screens;
import jp.co.belnovan.android.watashimove2.SignedInApp;
import jp.co.belnovan.android.watashimove2.WmApplication;
import jp.co.belnovan.android.watashimove2.service.OGSCDataTransferIntentService;
import jp.co.belnovan.android.watashimove2.storage.SharedPreferencesUtil;

/**
 * Linking outside services from device selection: the partner app link turns on its automatic
 * transfer and sends the user to the partner app; the Google Fit switch without the Fit app
 * offers the help page instead of a sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceLinkSettingScreensTest {

    @Test
    public void partnerAppLinkArmsItsTransferAndOpensThePartnerApp() {
        Application app = RuntimeEnvironment.getApplication();
        OGSCSettingActivity activity = Robolectric.buildActivity(OGSCSettingActivity.class).setup().get();
        Switch link = activity.findViewById(R.id.setting_ogsc_switch);
        // The switch starts off, so setChecked(true) below is a real change that fires its
        // listener.
        assertFalse(link.isChecked());

        link.setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        // Turning the link on stores the flag and schedules exactly one alarm, before the user has
        // confirmed anything.
        assertTrue(SharedPreferencesUtil.readOGSCSettingFlag(app));
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.dialog_message_ogsc_confirm), messageOf(confirm));
        // The switch stays disabled while the confirm dialog is up, and is enabled again once the
        // positive button has been handled.
        assertFalse(link.isEnabled());

        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent partner = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, partner.getAction());
        // The view intent's data is the package-name string joined directly to the URI string,
        // with nothing between them.
        assertEquals(activity.getString(R.string.package_name_app_ixdadex_connect)
                + activity.getString(R.string.uri_app_ixdadex_connect), partner.getDataString());
        assertTrue(link.isEnabled());
    }

    /** An automatic run that claims the partner app's blood-pressure and weight slots settles them. */
    @Test
    @Config(shadows = QueuedJobs.class)
    public void partnerAppAutomaticTransferSettlesTheTypesItClaimed() throws Exception {
        SignedInApp.start();
        CompanionApp.install("HEM-7600T 1 07:30 1=128 2=84 3=71;"
                + " HBF-252F 1 07:35 257=61.5 259=20.4 260=1402 261=30.1 262=20.9 263=38 264=9.5");
        WmApplication app = (WmApplication) RuntimeEnvironment.getApplication();
        SharedPreferencesUtil.writeOGSCSettingFlag(app, true);
        // Both slots are set to 0 before the run, so reaching 3 afterwards can only come from this
        // transfer.
        app.setProcessingStatus(2, 0);
        app.setProcessingStatus(3, 0);

        // The mode extra "AUTO_OGSC" under "TRANSFER_MODE_OGSC" starts the automatic run.
        // QueuedJobs.run must then execute the queued work and report true.
        OGSCDataTransferIntentService.startTransfer(app, new Intent().putExtra("TRANSFER_MODE_OGSC", "AUTO_OGSC"));
        assertTrue(QueuedJobs.run(app));
        // The statuses may change after the job returns, so they are polled instead of read once.
        assertTrue(Screens.await(() -> app.getProcessingStatus(2) == 3 && app.getProcessingStatus(3) == 3));
    }

    @Test
    public void googleFitWithoutTheFitAppOffersTheHelpPage() {
        GoogleFitSettingActivity activity = Robolectric.buildActivity(GoogleFitSettingActivity.class).setup().get();
        Switch fit = activity.findViewById(R.id.setting_google_fit_switch);

        // No Fit app is registered with the package manager in this test, so switching on shows
        // the not-installed dialog instead of a sign-in.
        fit.setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog notInstalled = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.dialog_message_google_fit_no_installed), messageOf(notInstalled));

        // The second button opens the guide.
        notInstalled.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getString(R.string.uri_google_fit_help), help.getDataString());
        // After the help link opens, the switch is back off and enabled, and the stored Google Fit
        // state stays false.
        assertFalse(fit.isChecked());
        assertTrue(fit.isEnabled());
        assertFalse(SharedPreferencesUtil.readGoogleFitSettingState(activity));
    }
}
