/*
 * Drives FitnessClient against PlayServicesHost, which holds a settable account, a signed-in state
 * and inserted step points. Every listener callback is recorded in calls. getStepData, signIn and
 * signOut answer asynchronously, so each of those tests waits in awaitCall for the first recorded
 * callback and then reads its event, data or connection result. extractStepDayData is also tested
 * directly on a hand-built data set to show which points count toward each day's total.
 * PlayServicesHost is reset before and after each test so that accounts and points never pass from
 * one test to the next.
 */
package jp.co.belnovan.android.watashimove2.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;
import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Device;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.result.DataReadResult;
import com.google.android.gms.standin.PlayServicesHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.co.belnovan.android.watashimove2.Screens;
import jp.co.belnovan.android.watashimove2.model.EmdTerminalStepDayData;

/** Google Fit step read (D4) and sign-out (B8, C7 off) through FitnessClient on the Play services stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FitnessClientTest {

	private static final Device PHONE = new Device("maker", "phone", "p1", Device.TYPE_PHONE);
	private static final Device TABLET = new Device("maker", "tablet", "t1", Device.TYPE_TABLET);
	/**
	 * Built with the type 3 as it stands, which is neither Device.TYPE_PHONE nor
	 * Device.TYPE_TABLET; the extraction test expects this device's steps to be dropped.
	 */
	private static final Device WATCH = new Device("maker", "watch", "w1", 3);

	/** What the listener was told: event, data and connection result of the first callback. */
	private final List<Object[]> calls = new ArrayList<>();
	/**
	 * One client per test instance. setUp gives it a listener that appends every callback to
	 * calls.
	 */
	private final FitnessClient client = new FitnessClient();

	@Before
	public void setUp() {
		PlayServicesHost.reset();
		client.setListener(new FitnessClient.FitnessListener() {
			@Override
			public void onFitnessResult(FitnessClient.FitnessEvent event, Object data) {
				// The listener can be called off the test thread, so calls is locked here and in
				// awaitCall on the same monitor.
				synchronized (calls) {
					// Data goes in slot 1 and a connection result goes in slot 2, so the slot that
					// is filled shows which callback fired.
					calls.add(new Object[] {event, data, null});
				}
			}

			@Override
			public void onError(FitnessClient.FitnessEvent event, ConnectionResult result) {
				synchronized (calls) {
					calls.add(new Object[] {event, null, result});
				}
			}
		});
	}

	@After
	public void tearDown() {
		PlayServicesHost.reset();
	}

	@Test
	public void stepDataOfTheLast30DaysIsReadAndSummedPerDay() throws Exception {
		PlayServicesHost.setAccount("user@example.com");
		// Forty days back lies outside the 30-day read, so its 999 steps must appear in no day.
		PlayServicesHost.insert(steps(PHONE, "", daysAgo(40, 10), 999));
		// Two phone points on the same day, 200 and 300, are summed into that day's 500.
		PlayServicesHost.insert(steps(PHONE, "", daysAgo(1, 12), 200));
		PlayServicesHost.insert(steps(PHONE, "", daysAgo(1, 10), 300));
		// A tablet point at midnight today counts like a phone's, which gives today its 500.
		PlayServicesHost.insert(steps(TABLET, "", daysAgo(0, 0), 500));
		Context context = RuntimeEnvironment.getApplication();

		client.getStepData(context);
		Object[] call = awaitCall();

		assertEquals(FitnessClient.FitnessEvent.GET_STEP_DATA, call[0]);
		List<EmdTerminalStepDayData> days = FitnessClient.extractStepDayData((DataReadResult) call[1]);
		// Only two days result, yesterday and then today in date order. The point from 40 days
		// back is absent.
		assertEquals(2, days.size());
		assertEquals(DateTimeUtil.formatDate(daysAgo(1, 0).getTime()), days.get(0).getMesuredate());
		assertEquals(Integer.valueOf(500), days.get(0).getStep());
		assertEquals(DateTimeUtil.formatDate(daysAgo(0, 0).getTime()), days.get(1).getMesuredate());
		assertEquals(Integer.valueOf(500), days.get(1).getStep());
	}

	@Test
	public void readingWithoutAGoogleAccountReportsSignInRequired() throws Exception {
		// After the reset no account is set, so the read ends in onError with SIGN_IN_REQUIRED
		// instead of returning data.
		client.getStepData(RuntimeEnvironment.getApplication());
		Object[] call = awaitCall();

		assertEquals(FitnessClient.FitnessEvent.GET_STEP_DATA, call[0]);
		assertEquals(ConnectionResult.SIGN_IN_REQUIRED, ((ConnectionResult) call[2]).getErrorCode());
	}

	@Test
	public void signOutUnlinksTheSignedInAccount() throws Exception {
		PlayServicesHost.setAccount("user@example.com");
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

		// Waiting for the SIGN_IN event first makes sure sign-in has completed before the
		// signed-in account is checked.
		client.signIn(activity);
		assertEquals(FitnessClient.FitnessEvent.SIGN_IN, awaitCall()[0]);
		assertEquals("user@example.com", PlayServicesHost.getSignedInAccount());

		// awaitCall returns the first entry, so the list is cleared to make it wait for the
		// sign-out callback instead of returning the sign-in one.
		calls.clear();
		client.signOut(activity.getApplicationContext());
		assertEquals(FitnessClient.FitnessEvent.SIGN_OUT, awaitCall()[0]);
		assertNull(PlayServicesHost.getSignedInAccount());
	}

	@Test
	public void onlyPhoneAndTabletStepsCountAndManualOrExcessiveOnesAreDropped() {
		// A derived step-count set is filled with raw points from different devices, streams and
		// counts, so the filters in extractStepDayData are tested without any read.
		DataSet dataSet = DataSet.create(new DataSource.Builder()
				.setDataType(DataType.TYPE_STEP_COUNT_DELTA).setType(DataSource.TYPE_DERIVED).build());
		// Three days back the tablet's 700 steps make up a day of their own, which comes first in
		// the result.
		dataSet.add(steps(TABLET, "", daysAgo(3, 8), 700));
		dataSet.add(steps(PHONE, "", daysAgo(2, 8), 1000));
		dataSet.add(steps(WATCH, "", daysAgo(2, 9), 500));
		// The stream name user_input marks a manual entry, which is dropped.
		dataSet.add(steps(PHONE, "user_input", daysAgo(2, 10), 300));
		// 200001 steps within one minute is dropped as excessive. The exact limit is not probed
		// here.
		dataSet.add(steps(PHONE, "", daysAgo(2, 11), 200001));
		// A point with no device still counts, so this day sums 1000 and 50 into 1050.
		dataSet.add(steps(null, "", daysAgo(2, 12), 50));

		List<EmdTerminalStepDayData> days = FitnessClient.extractStepDayData(
				new DataReadResult(Arrays.asList(dataSet), Status.RESULT_SUCCESS));

		assertEquals(2, days.size());
		assertEquals(Integer.valueOf(700), days.get(0).getStep());
		assertEquals(Integer.valueOf(0), days.get(0).getOptionDiv());
		// the watch, manual and excessive points are dropped; a point without a device counts
		assertEquals(Integer.valueOf(1050), days.get(1).getStep());
		// the phone reported twice within the day, and a point had no device
		assertEquals(Integer.valueOf(1), days.get(1).getOptionDiv());
	}

	/**
	 * Polls through Screens.await until calls holds an entry and returns the first one. If the
	 * wait gives back null, the assertion fails with a message naming the listener.
	 */
	private Object[] awaitCall() throws Exception {
		Object[] call = Screens.await(() -> {
			synchronized (calls) {
				return calls.isEmpty() ? null : calls.get(0);
			}
		});
		assertNotNull("FitnessClient did not call its listener", call);
		return call;
	}

	/**
	 * Moves the local date back by the given number of days and sets the given hour on the hour;
	 * for example, daysAgo(1, 12) is noon yesterday. With minutes to milliseconds zeroed,
	 * daysAgo(1, 0) is the start of that day, which is what the expected dates are formatted from.
	 */
	private static Calendar daysAgo(int days, int hour) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, -days);
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar;
	}

	/**
	 * Builds a one-minute step-count delta point from a raw source with the given device and
	 * stream name, and puts count into the steps field. The device is passed exactly as given,
	 * null included.
	 */
	private static DataPoint steps(Device device, String stream, Calendar start, int count) {
		DataSource source = new DataSource.Builder().setDataType(DataType.TYPE_STEP_COUNT_DELTA)
				.setType(DataSource.TYPE_RAW).setAppPackageName("com.example.pedometer")
				.setStreamName(stream).setDevice(device).build();
		DataPoint point = DataPoint.create(source)
				.setTimeInterval(start.getTimeInMillis(), start.getTimeInMillis() + 60000, TimeUnit.MILLISECONDS);
		point.getValue(Field.FIELD_STEPS).setInt(count);
		return point;
	}
}
