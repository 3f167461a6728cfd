/*
 * STAND-IN for com.google.android.gms.fitness.Fitness (play-services-fitness is not served and no
 * Play services host runs here): the History API, answered by the Play services host stand-in
 * (com.google.android.gms.standin.PlayServicesHost) through the real GoogleApiClient.
 */
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BaseImplementation;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResult;
import com.google.android.gms.standin.HostClient;

import java.util.ArrayList;

public class Fitness {

	public static final Api<Api.ApiOptions.NoOptions> HISTORY_API = new Api<>("Fitness.HISTORY_API",
			HostClient.<Api.ApiOptions.NoOptions>builder(true), new Api.ClientKey<HostClient>());

	public static final HistoryApi HistoryApi = new HistoryApi() {
		@Override
		public PendingResult<DataReadResult> readData(GoogleApiClient client, final DataReadRequest request) {
			return client.enqueue(new BaseImplementation.ApiMethodImpl<DataReadResult, HostClient>(HISTORY_API, client) {
				@Override
				protected void doExecute(HostClient hostClient) {
					setResult(hostClient.readData(request));
				}

				@Override
				protected DataReadResult createFailedResult(Status status) {
					return new DataReadResult(new ArrayList<DataSet>(), status);
				}
			});
		}
	};

	private Fitness() {
	}
}
