/*
 * Groups a month, a device number and a list of VitalActivity entries; each field is marked
 * @Expose for Gson.
 */
package jp.co.belnovan.android.watashimove2.model;

import com.google.gson.annotations.Expose;

import java.util.Date;
import java.util.List;

public class VitalInfo {

	@Expose
	public Date month;
	@Expose
	public short deviceNumber;
	@Expose
	public List<VitalActivity> vitalActivity;

}
