/*
 * STAND-IN, not Google code: the client of the Play services host stand-in (PlayServicesHost).
 * The real GoogleApiClient of play-services-base drives it like any Api.Client; instead of binding
 * to the Play services app it connects in-process, reporting on the GoogleApiClient's looper.
 */
package com.google.android.gms.standin;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.IAccountAccessor;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResult;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Set;

public final class HostClient implements Api.Client {

	/** Builds a client for the Fitness APIs (fitness = true) or for Google sign-in. */
	public static <O> Api.AbstractClientBuilder<HostClient, O> builder(final boolean fitness) {
		return new Api.AbstractClientBuilder<HostClient, O>() {
			@Override
			public HostClient buildClient(Context context, Looper looper, ClientSettings settings, O options,
					GoogleApiClient.ConnectionCallbacks callbacks,
					GoogleApiClient.OnConnectionFailedListener failedListener) {
				return new HostClient(fitness, looper, callbacks, failedListener);
			}
		};
	}

	private final boolean fitness;
	private final Handler handler;
	private final GoogleApiClient.ConnectionCallbacks callbacks;
	private final GoogleApiClient.OnConnectionFailedListener failedListener;
	private volatile boolean connecting;
	private volatile boolean connected;

	private HostClient(boolean fitness, Looper looper, GoogleApiClient.ConnectionCallbacks callbacks,
			GoogleApiClient.OnConnectionFailedListener failedListener) {
		this.fitness = fitness;
		this.handler = new Handler(looper);
		this.callbacks = callbacks;
		this.failedListener = failedListener;
	}

	public DataReadResult readData(DataReadRequest request) {
		return PlayServicesHost.readData(request);
	}

	public Status signOut() {
		return PlayServicesHost.signOut();
	}

	@Override
	public void connect(final BaseGmsClient.ConnectionProgressReportCallbacks progress) {
		connecting = true;
		// No service is bound, unlike a Play services client: binding is reported as succeeded at
		// once, posted so the report runs on the GoogleApiClient's looper.
		handler.post(new Runnable() {
			@Override
			public void run() {
				progress.onReportServiceBinding(ConnectionResult.RESULT_SUCCESS);
			}
		});
	}

	@Override
	public void getRemoteService(IAccountAccessor accountAccessor, Set<Scope> scopes) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				ConnectionResult result = fitness ? PlayServicesHost.connectFitness() : ConnectionResult.RESULT_SUCCESS;
				connecting = false;
				if (result.isSuccess()) {
					connected = true;
					callbacks.onConnected(null);
				} else {
					// The failure carries no resolution, so unlike a Play services sign-in failure
					// it cannot open an account picker through startResolutionForResult.
					failedListener.onConnectionFailed(result);
				}
			}
		});
	}

	@Override
	public void disconnect() {
		connecting = false;
		connected = false;
	}

	@Override
	public boolean isConnected() {
		return connected;
	}

	@Override
	public boolean isConnecting() {
		return connecting;
	}

	@Override
	public boolean requiresSignIn() {
		return false;
	}

	@Override
	public void onUserSignOut(BaseGmsClient.SignOutCallbacks signOutCallbacks) {
		PlayServicesHost.signOut();
		signOutCallbacks.onSignOutComplete();
	}

	@Override
	public boolean requiresAccount() {
		return false;
	}

	/**
	 * False, so GoogleApiClient skips its check that the Play services app is installed and
	 * current before connecting.
	 */
	@Override
	public boolean requiresGooglePlayServices() {
		return false;
	}

	@Override
	public boolean providesSignIn() {
		return false;
	}

	@Override
	public Intent getSignInIntent() {
		return null;
	}

	@Override
	public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
	}

	@Override
	public IBinder getServiceBrokerBinder() {
		return null;
	}

	@Override
	public Feature[] getRequiredFeatures() {
		return new Feature[0];
	}

	@Override
	public String getEndpointPackageName() {
		return "com.google.android.gms";
	}

	@Override
	public int getMinApkVersion() {
		return 0;
	}

	@Override
	public Feature[] getAvailableFeatures() {
		return new Feature[0];
	}
}
