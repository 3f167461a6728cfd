package jp.co.belnovan.android.watashimove2.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * 眠り設計Lightのバイタルデータモデルクラス<br>
 *
 */
public class SleepDesignLightVital {
	/** 日付時刻 */
	@SerializedName("measuredate")
	public Date measureDate;
	/** データ種類 */
	@SerializedName("data_type")
	public Integer dataType;
	/** 測定データ */
	@SerializedName("measuredatas")
	public SleepDesignLightMeasureData measureDatas;
}
