/*
 * Holds the two values from a Google in-app purchase, the signed purchase data and its signature,
 * serialized under "inapp_signed_data" and "inapp_signature". Unlike the measurement requests, it
 * does not extend BaseRequest.
 */
package jp.valradex.api.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

public class GetServiceBuyGoogleRequest {

	/** INAPP_SIGNED_DATA Google決済から得られるデータ */
	@JsonProperty("inapp_signed_data")
	private String inappSignedData;
	/** INAPP_SIGNATURE Google決済から得られるデータ */
	@JsonProperty("inapp_signature")
	private String inappSignature;

	public String getInappSignature() {
		return inappSignature;
	}

	public String getInappSignedData() {
		return inappSignedData;
	}

	public void setInappSignature(String inappSignature) {
		this.inappSignature = inappSignature;
	}

	public void setInappSignedData(String inappSignedData) {
		this.inappSignedData = inappSignedData;
	}

	@Override
	public String toString() {
		// Prints both values in full, signature first.
		return "GetServiceBuyGoogleRequest [inappSignature=" + inappSignature
				+ ", inappSignedData=" + inappSignedData + "]";
	}

}
