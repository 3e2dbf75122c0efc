package com.solviria.adisales.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson model of one entry of an agenda item's "speaker" list. The speaker code equals the
 * speaker's registration code.
 */
public class Speaker implements Serializable {

	@SerializedName("speakerCode")
	private String speakerCode;
	@SerializedName("firstName")
	private String firstName;
	@SerializedName("lastName")
	private String lastName;
	@SerializedName("pic")
	private String pic;
	@SerializedName("bio")
	private String bio;
	/**
	 * Set locally and kept with the cached agendas.
	 */
	@SerializedName("note")
	private String note;

	public Speaker() {
	}

	public String getSpeakerCode() {
		return speakerCode;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getPic() {
		return pic;
	}

	public String getBio() {
		return bio;
	}

	public void setNote(String note) {
		this.note = note;
	}
}
