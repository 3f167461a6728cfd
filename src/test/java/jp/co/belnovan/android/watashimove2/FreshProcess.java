package jp.co.belnovan.android.watashimove2;

import androidx.core.app.JobIntentService;

import java.lang.reflect.Field;
import java.util.Map;

import jp.co.belnovan.android.watashimove2.api.WatashiMoveApiHelper;
import jp.valradex.api.conf.ConfigurationBuilder;

/**
 * Each test and each start is a new process for the app, but a Robolectric sandbox keeps the
 * classes' static fields from one test to the next, holding the Context of the test that filled
 * them: these clear the process-wide caches that the code fills once.
 */
public final class FreshProcess {

    private FreshProcess() {
    }

    /** The server API's configuration and client factory, which the app builds once a process. */
    public static void clearServerApiCache() {
        clear(WatashiMoveApiHelper.class, "apiFactory");
        clear(ConfigurationBuilder.class, "config");
    }

    /** The job enqueuers JobIntentService keeps per service, each with the JobScheduler of its Context. */
    public static void clearJobEnqueuers() {
        try {
            Field field = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
            field.setAccessible(true);
            ((Map<?, ?>) field.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sets the named static fields of the class to null. */
    public static void clear(Class<?> type, String... fields) {
        try {
            for (String name : fields) {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
