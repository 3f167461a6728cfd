/*
 * Request body naming a service by its integer ID and an SUID string; serviceId is sent as
 * service_id, suid under its own name, and toString prints both exactly as stored.
 */
package jp.valradex.api.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

public class UpdateServiceInfoRequest extends BaseRequest {
	/** サービス ID */
	@JsonProperty("service_id")
	private Integer serviceId;

	/** SUID */
	private String suid;

	public Integer getServiceId() {
		return serviceId;
	}

	public String getSuid() {
		return suid;
	}

	public void setServiceId(Integer serviceId) {
		this.serviceId = serviceId;
	}

	public void setSuid(String suid) {
		this.suid = suid;
	}

	@Override
	public String toString() {
		return "UpdateServiceInfoRequest [serviceId=" + serviceId + ", suid=" + suid + "]";
	}

}
