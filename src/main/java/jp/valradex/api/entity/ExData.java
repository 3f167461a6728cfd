/*
 * Plain bean holding one measurement date string, with no parsing or format check.
 */
package jp.valradex.api.entity;

/**
 * 互換項目(312_ex1, 312_ex2)の削除対象の測定日時。
 */
public class ExData {

	/** 測定日時 */
	private String measuredate;

	public String getMeasuredate() {
		return measuredate;
	}

	public void setMeasuredate(String measuredate) {
		this.measuredate = measuredate;
	}
}
