/*
 * Holds a memo entry's free text from the memo key, kept verbatim with no trimming or length limit
 * here.
 */
package jp.valradex.api.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * メモの測定データ。
 */
public class MeasureDataMemo extends MeasureData {

	/** メモ */
	@JsonProperty("memo")
	private String memo;

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}
}
