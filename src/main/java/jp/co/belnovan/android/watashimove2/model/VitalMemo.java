/*
 * Holds memos as four parallel arrays, where index i of key, dates, dataType and memo describes
 * one entry; getFatInstance allocates all four at length n.
 */
package jp.co.belnovan.android.watashimove2.model;

public class VitalMemo {

	// KEY
	public String[] key;
	// 日付
	public String[] dates;
	// データ種類
	public short[] dataType;
	// メモ
	public String[] memo;

	public static VitalMemo getFatInstance(int n) {
		VitalMemo fat = new VitalMemo();
		fat.key = new String[n];
		fat.dates = new String[n];
		fat.dataType = new short[n];
		fat.memo = new String[n];

		return fat;
	}

}
