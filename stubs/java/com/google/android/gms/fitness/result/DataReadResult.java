/*
 * STAND-IN for com.google.android.gms.fitness.result.DataReadResult (play-services-fitness is not
 * served): the data sets answered for a DataReadRequest, with the call's status.
 */
package com.google.android.gms.fitness.result;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataSet;

import java.util.List;

public final class DataReadResult implements Result {

	private final List<DataSet> dataSets;
	private final Status status;

	public DataReadResult(List<DataSet> dataSets, Status status) {
		this.dataSets = dataSets;
		this.status = status;
	}

	public List<DataSet> getDataSets() {
		return dataSets;
	}

	@Override
	public Status getStatus() {
		return status;
	}
}
