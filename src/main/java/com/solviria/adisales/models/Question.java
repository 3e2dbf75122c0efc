package com.solviria.adisales.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One FAQ entry of the event.
 */
public class Question implements Serializable {

	@SerializedName("question")
	private String question;
	/**
	 * HTML text.
	 */
	@SerializedName("answer")
	private String answer;
	/**
	 * List state only: neither Gson nor serialization keeps it, so it starts false.
	 */
	private transient boolean expanded;

	public Question() {
	}

	public String getQuestion() {
		return question;
	}

	public String getAnswer() {
		return answer;
	}

	public boolean isExpanded() {
		return expanded;
	}
}
