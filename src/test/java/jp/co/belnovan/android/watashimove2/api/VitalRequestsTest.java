/*
 * Runs the vital-record requests against the server store, with a member signed in before each
 * test. One test passes a blood-pressure reading from an installed companion app through
 * updateOgscData and reads back what the member's store holds. The other loads a temperature and a
 * weight over a week and waits until both listeners have a result. into turns an AtomicReference
 * into a GenericListener so that results delivered off the test thread can be polled.
 */
package jp.co.belnovan.android.watashimove2.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.belnovan.android.watashimove2.CompanionApp;
import jp.co.belnovan.android.watashimove2.Screens;
import jp.co.belnovan.android.watashimove2.SignedInApp;
import jp.co.belnovan.android.watashimove2.listener.GenericListener;
import jp.co.belnovan.android.watashimove2.model.VitalTemperature;
import jp.co.belnovan.android.watashimove2.model.VitalWeight;
import jp.co.belnovan.android.watashimove2.util.VitalDataFetcher;
import jp.co.ixdadex.healthcare.omoron_connect.wrapper.WrapperApi;
import jp.valradex.api.code.DeviceId;
import standin.Store;

/** The vital requests the screens and the companion sync use, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VitalRequestsTest {

    /**
     * Set by signIn before each test; the blood-pressure test reads this member's stored
     * measurements.
     */
    private Store.User user;

    @Before
    public void signIn() throws Exception {
        user = SignedInApp.start();
    }

    /** A companion reading given to two decimals (128.00, exponent -2) is sent as 128. */
    @Test
    public void bloodPressureSyncSendsAReadingWithTwoDecimalsAsItsValue() throws Exception {
        CompanionApp.install("HEM-7600T 1 07:30 1=128.00 2=84 3=71");
        Application app = RuntimeEnvironment.getApplication();
        WrapperApi companion = new WrapperApi(app, "YOUR_APP_KEY", app.getPackageName());

        // The window runs from 7 × 86,400,000 ms (seven days) before now to now, and the update
        // has to report success.
        assertTrue(VitalDataFetcher.updateOgscData(app, VitalDataFetcher.VitalDataType.GET_BLOOD_DATA,
                companion.GetVitalData(null, "1,2,3", System.currentTimeMillis() - 7 * 86_400_000L,
                        System.currentTimeMillis(), 2, 0, -1)));
        List<ObjectNode> stored = user.measurements(DeviceId.BloodPressure, "vitals");
        assertEquals(1, stored.size());
        // The reading 1=128.00 comes back as 128 under measuredatas.systolic.
        assertEquals(128, stored.get(0).path("measuredatas").path("systolic").asInt());
    }

    /** The temperature and weight requests load a date range with the load they inherit. */
    @Test
    public void recordRequestsLoadADateRangeWithTheInheritedLoad() throws Exception {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -1);
        SignedInApp.addTemperature(36.5f, day.getTime());
        SignedInApp.addWeight(61.5f, 0f, 0f, day.getTime());
        // The records are one day back; six more days back puts the start of the range seven days
        // ago, so yesterday falls inside it.
        day.add(Calendar.DATE, -6);
        final AtomicReference<Object> temperature = new AtomicReference<>();
        final AtomicReference<Object> weight = new AtomicReference<>();

        new TemperatureRequest(RuntimeEnvironment.getApplication()).load(day.getTime(), new Date(), 7, into(temperature), null);
        new WeightRequest(RuntimeEnvironment.getApplication()).load(day.getTime(), new Date(), 7, into(weight), null);
        // Both loads answer asynchronously, so the test polls until each reference is set.
        assertTrue(Screens.await(() -> temperature.get() != null && weight.get() != null));
        assertEquals(36.5f, ((VitalTemperature) temperature.get()).basalBodyTemp[0], 0.001f);
        assertEquals(61.5f, ((VitalWeight) weight.get()).weights[0], 0.001f);
    }

    private static GenericListener into(final AtomicReference<Object> loaded) {
        // Stores whatever result arrives; the AtomicReference makes it visible to the polling
        // thread.
        return new GenericListener() {
            @Override
            public <T> void onNotify(T result) {
                loaded.set(result);
            }
        };
    }
}
