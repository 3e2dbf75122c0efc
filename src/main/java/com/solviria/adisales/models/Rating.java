/*
 * Starts empty from the no-argument constructor and is filled one field at a time through setters;
 * of its values only the score and the comment can be read back.
 */
package com.solviria.adisales.models;

import java.io.Serializable;

/**
 * The user's accepted rating of an agenda item, cached with that item.
 */
public class Rating implements Serializable {

	private String code;
	private String agenda;
	private String agendaStartTime;
	/**
	 * Stays 0 until setTimeStamp is called.
	 */
	private long timeStamp;
	/**
	 * Stays 0 until setRating is called, and no range is checked here.
	 */
	private int rating;
	private String username;
	private String name;
	private String time;
	private String comment;

	public Rating() {
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setAgenda(String agenda) {
		this.agenda = agenda;
	}

	public void setAgendaStartTime(String agendaStartTime) {
		this.agendaStartTime = agendaStartTime;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public int getRating() {
		return rating;
	}

	public void setRating(int rating) {
		this.rating = rating;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
}
