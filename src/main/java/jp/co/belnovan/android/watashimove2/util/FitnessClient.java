/*
 * Signs in, signs out and reads recent step counts through a Google Play services GoogleApiClient,
 * reporting each outcome to one registered FitnessListener tagged with a FitnessEvent. getStepData
 * connects a client and, once connected, reads on a worker thread. The raw DataReadResult goes to
 * the listener, and the static extractStepDayData turns such a result into per-day step totals.
 * All three flows share the single client field: signIn and signOut replace it, getStepData reuses
 * it when set, and disconnectClient clears it. A listener must be set beforehand for any result to
 * arrive, since every callback skips a null listener.
 */
package jp.co.belnovan.android.watashimove2.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Device;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import jp.co.belnovan.android.watashimove2.model.EmdTerminalStepDayData;

public class FitnessClient {
	/**
	 * Passed to every Logger call; the Logger shown here has empty methods, so the tag has no
	 * visible effect.
	 */
	private static final  String logTag = "o";

	/**
	 * Tells the listener which of the three flows a callback belongs to.
	 */
	public enum FitnessEvent{
		SIGN_OUT,
		SIGN_IN,
		GET_STEP_DATA
	};

	/**
	 * For GET_STEP_DATA the data is the DataReadResult; SIGN_IN and SIGN_OUT pass null. onError
	 * receives a null ConnectionResult when a connection was suspended rather than failed.
	 */
	public interface FitnessListener {
		void onFitnessResult(FitnessEvent fitnessEventType, Object data);
		void onError(FitnessEvent fitnessEventType, ConnectionResult connectionResult);
	}

	private FitnessListener listener;

	/**
	 * Null means no client is held; getStepData builds a new one only in that case.
	 */
	private GoogleApiClient client;

	/**
	 * Nulling the field makes the next getStepData build a fresh client; a second call is a no-op.
	 */
	private void disconnectClient() {
		Logger.logDetail(logTag, "disConnect", "START");

		if (client != null) {
			client.disconnect();
			client = null;
		}

		Logger.logDetail(logTag, "disConnect", "END");
	}

