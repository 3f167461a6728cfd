/*
 * Holder for a list of per-day step records to send in one request. The list is stored and
 * returned by reference, so the caller and this object share one list.
 */
package jp.co.belnovan.android.watashimove2.model.request;

import java.util.ArrayList;

import jp.co.belnovan.android.watashimove2.model.EmdTerminalStepDayData;

public class EmdTerminalStepUploadRequestParameters extends EmdBaseRequestParameters {
	/** 歩数データ配列 */
	private ArrayList<EmdTerminalStepDayData> dataSet;
	/**
	 * Returns the stored list itself, so additions or removals through it change this object's
	 * data.
	 */
	public ArrayList<EmdTerminalStepDayData> getDataSet() {
		return dataSet;
	}
	/**
	 * Keeps the caller's list without copying; null is accepted.
	 */
	public void setDataSet(ArrayList<EmdTerminalStepDayData> dataSet) {
		this.dataSet = dataSet;
	}

}
