package jp.co.belnovan.android.watashimove2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import jp.co.belnovan.android.watashimove2.api.WatashiMoveApiHelper;
import jp.co.belnovan.android.watashimove2.api.WeightRequest;
import jp.co.belnovan.android.watashimove2.api.error.SslCertificateException;
import jp.co.belnovan.android.watashimove2.listener.ActionCallback;
import jp.co.belnovan.android.watashimove2.listener.ApiErrorListener;
import jp.co.belnovan.android.watashimove2.util.AppUtils;
import jp.valradex.api.WatashiMoveApiException;
import jp.valradex.api.WatashiMoveException;
import jp.valradex.api.WatashiMoveHttpException;
import jp.valradex.api.conf.ConfigurationException;
import standin.StandIns;
import standin.Store;

/**
 * Test support for the screens behind the start-up checks: brings up the server stand-in, signs
 * a user in through the app's own login call, and lets the app fetch the service-end date the
 * way the launcher does, so a screen opens in the state the app reaches it in.
 */
public final class SignedInApp {

    public static final String LOGIN_ID = "taro01";
    public static final String PASSWORD = "pass1234";

    private SignedInApp() {
    }

    /**
     * A fresh stand-in with one signed-in user (born 1985/7/3, male, 171.5 cm), on a device set to
     * Japan time: the app counts its days in JST (DateTimeUtil switches the default zone on first
     * use), so a device in another zone would see its first day index shifted.
     */
    public static Store.User start() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        StandIns.start();
        StandIns.reset();
        Store.User user = StandIns.store().addUser(LOGIN_ID, PASSWORD).setProfile("19850703", 1, 171.5f, 13);
        WatashiMoveApiHelper.getAccessToken(LOGIN_ID, PASSWORD, RuntimeEnvironment.getApplication());
        Activity any = Robolectric.buildActivity(Activity.class).get();
        AppUtils.checkServiceEndGetDate(any);
        return user;
    }

    /** Runs the main looper until the condition holds (background requests answer meanwhile). */
    public static boolean await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** Records a weight (0 leaves body fat / skeletal muscle out) through the app's weight request. */
    public static void addWeight(float weight, float bodyFat, float skeletal, Date when) throws Exception {
        final AtomicBoolean done = new AtomicBoolean();
        final AtomicBoolean failed = new AtomicBoolean();
        ApiErrorListener fail = new ApiErrorListener() {
            @Override public void onHttpError(WatashiMoveHttpException ex) { failed.set(true); }
            @Override public void onApiError(WatashiMoveApiException ex) { failed.set(true); }
            @Override public void onResultReceived(SslCertificateException ex) { failed.set(true); }
            @Override public void onConfigurationError(ConfigurationException ex) { failed.set(true); }
            @Override public void onWatashiMoveError(WatashiMoveException ex) { failed.set(true); }
        };
        new WeightRequest(RuntimeEnvironment.getApplication()).insertWeight(weight, bodyFat, skeletal, when,
                new ActionCallback() {
                    @Override
                    public void onDone() {
                        done.set(true);
                    }
                }, fail);
        if (!await(() -> done.get() || failed.get()) || failed.get()) {
            throw new AssertionError("the weight was not recorded");
        }
    }
}
