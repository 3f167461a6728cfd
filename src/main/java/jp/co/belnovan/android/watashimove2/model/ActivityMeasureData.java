/*
 * Holds one set of activity measurements as Gson reads them from JSON, with each public field
 * bound to the snake_case key named in its SerializedName annotation. Every field is a boxed type
 * or an array, so a key missing from the JSON leaves that field null rather than zero.
 */
package jp.co.belnovan.android.watashimove2.model;

import com.google.gson.annotations.SerializedName;

public class ActivityMeasureData {

	@SerializedName("basal_metabolism")
	public Integer basalMetabolism;

	@SerializedName("biogenic_calorie")
	public Integer biogenicCalorie;

	@SerializedName("biogenic_ex_quantity")
	public Float biogenicExQuantity;

	@SerializedName("calorie")
	public Integer calorie;

	@SerializedName("daily_calorie")
	public Integer dailyCalorie;

	@SerializedName("daily_ex_quantity")
	public Float dailyExQuantity;

	@SerializedName("day_active_level")
	public Float dayActiveLevel;

	@SerializedName("day_ratio")
	public Float dayRatio;

	@SerializedName("distance")
	public Float distance;

	@SerializedName("ex_quantity")
	public Float exQuantity;

	@SerializedName("fast_step")
	public Integer fastStep;

	@SerializedName("floor")
	public Integer floor;

	/**
	 * An array of boxed Float values, so the JSON may carry null entries inside it; nothing here
	 * fixes or checks its length.
	 */
	@SerializedName("mets")
	public Float[] mets;

	@SerializedName("reward_calorie")
	public Integer rewardCalorie;

	@SerializedName("step")
	public Integer step;

	@SerializedName("step_ex")
	public Integer stepEx;

	/**
	 * Like mets, an array of boxed values whose length comes only from the JSON, and whose entries
	 * may be null.
	 */
	@SerializedName("step_ex_hour")
	public Integer[] stepExHour;

	@SerializedName("total_calorie")
	public Integer totalCalorie;

	@SerializedName("total_fat_burning")
	public Float totalFatBurning;

}
