package jp.co.belnovan.android.watashimove2;

import android.app.Activity;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiConsumer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import jp.co.belnovan.android.watashimove2.api.BloodPressureRequest;
import jp.co.belnovan.android.watashimove2.api.TemperatureRequest;
import jp.co.belnovan.android.watashimove2.api.WatashiMoveApiHelper;
import jp.co.belnovan.android.watashimove2.api.WeightRequest;
import jp.co.belnovan.android.watashimove2.api.error.SslCertificateException;
import jp.co.belnovan.android.watashimove2.listener.ActionCallback;
import jp.co.belnovan.android.watashimove2.listener.ApiErrorListener;
import jp.co.belnovan.android.watashimove2.type.DeviceId;
import jp.co.belnovan.android.watashimove2.type.DeviceType;
import jp.co.belnovan.android.watashimove2.util.AppUtils;
import jp.valradex.api.WatashiMoveApiException;
import jp.valradex.api.WatashiMoveException;
import jp.valradex.api.WatashiMoveHttpException;
import jp.valradex.api.conf.ConfigurationException;
import standin.Exchange;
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
     * The server stand-in, up and holding only its service-wide defaults, and the app as a new
     * process (its files laid out as on a phone) on a device set to Japan time: the app counts its
     * days in JST (DateTimeUtil switches the default zone on first use).
     */
    public static Store servers() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        FreshProcess.clearServerApiCache();
        FreshProcess.clearJobEnqueuers();
        Screens.phoneFileLayout();
        StandIns.start();
        StandIns.reset();
        return StandIns.store();
    }

    /** servers() with one member (born 1985/7/3, male, 171.5 cm), not signed in. */
    public static Store.User member() {
        return servers().addUser(LOGIN_ID, PASSWORD).setProfile("19850703", 1, 171.5f, 13);
    }

    /** member(), signed in, with the service-end date fetched. */
    public static Store.User start() throws Exception {
        Store.User user = member();
        WatashiMoveApiHelper.getAccessToken(LOGIN_ID, PASSWORD, RuntimeEnvironment.getApplication());
        Activity any = Robolectric.buildActivity(Activity.class).get();
        AppUtils.checkServiceEndGetDate(any);
        return user;
    }

    /** Records a weight (0 leaves body fat / skeletal muscle out) through the app's weight request. */
    public static void addWeight(float weight, float bodyFat, float skeletal, Date when) throws Exception {
        record("the weight", (done, fail) -> new WeightRequest(RuntimeEnvironment.getApplication())
                .insertWeight(weight, bodyFat, skeletal, when, done, fail));
    }

    /** Records a basal temperature through the app's temperature request. */
    public static void addTemperature(float temperature, Date when) throws Exception {
        record("the temperature", (done, fail) -> new TemperatureRequest(RuntimeEnvironment.getApplication())
                .updateTemperature(temperature, when, done, fail));
    }

    /** Records a blood-pressure reading through the app's blood-pressure request. */
    public static void addBloodPressure(int systolic, int diastolic, int pulse, Date when) throws Exception {
        record("the blood pressure", (done, fail) -> new BloodPressureRequest(RuntimeEnvironment.getApplication())
                .requestInsert(systolic, diastolic, pulse, when, done, fail));
    }

    /**
     * Puts a day of the band's data (device 0x80) on the server stand-in, as the app reads it back:
     * the band's model, and the measuredatas given, as the band sends them (distance in
     * centimetres, sleep with its 5-minute status).
     */
    public static void addBandDay(Store.User user, Date day, ObjectNode measuredatas) {
        String key = new SimpleDateFormat("yyyy-MM-dd'T'00:00:00", Locale.JAPAN).format(day);
        String band = DeviceType.MOVEBAND3.getSettingLabel(RuntimeEnvironment.getApplication());
        ObjectNode entry = Exchange.JSON.createObjectNode().put("measuredate", key + "+09:00")
                .put("model_activity", band).put("model_sleep", band);
        entry.set("measuredatas", measuredatas);
        synchronized (StandIns.store()) {
            user.measurements.computeIfAbsent((int) DeviceId.MoveBand, d -> new TreeMap<>())
                    .computeIfAbsent("vitals", l -> new TreeMap<>()).put(key, entry);
        }
    }

    private static void record(String what, BiConsumer<ActionCallback, ApiErrorListener> request) throws Exception {
        final AtomicBoolean done = new AtomicBoolean();
        final AtomicBoolean failed = new AtomicBoolean();
        request.accept(new ActionCallback() {
            @Override
            public void onDone() {
                done.set(true);
            }
        }, new ApiErrorListener() {
            @Override public void onHttpError(WatashiMoveHttpException ex) { failed.set(true); }
            @Override public void onApiError(WatashiMoveApiException ex) { failed.set(true); }
            @Override public void onResultReceived(SslCertificateException ex) { failed.set(true); }
            @Override public void onConfigurationError(ConfigurationException ex) { failed.set(true); }
            @Override public void onWatashiMoveError(WatashiMoveException ex) { failed.set(true); }
        });
        if (!Screens.await(() -> done.get() || failed.get()) || failed.get()) {
            throw new AssertionError(what + " was not recorded");
        }
    }
}
