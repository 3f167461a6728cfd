package jp.valradex.api.code;

/**
 * ユーザー情報取得の項目(item)。
 * 値はビットごとに1項目を表し、論理和で複数項目をまとめて指定できる。
 */
public class Item {
	/** プロフィール(profile) */
	public static final Short PROFILE = Short.valueOf((short)0x1);
	/** 身体情報(bodyinfo) */
	public static final Short BODY_INFO = Short.valueOf((short)0x4);
	/** 利用機器情報(equipmentinfo) */
	public static final Short USE_DEVICE_INFO = Short.valueOf((short)0x8);
	/** その他の情報(otherinfo) */
	public static final Short OTHER_INFO = Short.valueOf((short)0x80);
}
