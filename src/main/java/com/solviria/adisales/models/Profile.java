/*
 * Holds an attendee profile read by Gson; two getters build their result instead of returning the
 * stored field.
 */
package com.solviria.adisales.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Profile implements Serializable {

	@SerializedName("pkRegId")
	private String pkRegId;
	@SerializedName("registrationCode")
	private String registrationCode;
	/**
	 * Gson matches the dotted name as one literal JSON key, not as a firstName inside a nested
	 * profile object.
	 */
	@SerializedName("profile.firstName")
	private String firstName;
	@SerializedName("profile.lastName")
	private String lastName;
	@SerializedName("profile.email")
	private String email;
	@SerializedName("phone")
	private String phone;
	@SerializedName("badgeName")
	private String badgeName;
	@SerializedName("position")
	private String position;
	@SerializedName("organization")
	private String organization;
	@SerializedName("profile.photo")
	private String photo;

	public Profile() {
	}


	public String getRegistrationCode() {
		return registrationCode;
	}

	public String getPkRegId() {
		return pkRegId;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getEmail() {
		return email;
	}

	public String getPhone() {
		return phone;
	}

	public String getBadgeName() {
		// Joins first and last name with one space; the stored badgeName field is not read.
		return firstName + " " + lastName;
	}

	public String getPosition() {
		return position;
	}

	public String getOrganization() {
		return organization;
	}

	public String getPhoto() {
		// Puts a fixed image base URL in front of the stored photo file name.
		return ("https://app.certain.com/accounts/example-account/example-org/example-event/profile_image/" + photo);
	}
}
