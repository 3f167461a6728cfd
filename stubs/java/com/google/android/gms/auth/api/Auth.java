/*
 * STAND-IN for com.google.android.gms.auth.api.Auth (Google sign-in needs the Play services app,
 * which this machine lacks): the sign-in API, answered by the Play services host stand-in
 * (com.google.android.gms.standin.PlayServicesHost) through the real GoogleApiClient.
 */
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BaseImplementation;
import com.google.android.gms.standin.HostClient;

public final class Auth {

	public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>("Auth.GOOGLE_SIGN_IN_API",
			HostClient.<GoogleSignInOptions>builder(false), new Api.ClientKey<HostClient>());

	public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi() {
		@Override
		public PendingResult<Status> signOut(GoogleApiClient client) {
			return client.execute(new BaseImplementation.ApiMethodImpl<Status, HostClient>(GOOGLE_SIGN_IN_API, client) {
				@Override
				protected void doExecute(HostClient hostClient) {
					setResult(hostClient.signOut());
				}

				@Override
				protected Status createFailedResult(Status status) {
					return status;
				}
			});
		}
	};

	private Auth() {
	}
}
