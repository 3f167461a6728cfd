/*
 * STAND-IN, not Google code: the Google Play services host (Google sign-in and the Google Fit
 * history) that this machine lacks. A plain in-process replacement so that the app's GoogleApiClient
 * code can run: it holds the device's Google account and the step data points that a run or test
 * puts here, and answers the stand-in Fitness and Auth APIs from them.
 */
package com.google.android.gms.standin;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class PlayServicesHost {

	private static String account;
	private static String signedInAccount;
	private static final List<DataPoint> history = new ArrayList<>();

	private PlayServicesHost() {
	}

	/** The Google account on the device; null for none. */
	public static synchronized void setAccount(String name) {
		account = name;
	}

	/** The account the app is signed in with; null before sign-in and after sign-out. */
	public static synchronized String getSignedInAccount() {
		return signedInAccount;
	}

	/** Stores a point in the Google Fit history, as a sensor or another app would. */
	public static synchronized void insert(DataPoint dataPoint) {
		history.add(dataPoint);
	}

	/** Forgets the account, the sign-in and the history. */
	public static synchronized void reset() {
		account = null;
		signedInAccount = null;
		history.clear();
	}

	/**
	 * A Fitness connection signs the app in with the device's account (the stand-in has no account
	 * picker: the held account is the one chosen). Without an account, sign-in is required.
	 */
	static synchronized ConnectionResult connectFitness() {
		if (account == null) {
			return new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED);
		}
		signedInAccount = account;
		return ConnectionResult.RESULT_SUCCESS;
	}

	static synchronized Status signOut() {
		signedInAccount = null;
		return Status.RESULT_SUCCESS;
	}

	/**
	 * One data set per requested source, holding the stored points of its data type that lie
	 * within the time range, in time order. Each point keeps the source it was recorded from.
	 */
	static synchronized DataReadResult readData(DataReadRequest request) {
		if (signedInAccount == null) {
			return new DataReadResult(new ArrayList<DataSet>(), new Status(ConnectionResult.SIGN_IN_REQUIRED));
		}
		long start = request.getStartTime(TimeUnit.MILLISECONDS);
		long end = request.getEndTime(TimeUnit.MILLISECONDS);
		List<DataSet> dataSets = new ArrayList<>();
		for (DataSource dataSource : request.getDataSources()) {
			List<DataPoint> points = new ArrayList<>();
			for (DataPoint dataPoint : history) {
				if (dataPoint.getDataType().equals(dataSource.getDataType())
						&& dataPoint.getStartTime(TimeUnit.MILLISECONDS) >= start
						&& dataPoint.getEndTime(TimeUnit.MILLISECONDS) <= end) {
					points.add(dataPoint);
				}
			}
			Collections.sort(points, new Comparator<DataPoint>() {
				@Override
				public int compare(DataPoint a, DataPoint b) {
					return Long.compare(a.getStartTime(TimeUnit.MILLISECONDS), b.getStartTime(TimeUnit.MILLISECONDS));
				}
			});
			DataSet dataSet = DataSet.create(dataSource);
			for (DataPoint dataPoint : points) {
				dataSet.add(dataPoint);
			}
			dataSets.add(dataSet);
		}
		return new DataReadResult(dataSets, Status.RESULT_SUCCESS);
	}
}
