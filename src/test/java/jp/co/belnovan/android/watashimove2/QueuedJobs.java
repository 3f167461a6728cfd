package jp.co.belnovan.android.watashimove2;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.shadow.api.Shadow;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The system's part of the app's queued JobIntentService work, which Robolectric leaves undone:
 * its JobScheduler keeps a queued job but drops the job's work (the intent) and runs nothing. As
 * the JobScheduler's shadow (@Config(shadows = QueuedJobs.class)) this keeps the work that is
 * queued; run() hands the work queued for the app's own services to the service's onHandleWork,
 * on a background thread, as the system's job does.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class QueuedJobs extends ShadowJobScheduler.ShadowJobSchedulerImpl {

    private final Map<Integer, List<Intent>> work = new HashMap<>();

    @Override
    @Implementation
    public int enqueue(JobInfo job, JobWorkItem item) {
        synchronized (work) {
            work.computeIfAbsent(job.getId(), id -> new ArrayList<>()).add(item.getIntent());
        }
        return super.enqueue(job, item);
    }

    /** Runs the work queued for the app's own services; returns whether there was any. */
    public static boolean run(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getApplicationContext()
                .getSystemService(Context.JOB_SCHEDULER_SERVICE);
        Object shadow = Shadow.extract(scheduler);
        if (!(shadow instanceof QueuedJobs)) {
            return false;
        }
        Map<Integer, List<Intent>> work = ((QueuedJobs) shadow).work;
        boolean ran = false;
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            if (!job.getService().getPackageName().equals(context.getPackageName())) {
                continue;
            }
            List<Intent> intents;
            synchronized (work) {
                intents = work.remove(job.getId());
            }
            if (intents == null) {
                continue;
            }
            scheduler.cancel(job.getId());
            try {
                JobIntentService service = (JobIntentService) Robolectric.buildService(
                        Class.forName(job.getService().getClassName()).asSubclass(JobIntentService.class))
                        .create().get();
                Method onHandleWork = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
                onHandleWork.setAccessible(true);
                new Thread(() -> {
                    for (Intent intent : intents) {
                        try {
                            onHandleWork.invoke(service, intent);
                        } catch (ReflectiveOperationException e) {
                            throw new IllegalStateException(e);
                        }
                    }
                }).start();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            ran = true;
        }
        return ran;
    }
}
