/*
 * Holds the seat counts of one agenda activity as read by Gson, with a setter beside each getter
 * for local changes.
 */
package com.solviria.adisales.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Inventory implements Serializable {

	/**
	 * Primitive ints, so a count absent from the JSON reads as 0 rather than null.
	 */
	@SerializedName("totalInventory")
	private int totalInventory;
	@SerializedName("numberRegistered")
	private int numberRegistered;
	@SerializedName("numberWaitlisted")
	private int numberWaitlisted;
	@SerializedName("numberCancelled")
	private int numberCancelled;
	@SerializedName("numberAttended")
	private int numberAttended;

	public Inventory() {
	}

	public int getTotalInventory() {
		return totalInventory;
	}

	public void setTotalInventory(int totalInventory) {
		this.totalInventory = totalInventory;
	}

	public int getNumberRegistered() {
		return numberRegistered;
	}

	public void setNumberRegistered(int numberRegistered) {
		this.numberRegistered = numberRegistered;
	}

	public int getNumberWaitlisted() {
		return numberWaitlisted;
	}

	public void setNumberWaitlisted(int numberWaitlisted) {
		this.numberWaitlisted = numberWaitlisted;
	}

	public int getNumberCancelled() {
		return numberCancelled;
	}

	public void setNumberCancelled(int numberCancelled) {
		this.numberCancelled = numberCancelled;
	}

	public int getNumberAttended() {
		return numberAttended;
	}

	public void setNumberAttended(int numberAttended) {
		this.numberAttended = numberAttended;
	}

}
