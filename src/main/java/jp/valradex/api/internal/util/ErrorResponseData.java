/*
 * Holds error details from an API response for Jackson to fill: column, errcode and msg bind by
 * name, and the res_msg array binds to resMsg.
 */
package jp.valradex.api.internal.util;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;

public class ErrorResponseData {
	private String column;
	private String errcode;
	private String msg;
	
	/**
	 * Maps the JSON key "res_msg" onto this differently named field.
	 */
	@JsonProperty("res_msg")
	private String[] resMsg;
	public String getColumn() {
		return column;
	}
	public String getErrcode() {
		return errcode;
	}
	public String getMsg() {
		return msg;
	}
	public String[] getResMsg() {
		return resMsg;
	}
	public void setColumn(String column) {
		this.column = column;
	}
	public void setErrcode(String errcode) {
		this.errcode = errcode;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public void setResMsg(String[] resMsg) {
		this.resMsg = resMsg;
	}
	
	@Override
	public String toString() {
		// Arrays.toString prints the messages as [a, b], or null when the array is absent.
		return "ErrorResponseData [column=" + column + ", errcode=" + errcode
		        + ", msg=" + msg + ", resMsg=" + Arrays.toString(resMsg) + "]";
	}
	

}
