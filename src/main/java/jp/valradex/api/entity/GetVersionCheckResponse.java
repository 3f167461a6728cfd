/*
 * Receives a version-check reply, which adds a result code and an update URL to BaseResponse's
 * fields.
 */
package jp.valradex.api.entity;

/**
 * バージョンチェックのレスポンスEntityです。
 */
public class GetVersionCheckResponse extends BaseResponse {

	/** 結果(1:利用可) */
	private Short result;

	/** バージョンアップ先URL */
	private String url;

	public Short getResult() {
		return result;
	}

	/**
	 * The result stays null when the reply carries no result.
	 */
	public void setResult(Short result) {
		this.result = result;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
