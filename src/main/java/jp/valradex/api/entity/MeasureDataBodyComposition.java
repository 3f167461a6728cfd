/*
 * Carries one body-composition reading. Weight, body fat, skeletal muscle, BMI and visceral fat
 * level are Float values; basal metabolism and body age are Integer values. Each is read from its
 * snake_case key and stays null when absent.
 */
package jp.valradex.api.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 体組成計の測定データ。
 */
public class MeasureDataBodyComposition extends MeasureData {

	/** 体重(kg) */
	@JsonProperty("weight")
	private Float weight;

	/** 体脂肪率(%) */
	@JsonProperty("body_fat")
	private Float bodyFat;

	/** 骨格筋率(%) */
	@JsonProperty("skeletal_full_body")
	private Float skeletalFullBody;

	/** BMI */
	@JsonProperty("bmi")
	private Float bmi;

	/** 内臓脂肪レベル */
	@JsonProperty("visceral_fat_level")
	private Float visceralFatLevel;

	/** 基礎代謝(kcal) */
	@JsonProperty("basal_metabolism")
	private Integer basalMetabolism;

	/** 体年齢 */
	@JsonProperty("body_age")
	private Integer bodyAge;

	/**
	 * Values are stored exactly as received, and none is derived from another: a weight of 60.0
	 * and a BMI of 20.5 are kept as they are, without any cross-check.
	 */
	public Float getWeight() {
		return weight;
	}

	public void setWeight(Float weight) {
		this.weight = weight;
	}

	public Float getBodyFat() {
		return bodyFat;
	}

	public void setBodyFat(Float bodyFat) {
		this.bodyFat = bodyFat;
	}

	public Float getSkeletalFullBody() {
		return skeletalFullBody;
	}

	public void setSkeletalFullBody(Float skeletalFullBody) {
		this.skeletalFullBody = skeletalFullBody;
	}

	public Float getBmi() {
		return bmi;
	}

	public void setBmi(Float bmi) {
		this.bmi = bmi;
	}

	public void setVisceralFatLevel(Float visceralFatLevel) {
		this.visceralFatLevel = visceralFatLevel;
	}

	public void setbasalMetabolism(Integer basalMetabolism) {
		this.basalMetabolism = basalMetabolism;
	}

	public void setBodyAge(Integer bodyAge) {
		this.bodyAge = bodyAge;
	}

	/**
	 * The level is a Float, so a fractional level such as 9.5 comes through unrounded.
	 */
	public Float getVisceralFatLevel() {
		return visceralFatLevel;
	}

	/**
	 * The order of getters and setters has no effect, because Jackson pairs members by property
	 * name and these fields also carry explicit keys.
	 */
	public Integer getBasalMetabolism() {
		return basalMetabolism;
	}

	public Integer getBodyAge() {
		return bodyAge;
	}
}
