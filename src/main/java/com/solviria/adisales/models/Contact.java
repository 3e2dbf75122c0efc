/*
 * Plain holder for a scanned contact's names, email, linkedin value and note; only the note can
 * change after construction.
 */
package com.solviria.adisales.models;

import java.io.Serializable;

/**
 * A scanned contact, cached by MySharedPreferences.
 */
public class Contact implements Serializable {

	private String firstName;
	private String lastName;
	/**
	 * ContactFragment matches cached contacts by this email, ignoring case, when it saves a note.
	 */
	private String email;
	private String linkedin;
	private String note;

	public Contact(String firstName, String lastName, String email, String linkedin, String note) {
		this.firstName = firstName;
		this.lastName = lastName;
		this.email = email;
		this.linkedin = linkedin;
		this.note = note;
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

	public String getLinkedin() {
		return linkedin;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}
}
