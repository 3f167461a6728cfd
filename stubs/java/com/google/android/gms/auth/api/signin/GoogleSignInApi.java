/*
 * STAND-IN for com.google.android.gms.auth.api.signin.GoogleSignInApi (Google sign-in needs the
 * Play services app, which this machine lacks): only the sign-out that the app makes. Implemented
 * in Auth.GoogleSignInApi.
 */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public interface GoogleSignInApi {

	PendingResult<Status> signOut(GoogleApiClient client);
}
