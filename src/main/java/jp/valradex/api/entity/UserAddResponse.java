/*
 * Holds the reply to a user-add call: how many users were added, the new user's ID and an access
 * token object. add_count and user_id are mapped by @JsonProperty, while accessToken uses its Java
 * name. All three stay null when the JSON omits them.
 */
package jp.valradex.api.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

public class UserAddResponse extends BaseResponse {
	/** 追加数 */
	@JsonProperty("add_count")
	private Integer addCount;

	/** ユーザーID */
	@JsonProperty("user_id")
	private Integer userId;

	/** アクセストークン */
	private AccessToken accessToken;

	public AccessToken getAccessToken() {
		return accessToken;
	}

	/**
	 * @return addCount
	 */
	public Integer getAddCount() {
		return addCount;
	}

	public Integer getUserId() {
		return userId;
	}

	public void setAccessToken(AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	/**
	 * @param addCount セットする addCount
	 */
	public void setAddCount(Integer addCount) {
		this.addCount = addCount;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	@Override
	public String toString() {
		return "UserAddResponse [addCount=" + addCount + ", useId=" + userId + "accessToken="
				+ accessToken + "]";
	}
}
