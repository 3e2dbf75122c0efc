package com.solviria.adisales.models;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one achievement. The images are URLs, the base color a "#RRGGBB" string.
 */
public class AchievementItem {

	@SerializedName("achieved")
	private boolean achieved;
	@SerializedName("baseColor")
	private String baseColor;
	@SerializedName("title")
	private String title;
	@SerializedName("selectedImg")
	private String selectedImg;
	@SerializedName("unSelectedImg")
	private String unSelectedImg;

	public AchievementItem() {
	}

	public boolean isAchieved() {
		return achieved;
	}

	public String getBaseColor() {
		return baseColor;
	}

	public String getTitle() {
		return title;
	}

	public String getSelectedImg() {
		return selectedImg;
	}

	public String getUnSelectedImg() {
		return unSelectedImg;
	}
}
