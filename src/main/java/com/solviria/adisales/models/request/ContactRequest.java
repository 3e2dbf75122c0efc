package com.solviria.adisales.models.request;

import com.google.gson.annotations.SerializedName;

/**
 * Body of a contacts API post: the user's email and names and the scanned contact's email.
 */
public class ContactRequest {

	@SerializedName("userEmail")
	private String userEmail;
	@SerializedName("userFirstName")
	private String userFirstName;
	@SerializedName("userLastName")
	private String userLastName;
	@SerializedName("contactEmail")
	private String contactEmail;

	public ContactRequest(String userEmail, String userFirstName, String userLastName, String contactEmail) {
		this.userEmail = userEmail;
		this.userFirstName = userFirstName;
		this.userLastName = userLastName;
		this.contactEmail = contactEmail;
	}
}
