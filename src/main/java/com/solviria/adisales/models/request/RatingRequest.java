/*
 * The constructor sets every field and there are no setters or getters; Gson writes the fields
 * under the annotated names.
 */
package com.solviria.adisales.models.request;

import com.google.gson.annotations.SerializedName;

/**
 * Body of a rating post: {"rating", "activityCode", "comment"}.
 */
public class RatingRequest {

	@SerializedName("rating")
	private int rating;
	@SerializedName("activityCode")
	private String activityCode;
	@SerializedName("comment")
	private String comment;

	public RatingRequest(int rating, String activityCode, String comment) {
		this.rating = rating;
		this.activityCode = activityCode;
		this.comment = comment;
	}
}
