/*
 * Parses an error reply body into its errinfo array, which stays null when that key is absent.
 */
package jp.valradex.api.internal.util;

import jp.valradex.api.entity.Errinfo;

/**
 * WatashiMoveAPIのエラー応答 {"errinfo":[...]} を受け取る。
 */
public class ErrorInfoData {

	private Errinfo[] errinfo;

	public Errinfo[] getErrinfo() {
		return errinfo;
	}

	public void setErrinfo(Errinfo[] errinfo) {
		this.errinfo = errinfo;
	}
}