	/**
	 * Returns null when the result or its data sets are null, otherwise a possibly empty list. A
	 * running total and the date of the last accepted point are kept; when an accepted point falls
	 * on a new date, the previous total becomes one day's entry. Points are assumed to arrive
	 * grouped by date, so a date that reappears later yields a second entry.
	 */
	public static ArrayList<EmdTerminalStepDayData> extractStepDayData(DataReadResult dataReadResult) {
		Logger.logDetail(logTag, "dumpDataSet", "START");
		if (dataReadResult == null) {
			return null;
		}

		List<DataSet> dataSets = dataReadResult.getDataSets();

		if (dataSets == null) {
			return null;
		}

		Logger.logInfo(logTag, "Number of returned buckets of DataSets is: " + dataSets.size());

		ArrayList<EmdTerminalStepDayData> stepDayDataList = new ArrayList<>();

		// These are declared outside the data-set loop, so a day whose points span two data sets
		// is still summed into one entry.
		Integer stepTotal = 0;
		// True produces optionDiv 1 on the emitted day, false produces 0.
		Boolean isSmartPedometerAnd3rdPartyPedometer = false;
		Device device = null;
		String tmpdt = "";
		Boolean isWatashiMoveDevice = true;

		for (int i = 0; i < dataSets.size(); i++) {
			DataSet dataSet = dataSets.get(i);
			Logger.logInfo(logTag, "Data returned for Data type: " + dataSet.getDataType().getName());
			SimpleDateFormat dateFormat = new SimpleDateFormat();
			for (DataPoint dp : dataSet.getDataPoints()) {

				Logger.logInfo(logTag,"Data point:");
				DataSource dataSource = dp.getOriginalDataSource();
				Logger.logInfo(logTag, "\tType: "+dp.getDataType().getName());
				Logger.logInfo(logTag, "\tgetStreamName(): "+dataSource.getStreamName());

				Logger.logInfo(logTag, "\tgetDevice(): "+dataSource.getDevice());
				// Acceptance is decided per point; the device type, threshold and manual-input
				// checks below may each clear it.
				isWatashiMoveDevice = true;
				if ( dataSource.getDevice() != null ) {

					// The flag is set when this point's device equals the one remembered from an
					// earlier point of the same day, or when the point has no device at all.
					if ( device != null ) {
						if ( device.equals(dataSource.getDevice()) ) {
							isSmartPedometerAnd3rdPartyPedometer = true;
						}
					}
					device = dataSource.getDevice();
					int deviceType = device.getType();

					Logger.logInfo(logTag, "\tdevice.getType(): " + deviceType);
					Logger.logInfo(logTag, "\tdevice.getModel(): " + device.getModel());

					// Only steps counted on a phone or a tablet are accepted
					if (deviceType == Device.TYPE_PHONE || deviceType == Device.TYPE_TABLET) {
						isWatashiMoveDevice = true;
					} else {
						isWatashiMoveDevice = false;
					}
				} else {
					isSmartPedometerAnd3rdPartyPedometer = true;
				}

				// A single point above 200000 steps is rejected: 200001 is dropped, while 200000
				// is kept.
				if (dp.getValue(Field.FIELD_STEPS).asInt() > 200000) {
					Logger.logInfo(logTag, "\tThreshold over!");
					isWatashiMoveDevice = false;
				}


				// Manually entered steps are never counted.
				if (dp.getOriginalDataSource().getStreamName().equals("user_input")) {
					Logger.logInfo(logTag, "\tmanual inputdata");
					isWatashiMoveDevice = false;
				}

				Logger.logInfo(logTag,"\tStart: " +
								DateTimeUtil.formatIsoDateTime(
										DateTimeUtil.fromEpochSeconds(
												dp.getStartTime(TimeUnit.MILLISECONDS) / 1000)
								)
				);

				Logger.logInfo(logTag, "\tEnd: " +
								DateTimeUtil.formatIsoDateTime(
										DateTimeUtil.fromEpochSeconds(
												dp.getEndTime(TimeUnit.MILLISECONDS) / 1000)
								)
				);

				Logger.logInfo(logTag, "\tStep Count " + dp.getValue(Field.FIELD_STEPS));


				// Rejected points add no steps, but they may already have set the day's flag and
				// remembered device above.
				if ( isWatashiMoveDevice ) {
					// Start time is converted from milliseconds to seconds before being formatted
					// into a day string.
					String dt = DateTimeUtil.formatDate(
							DateTimeUtil.fromEpochSeconds(
									dp.getStartTime(TimeUnit.MILLISECONDS) / 1000)
					);

					// Given day A with points of 300 and 200 and then day B with 100, the first B
					// point emits 500 for A. Days whose total is 0 are not emitted.
					if ( (stepTotal > 0) && (tmpdt != "") && !dt.equals(tmpdt)) {
						EmdTerminalStepDayData stepDayData = new EmdTerminalStepDayData();
						stepDayData.setStep(stepTotal);
						stepDayData.setMesuredate(tmpdt);

						if (isSmartPedometerAnd3rdPartyPedometer) {
							stepDayData.setOptionDiv(1);
						} else {
							stepDayData.setOptionDiv(0);
						}

						stepDayDataList.add(stepDayData);

						// The flag and device are reset so the next day's classification starts
						// fresh.
						stepTotal = 0;
						isSmartPedometerAnd3rdPartyPedometer = false;
						device = null;
					}

					// Adds every field of the point's type; for the step-count delta type read
					// here, that is the step count.
					for (Field field : dp.getDataType().getFields()) {
						stepTotal += dp.getValue(field).asInt();
					}

					tmpdt = dt;
				}
			}
		}

		// Flushes the last day, which the loop never emits because no later date follows it.
		if ( (stepTotal > 0) && (tmpdt != "") ) {
			EmdTerminalStepDayData stepDayData = new EmdTerminalStepDayData();
			stepDayData.setStep(stepTotal);
			stepDayData.setMesuredate(tmpdt);

			if (isSmartPedometerAnd3rdPartyPedometer) {
				stepDayData.setOptionDiv(1);
			} else {
				stepDayData.setOptionDiv(0);
			}

			stepDayDataList.add(stepDayData);
		}

		Logger.logDetail(logTag , "dumpDataSet", "END");
		return stepDayDataList;
	}

	/**
	 * Covers the start of the day 30 days ago through the end of today, in milliseconds, so 31
	 * calendar days. endOfDayEpochSeconds gives seconds and is scaled by 1000, while startOfDay's
	 * Date already holds milliseconds. The context is used only for logging.
	 */
	private DataReadRequest buildReadRequest(Context context) {
		Logger.logDetail(logTag, "queryFitnessData", "START");

		Calendar cal = Calendar.getInstance();

		Date now = new Date();
		long endTime = DateTimeUtil.endOfDayEpochSeconds(now) * 1000L;

		cal.setTime(now);
		cal.add(Calendar.DATE, - 30);
		long startTime = DateTimeUtil.startOfDay(cal.getTime()).getTime();

		java.text.SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
		Logger.logInfo(logTag, "Range Start: " + dateFormat.format(startTime));
		Logger.logInfo(logTag, "Range End: " + dateFormat.format(endTime));
		Logger.logInfo(logTag, "Device:" + Device.getLocalDevice(context));

		// Reads the derived "estimated_steps" step-delta stream with no bucketing, so points come
		// back as recorded.
		DataSource dataSource = new DataSource.Builder()
				.setAppPackageName("com.google.android.gms")
				.setDataType(DataType.TYPE_STEP_COUNT_DELTA)
				.setType(DataSource.TYPE_DERIVED)
				.setStreamName("estimated_steps")
				.build();

		DataReadRequest readRequest = new DataReadRequest.Builder()
				.read(dataSource)
				.setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS)
				.build();

