/*
 * STAND-IN for com.google.android.gms.fitness.HistoryApi (play-services-fitness is not served):
 * only the read that the app makes. Implemented in Fitness.HistoryApi.
 */
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResult;

public interface HistoryApi {

	PendingResult<DataReadResult> readData(GoogleApiClient client, DataReadRequest request);
}
