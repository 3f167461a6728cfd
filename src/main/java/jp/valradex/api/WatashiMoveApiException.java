/*
 * Holds the error entries from an API response; they are set through setErrinfo after
 * construction, not passed to the constructor.
 */
package jp.valradex.api;

import java.util.Arrays;

import jp.valradex.api.entity.Errinfo;

/**
 * APIが応答でエラー(errinfo)を返した場合の例外。
 */
public class WatashiMoveApiException extends WatashiMoveException {

	private static final long serialVersionUID = 1L;

	/** エラー情報 */
	private Errinfo[] errinfo;

	public WatashiMoveApiException() {
		super();
	}

	public Errinfo[] getErrinfo() {
		return errinfo;
	}

	public void setErrinfo(Errinfo[] errinfo) {
		this.errinfo = errinfo;
	}

	@Override
	public String getMessage() {
		// Built on each call, so an errinfo array that was never set is printed as null.
		return "WatashiMoveApiException [errinfo=" + Arrays.toString(errinfo) + "]";
	}
}
