/*
 * Request bean whose single field serializes as service_id; as a boxed Integer it may be left
 * unset as null.
 */
package jp.valradex.api.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * サービス情報取得のリクエストEntityです。
 */
public class GetServiceInfoRequest extends BaseRequest {

	/** サービスID */
	@JsonProperty("service_id")
	private Integer serviceId;

	public Integer getServiceId() {
		return serviceId;
	}

	public void setServiceId(Integer serviceId) {
		this.serviceId = serviceId;
	}
}