		return readRequest;
	}

	/**
	 * If a client is already held, for example one from signIn not yet disconnected, its callbacks
	 * apply and none of those below are attached.
	 */
	public void getStepData( final Context context ) {
		Logger.logDetail(logTag, "getStepData", "START");

		Logger.logDetail(logTag, "getStepData", "running thread = " + Thread.currentThread().getName());

		if (client == null) {
			Logger.logDetail(logTag, "getStepData", "new GoogleApiClient");
			client = new GoogleApiClient.Builder(context)
					.addScope(new Scope(Scopes.FITNESS_ACTIVITY_READ))
						.addApi(Fitness.HISTORY_API)
							.addConnectionCallbacks(
									new GoogleApiClient.ConnectionCallbacks() {
									@Override
									public void onConnected(Bundle bundle) {
										Logger.logInfo(logTag, "getStepData#onConnected");
										Logger.logDetail(logTag, "getStepData#onConnected", "running thread = " + Thread.currentThread().getName());
										// A separate thread is used because the read blocks for up
										// to 30 seconds; the listener is later called on that
										// thread.
										Thread thread = new Thread(new StepDataRunnable(context));
										thread.start();
									}

									@Override
									public void onConnectionSuspended(int i) {
										Logger.logInfo(logTag, "getStepData#onConnectionSuspended");
										// The cause is only logged; the client stays held and the
										// listener gets a null ConnectionResult.
										if (i == GoogleApiClient.ConnectionCallbacks.CAUSE_NETWORK_LOST) {
											Logger.logInfo(logTag, "Connection lost.  Cause: Network Lost.");
										} else if (i == GoogleApiClient.ConnectionCallbacks.CAUSE_SERVICE_DISCONNECTED) {
											Logger.logInfo(logTag, "Connection lost.  Reason: Service Disconnected");
										}

										if (listener != null) {
											listener.onError(FitnessEvent.GET_STEP_DATA, null);
										}
									}

							}
									)
								.addOnConnectionFailedListener(
										new GoogleApiClient.OnConnectionFailedListener() {
										@Override
										public void onConnectionFailed(ConnectionResult result) {
											Logger.logInfo(logTag,"getStepData#onConnectionFailed");
											// The client is not disconnected on failure, so the
											// next getStepData reuses it.
											if (listener != null) {
												listener.onError(FitnessEvent.GET_STEP_DATA, result);
											}

										}

							}

											)
				.build();

		}

		client.connect();
		Logger.logDetail(logTag, "getStepData", "END");
	}

	/**
	 * Keeps the context so the read request can be built on the worker thread.
	 */
	private class StepDataRunnable implements Runnable {
		Context context = null;

		StepDataRunnable(Context context) {
			this.context = context;
		}


		/**
		 * Blocks on await; whatever it returns is passed on without its status being checked.
		 */
		protected DataReadResult loadStepData(Void... params) {
			Logger.logDetail(logTag, "GetStepDataRunnable#doInBackground", "START");
			DataReadRequest readRequest = buildReadRequest(context);
			// Invoke the History API to fetch the data with the query and await the result of
			// the read request.
			DataReadResult dataReadResult =
					Fitness.HistoryApi.readData(client, readRequest).await(30, TimeUnit.SECONDS);

			Logger.logDetail(logTag, "GetStepDataRunnable#doInBackground", "END");
			return dataReadResult;
		}

		 /**
		  * Delivers the result, then disconnects, so each completed read leaves the client null.
		  */
		 protected void onStepDataLoaded(DataReadResult dataReadResult) {
			Logger.logDetail(logTag, "GetStepDataRunnable#onPostExecute", "START");

			if (listener != null) {

				listener.onFitnessResult(FitnessEvent.GET_STEP_DATA, dataReadResult);

			}
			disconnectClient();
			Logger.logDetail(logTag, "GetStepDataRunnable#onPostExecute", "END");

		}

		//Code to run in a background thread.
		@Override
		public void run() {
			// Loading and delivery run in sequence on the same worker thread.
			onStepDataLoaded(loadStepData());
		}
	}

	public void setListener(FitnessListener listener) {
		this.listener = listener;
	}

	/**
	 * Replaces the client with one auto-managed by the activity, so connecting follows the
	 * activity's lifecycle rather than an explicit connect call. Once connected, SIGN_IN is
	 * reported and the client is released, so it lives only for the sign-in.
	 */
	public void signIn( final FragmentActivity activity ) {
		Logger.logDetail (logTag, "signIn", "START");
		Logger.logDetail(logTag, "signIn", "new GoogleApiClient");
		client = new GoogleApiClient.Builder(activity.getApplicationContext())
				.addScope(new Scope(Scopes.FITNESS_ACTIVITY_READ))
				.addApi(Fitness.HISTORY_API)
				.addConnectionCallbacks(
						new GoogleApiClient.ConnectionCallbacks() {
							@Override
							public void onConnected(Bundle bundle) {
								Logger.logInfo(logTag, "signIn#onConnected");
								if (listener != null) {
									listener.onFitnessResult(FitnessEvent.SIGN_IN, null);
								}
								// stopAutoManage must run before disconnectClient nulls the field;
								// the reverse order would dereference null.
								client.stopAutoManage(activity);
								disconnectClient();
							}

							@Override
							public void onConnectionSuspended(int i) {
								Logger.logInfo(logTag, "signIn#onConnectionSuspended");
								if (i == GoogleApiClient.ConnectionCallbacks.CAUSE_NETWORK_LOST) {
									Logger.logInfo(logTag, "Connection lost.  Cause: Network Lost.");
								} else if (i == GoogleApiClient.ConnectionCallbacks.CAUSE_SERVICE_DISCONNECTED) {
									Logger.logInfo(logTag, "Connection lost.  Reason: Service Disconnected");
								}
								if (listener != null) {
									listener.onError(FitnessEvent.SIGN_IN, null);
								}
								// Same order as on connect: auto-management stops before the field
								// is cleared.
								client.stopAutoManage(activity);
								disconnectClient();

							}
						}
				)
				.enableAutoManage(activity, 0,
						new GoogleApiClient.OnConnectionFailedListener() {
							@Override
							public void onConnectionFailed(ConnectionResult result) {
								Logger.logInfo(logTag, "signIn#onConnectionFailed");
								if (listener != null) {
										listener.onError(FitnessEvent.SIGN_IN, result);
								}
							}
						})
				.build();

		Logger.logDetail(logTag, "signIn", "END");
		}


	/**
	 * Builds a client with the Google Sign-In API, connects, and once connected signs the account
	 * out. SIGN_OUT is then reported and the client disconnected.
	 */
	public void signOut(final Context context) {
		Logger.logDetail (logTag, "signOut", "START");
		GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestScopes(new Scope(Scopes.FITNESS_ACTIVITY_READ))
				.build();

		client = new GoogleApiClient.Builder(context)
				.addApi(Fitness.HISTORY_API)
				.addApi(Auth.GOOGLE_SIGN_IN_API, signInOptions)
				.addConnectionCallbacks(
						new GoogleApiClient.ConnectionCallbacks() {
							@Override
							public void onConnected(Bundle bundle) {
								Logger.logInfo(logTag, "signOut#onConnected");

								// Posting to the current looper defers the sign-out call until
								// onConnected has returned.
								new Handler(Looper.myLooper()).post(new Runnable() {
									@Override
									public void run() {
										Auth.GoogleSignInApi.signOut(client).setResultCallback(
												new ResultCallback<Status>() {
												@Override
												public void onResult(Status logOutStatus) {
													Logger.logInfo(logTag, "logOutStatus:" + logOutStatus);
													// SIGN_OUT is reported whatever logOutStatus says.
													if (listener != null) {
														listener.onFitnessResult(FitnessEvent.SIGN_OUT, null);
													}
													disconnectClient();
													}
												}

										);
									}
								});
							}

							@Override
							public void onConnectionSuspended(int i) {
								Logger.logInfo(logTag, "signOut#onConnectionSuspended");
								if (i == GoogleApiClient.ConnectionCallbacks.CAUSE_NETWORK_LOST) {
									Logger.logInfo(logTag, "Connection lost.  Cause: Network Lost.");
								} else if (i == GoogleApiClient.ConnectionCallbacks.CAUSE_SERVICE_DISCONNECTED) {
									Logger.logInfo(logTag, "Connection lost.  Reason: Service Disconnected");
								}
								if (listener != null) {
									listener.onError(FitnessEvent.SIGN_OUT, null);
								}
								// Unlike the step read, a suspension here also releases the
								// client.
								disconnectClient();

							}
						}
				)
				.addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
					@Override
					public void onConnectionFailed(ConnectionResult result) {
						Logger.logInfo(logTag, "signOut#onConnectionFailed");
						if (listener != null) {
							listener.onError(FitnessEvent.SIGN_OUT, result);
						}
					}
				})
				.build();

		// Optional mode lets the connection succeed even if no account is signed in.
		client.connect(GoogleApiClient.SIGN_IN_MODE_OPTIONAL);
		Logger.logDetail(logTag, "signOut", "END");
	}
}
