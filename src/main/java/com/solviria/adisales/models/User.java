package com.solviria.adisales.models;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A speaker's registration. Speakers in agenda items link to it by the registration code.
 */
public class User implements Serializable {

	private static final String BIO_QUESTION_CODE = "speaker_bio";
	private static final String SPEAKER_TYPE_CODE = "SPEAKER";

	private String registrationCode;
	private String attendeeTypeCode;
	private String firstName;
	private String lastName;
	private String photo;
	/**
	 * The answer to the "speaker_bio" registration question, null without one.
	 */
	private String answer;

	public User() {
	}

	/**
	 * Reads one entry of the Registration response: registrationCode, attendeeTypeCode, the
	 * profile's firstName, lastName and photo, and the answer of the "speaker_bio" question.
	 * Missing names and codes become "".
	 */
	public void initWithJson(JSONObject json) {
		registrationCode = json.optString("registrationCode");
		attendeeTypeCode = json.optString("attendeeTypeCode");
		JSONObject profile = json.optJSONObject("profile");
		if (profile == null)
			profile = new JSONObject();
		firstName = profile.optString("firstName");
		lastName = profile.optString("lastName");
		photo = profile.optString("photo");
		JSONArray questions = json.optJSONArray("registrationQuestions");
		for (int i = 0; questions != null && i < questions.length(); i++) {
			JSONObject question = questions.optJSONObject(i);
			if (question != null && BIO_QUESTION_CODE.equals(question.optString("questionCode")))
				answer = question.optString("answer");
		}
	}

	/**
	 * True for a speaker registration with a first or last name.
	 */
	public boolean isValidSpeaker() {
		return SPEAKER_TYPE_CODE.equalsIgnoreCase(attendeeTypeCode)
				&& ((firstName != null && !firstName.isEmpty()) || (lastName != null && !lastName.isEmpty()));
	}

	public String getRegistrationCode() {
		return registrationCode;
	}

	public void setRegistrationCode(String registrationCode) {
		this.registrationCode = registrationCode;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}
}
