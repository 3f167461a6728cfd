/*
 * Carries the category and item selectors of a user-information request on top of BaseRequest's
 * data; both stay null until set.
 */
package jp.valradex.api.entity;

/**
 * ユーザー情報取得のリクエストEntityです。
 */
public class GetUserInfoRequest extends BaseRequest {

	/** カテゴリ(Category) */
	private Short category;

	/** 取得項目(Item の論理和) */
	private Short item;

	public Short getCategory() {
		return category;
	}

	public void setCategory(Short category) {
		this.category = category;
	}

	public Short getItem() {
		return item;
	}

	/**
	 * Several Item flags are combined with bitwise OR into one value, and a Short gives room for
	 * at most 16 such bits.
	 */
	public void setItem(Short item) {
		this.item = item;
	}
}
