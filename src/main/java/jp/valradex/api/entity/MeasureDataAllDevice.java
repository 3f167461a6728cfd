/*
 * Holds a reading's payload when the device kind is not fixed in advance. There is one nullable
 * slot for each device or memo kind, eleven in all, each typed to that kind's MeasureData
 * subclass. No field is annotated, so Jackson matches JSON keys to the bean-property names taken
 * from the getter and setter pairs, fills the slot whose key appears and leaves the rest null.
 * Readers find the kind by testing the slots for null.
 */
package jp.valradex.api.entity;

/**
 * 全機種の測定データ。機種(device)に対応する1項目だけが設定されます。
 */
public class MeasureDataAllDevice extends MeasureData {

	/** 血圧計 */
	private MeasureDataBloodPressureMeasure bloodPressureMeasure;

	/** 体組成計 */
	private MeasureDataBodyComposition bodyComposition;

	/** 歩数計 */
	private MeasureDataPedometer pedometer;

	/** 活動量計 */
	private MeasureDataActivity activity;

	/** スリープデザインライト */
	private MeasureDataSleepDesignLight sleepDesignLight;

	/** 基礎体温計 */
	private MeasureDataBasalThermometer basalThermometer;

	/** スリープデザイン */
	private MeasureDataSleepDesignMeasure sleepDesignMeasure;

	/** 血圧計メモ */
	private MeasureDataBloodPressureMemo bloodPressureMemo;

	/** メモ */
	private MeasureDataMemo memo;

	/** 睡眠メモ */
	private MeasureDataSleepMemo sleepMemo;

	/** 基礎体温アイコン */
	private MeasureDataBasalThermometerIcon basalThermometerIcon;

	/**
	 * The JSON key is bloodPressureMeasure, derived from this getter and setter pair, so renaming
	 * either one changes the key that Jackson reads.
	 */
	public MeasureDataBloodPressureMeasure getBloodPressureMeasure() {
		return bloodPressureMeasure;
	}

	public void setBloodPressureMeasure(MeasureDataBloodPressureMeasure bloodPressureMeasure) {
		this.bloodPressureMeasure = bloodPressureMeasure;
	}

	public MeasureDataBodyComposition getBodyComposition() {
		return bodyComposition;
	}

	public void setBodyComposition(MeasureDataBodyComposition bodyComposition) {
		this.bodyComposition = bodyComposition;
	}

	public MeasureDataPedometer getPedometer() {
		return pedometer;
	}

	public void setPedometer(MeasureDataPedometer pedometer) {
		this.pedometer = pedometer;
	}

	public MeasureDataActivity getActivity() {
		return activity;
	}

	public void setActivity(MeasureDataActivity activity) {
		this.activity = activity;
	}

	/**
	 * MeasureDataSleepDesignLight extends the sleep design type, so this slot carries the bedtime,
	 * wake time and sleeping time, plus the bed-in time.
	 */
	public MeasureDataSleepDesignLight getSleepDesignLight() {
		return sleepDesignLight;
	}

	public void setSleepDesignLight(MeasureDataSleepDesignLight sleepDesignLight) {
		this.sleepDesignLight = sleepDesignLight;
	}

	public MeasureDataBasalThermometer getBasalThermometer() {
		return basalThermometer;
	}

	public void setBasalThermometer(MeasureDataBasalThermometer basalThermometer) {
		this.basalThermometer = basalThermometer;
	}

	/**
	 * Jackson builds the declared type here, so a value read from JSON into this slot has no
	 * bed-in time.
	 */
	public MeasureDataSleepDesignMeasure getSleepDesignMeasure() {
		return sleepDesignMeasure;
	}

	public void setSleepDesignMeasure(MeasureDataSleepDesignMeasure sleepDesignMeasure) {
		this.sleepDesignMeasure = sleepDesignMeasure;
	}

	public MeasureDataBloodPressureMemo getBloodPressureMemo() {
		return bloodPressureMemo;
	}

	public void setBloodPressureMemo(MeasureDataBloodPressureMemo bloodPressureMemo) {
		this.bloodPressureMemo = bloodPressureMemo;
	}

	/**
	 * MeasureDataMemo keeps its text under its own memo key, so in JSON a memo reading nests as
	 * memo.memo.
	 */
	public MeasureDataMemo getMemo() {
		return memo;
	}

	public void setMemo(MeasureDataMemo memo) {
		this.memo = memo;
	}

	public MeasureDataSleepMemo getSleepMemo() {
		return sleepMemo;
	}

	public void setSleepMemo(MeasureDataSleepMemo sleepMemo) {
		this.sleepMemo = sleepMemo;
	}

	public MeasureDataBasalThermometerIcon getBasalThermometerIcon() {
		return basalThermometerIcon;
	}

	/**
	 * Each setter stores the reference as given, and setting a second slot does not clear the
	 * first, so keeping only one slot set is up to the caller.
	 */
	public void setBasalThermometerIcon(MeasureDataBasalThermometerIcon basalThermometerIcon) {
		this.basalThermometerIcon = basalThermometerIcon;
	}
}
