/*
 * Holds one schedule entry read by Gson from JSON, pairing activity details with registration
 * status, quantities and transaction values, all kept as strings. Start and end getters reformat
 * the raw timestamps through AppGlobal.formatDate with the same patterns Agenda uses, while the
 * created, modified, cancelled and wait-listed dates come back raw. There are no setters, so an
 * instance only gets its values through deserialization.
 */
package com.solviria.adisales.models;

import com.solviria.adisales.utils.AppGlobal;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Schedule implements Serializable {

	@SerializedName("eventCode")
	private String eventCode;
	@SerializedName("eventName")
	private String eventName;
	@SerializedName("accountCode")
	private String accountCode;
	@SerializedName("registrationCode")
	private String registrationCode;
	@SerializedName("registeredTransaction")
	private String registeredTransaction;
	@SerializedName("canceledTransaction")
	private String canceledTransaction;
	/**
	 * Quantities are strings; Gson also stores JSON numbers here as text, so callers parse them
	 * before doing arithmetic.
	 */
	@SerializedName("registeredQuantity")
	private String registeredQuantity;
	@SerializedName("waitListQuantity")
	private String waitListQuantity;
	@SerializedName("availableQuantity")
	private String availableQuantity;
	@SerializedName("credits")
	private String credits;
	@SerializedName("preference")
	private String preference;
	@SerializedName("status")
	private String status;
	/**
	 * A plain string, unlike the Rating object Agenda keeps for the user.
	 */
	@SerializedName("rating")
	private String rating;
	@SerializedName("activityCode")
	private String activityCode;
	@SerializedName("activityName")
	private String activityName;
	@SerializedName("activityTypeName")
	private String activityTypeName;
	@SerializedName("description")
	private String description;
	@SerializedName("group")
	private String group;
	/**
	 * Raw timestamps expected in yyyy-MM-dd'T'HH:mm:s, the input pattern the date getters pass to
	 * AppGlobal.formatDate.
	 */
	@SerializedName("startDate")
	private String startDate;
	@SerializedName("endDate")
	private String endDate;
	@SerializedName("dateCreated")
	private String dateCreated;
	@SerializedName("dateModified")
	private String dateModified;
	@SerializedName("dateCancelled")
	private String dateCancelled;
	@SerializedName("dateWaitListed")
	private String dateWaitListed;
	@SerializedName("isActive")
	private String isActive;
	@SerializedName("sessionId")
	private String sessionId;
	@SerializedName("location")
	private String location;
	@SerializedName("points")
	private String points;
	@SerializedName("tag")
	private String tag;

	public Schedule() {
	}


	/**
	 * This and the next three dates are returned exactly as received, with no reformatting.
	 */
	public String getDateCreated() {
		return dateCreated;
	}

	public String getDateModified() {
		return dateModified;
	}

	public String getDateCancelled() {
		return dateCancelled;
	}

	public String getDateWaitListed() {
		return dateWaitListed;
	}


	public String getStartDate() {
		// Keeps only the day part, as yyyy-MM-dd, of the raw start timestamp.
		return AppGlobal.formatDate("yyyy-MM-dd'T'HH:mm:s", "yyyy-MM-dd", startDate);
	}

	public String getEndDate() {
		return AppGlobal.formatDate("yyyy-MM-dd'T'HH:mm:s", "yyyy-MM-dd", endDate);
	}

	public String getStartTime() {
		// 12-hour time with an AM or PM marker, so a 21:30 start reads as 09:30 PM in an English
		// locale.
		return AppGlobal.formatDate("yyyy-MM-dd'T'HH:mm:s", "hh:mm a", startDate);
	}

	public String getEndTime() {
		return AppGlobal.formatDate("yyyy-MM-dd'T'HH:mm:s", "hh:mm a", endDate);
	}

	public String getIsActive() {
		return isActive;
	}

	public String getEventCode() {
		return eventCode;
	}

	public String getEventName() {
		return eventName;
	}

	public String getAccountCode() {
		return accountCode;
	}

	public String getRegistrationCode() {
		return registrationCode;
	}

	public String getRegisteredTransaction() {
		return registeredTransaction;
	}

	public String getCanceledTransaction() {
		return canceledTransaction;
	}

	public String getRegisteredQuantity() {
		return registeredQuantity;
	}

	public String getWaitListQuantity() {
		return waitListQuantity;
	}

	public String getAvailableQuantity() {
		return availableQuantity;
	}

	public String getCredits() {
		return credits;
	}

	public String getPreference() {
		return preference;
	}

	public String getStatus() {
		return status;
	}

	public String getRating() {
		return rating;
	}

	public String getActivityCode() {
		return activityCode;
	}

	public String getActivityName() {
		return activityName;
	}

	public String getActivityTypeName() {
		return activityTypeName;
	}

	public String getDescription() {
		return description;
	}

	public String getGroup() {
		return group;
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getLocation() {
		return location;
	}

	public String getPoints() {
		return points;
	}

	public String getTag() {
		return tag;
	}
}
