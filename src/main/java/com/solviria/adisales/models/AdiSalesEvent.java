package com.solviria.adisales.models;

import java.io.Serializable;
import java.util.List;

/**
 * The event fetched at start. AdiSalesEventDeserializer builds it from the server response, and
 * MySharedPreferences stores it with plain Gson.
 */
public class AdiSalesEvent implements Serializable {

	private String eventCode;
	private String eventName;
	private String locationCode;
	private List<Question> questions;

	public AdiSalesEvent(String eventCode, String eventName, String locationCode, List<Question> questions) {
		this.eventCode = eventCode;
		this.eventName = eventName;
		this.locationCode = locationCode;
		this.questions = questions;
	}

	public String getLocationCode() {
		return locationCode;
	}

	/**
	 * The event's FAQ entries. Never null when built by AdiSalesEventDeserializer.
	 */
	public List<Question> getQuestions() {
		return questions;
	}
}
