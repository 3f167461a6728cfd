/*
 * Pairs a scenario's list of data files with an index, starting at 0, that selects the file used
 * to answer.
 */
package jp.valradex.api.internal.dev;

/**
 * 開発用APIのシナリオ1件(scinario要素)。
 * API名ごとにデータファイルの一覧を持ち、index番目のファイルが応答に使われる。
 */
public class Scinario {

	private String apiName;
	private int index = 0;
	private String[] fileName;

	public void setApiName(String apiName) {
		this.apiName = apiName;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String[] getFileName() {
		return fileName;
	}

	public void setFileName(String[] fileName) {
		this.fileName = fileName;
	}

	/**
	 * 応答に使うデータファイル名を返す。
	 * @return index番目のデータファイル名
	 */
	public String getTargetFileName() {
		// The file list must be set and the index must lie inside it: with three names, index 2
		// returns the third name and index 3 throws.
		return fileName[index];
	}

}
