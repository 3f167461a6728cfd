package jp.co.belnovan.android.watashimove2.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.belnovan.android.watashimove2.FreshProcess;
import jp.co.belnovan.android.watashimove2.service.BleAutoIntentService;
import jp.co.belnovan.android.watashimove2.service.GoogleFitDataTransferIntentService;
import jp.co.belnovan.android.watashimove2.service.NhcLoadDistributionIntentService;
import jp.co.belnovan.android.watashimove2.service.OGSCDataTransferIntentService;

/**
 * Every alarm of the app ends in ServiceReceiver, whose "startup" extra picks the service that
 * runs next (the transfer services are JobIntentServices, so they are queued as jobs).
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceReceiverTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private List<JobInfo> deliver(int startup) {
        FreshProcess.clearJobEnqueuers();
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        scheduler.cancelAll();
        Intent alarm = new Intent(context, ServiceReceiver.class);
        alarm.putExtra("mode", "AUTO");
        alarm.putExtra("startup", startup);
        new ServiceReceiver().onReceive(context, alarm);
        return scheduler.getAllPendingJobs();
    }

    private void assertStarts(int startup, Class<?> service, int jobId) {
        List<JobInfo> jobs = deliver(startup);
        assertEquals("startup " + startup, 1, jobs.size());
        assertEquals("startup " + startup, service.getName(), jobs.get(0).getService().getClassName());
        assertEquals("startup " + startup, jobId, jobs.get(0).getId());
    }

    @Test
    public void eachStartupValueQueuesItsService() {
        // 1: the MoveBand3 auto alarm first waits out the NHC load distribution,
        // 0: which then sets the alarm that runs the BLE transfer.
        assertStarts(1, NhcLoadDistributionIntentService.class, 1014);
        assertStarts(0, BleAutoIntentService.class, 1011);
        assertStarts(2, OGSCDataTransferIntentService.class, 1013);
        assertStarts(3, GoogleFitDataTransferIntentService.class, 1012);
        assertTrue(deliver(7).isEmpty());
    }

    /** C7/C8: each linked source keeps its own 2-hour alarm, whatever the other one does. */
    @Test
    public void companionAppAlarmOutlivesGoogleFitsLinkAndUnlink() {
        OGSCDataTransferIntentService.registerAutoTransfer(context);
        GoogleFitDataTransferIntentService.registerAutoTransfer(context);
        GoogleFitDataTransferIntentService.removeAutoTransfer(context);

        List<ShadowAlarmManager.ScheduledAlarm> alarms =
                shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        assertEquals(1, alarms.size());
        assertEquals(2, shadowOf(alarms.get(0).operation).getSavedIntent().getIntExtra("startup", -1));
    }
}
