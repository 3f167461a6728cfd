package jp.valradex.api.code;

/**
 * 機種(device)を表す。
 * 値はビットごとに1機種を表し、論理和で複数機種をまとめて指定できる。
 * アプリ側の機種(ムーブバンド 0x80 など)はこのクラスを継承して追加する。
 */
public class DeviceId {
	/** 血圧計 */
	public static final Short BloodPressure = Short.valueOf((short)0x1);
	/** 体組成計 */
	public static final Short BodyComposition = Short.valueOf((short)0x2);
	/** 歩数計 */
	public static final Short Pedometer = Short.valueOf((short)0x4);
	/** 活動量計 */
	public static final Short Activity = Short.valueOf((short)0x8);
	/** スリープデザインライト */
	public static final Short SleepDesignLight = Short.valueOf((short)0x10);
	/** スリープデザイン */
	public static final Short SleepDesign = Short.valueOf((short)0x20);
	/** 基礎体温計 */
	public static final Short BasalThermometer = Short.valueOf((short)0x40);
	/** 血圧計メモ */
	public static final Short BloodPressureMemo = Short.valueOf((short)0x100);
	/** メモ */
	public static final Short Memo = Short.valueOf((short)0x200);
	/** 睡眠メモ */
	public static final Short SleepMemo = Short.valueOf((short)0x400);
	/** 基礎体温アイコン */
	public static final Short BasalThermometerIcon = Short.valueOf((short)0x800);
}
