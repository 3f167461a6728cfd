package jp.valradex.api.internal.xml;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 開発用APIのデータファイル(response_code と response_data を持つXML)の内容。
 * response_data の中身を T として受け取る。
 */
public class XMLData<T> {

	@JsonProperty("response_data")
	private T responseData;

	public T getResponseData() {
		return responseData;
	}
}
