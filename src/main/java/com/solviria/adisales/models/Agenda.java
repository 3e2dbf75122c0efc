/*
 * Holds one agenda activity as read by Gson from JSON, keeping most values as the raw strings
 * received. Date and time getters reformat the raw startDate and endDate through
 * AppGlobal.formatDate, while the other getters return stored values unchanged. isScheduled and
 * ratingByUser carry per-user state set by app code, and overwrite copies another instance into
 * this one.
 */
package com.solviria.adisales.models;

import com.solviria.adisales.utils.AppGlobal;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Java serialization of an Agenda also serializes its Inventory, Speaker and Rating objects, so
 * those types must be serializable as well.
 */
public class Agenda implements Serializable {

	@SerializedName("pkActivityId")
	private String pkActivityId;
	@SerializedName("name")
	private String name;
	@SerializedName("label")
	private String label;
	@SerializedName("activityCode")
	private String activityCode;
	@SerializedName("activityTypeName")
	private String activityTypeName;
	@SerializedName("activityTypeClass")
	private String activityTypeClass;
	@SerializedName("contactEmail")
	private String contactEmail;
	@SerializedName("eventCode")
	private String eventCode;
	@SerializedName("accountCode")
	private String accountCode;
	@SerializedName("desc")
	private String desc;
	@SerializedName("group")
	private String group;
	/**
	 * Raw timestamps in the pattern yyyy-MM-dd'T'HH:mm:s; the date getters parse them with that
	 * pattern each time they are called.
	 */
	@SerializedName("startDate")
	private String startDate;
	@SerializedName("endDate")
	private String endDate;
	@SerializedName("dateModified")
	private String dateModified;
	/**
	 * Gson fills String fields from JSON numbers and booleans too, so numeric and yes/no values
	 * land in fields like this as text that callers must parse.
	 */
	@SerializedName("limit")
	private String limit;
	@SerializedName("ceuNum")
	private String ceuNum;
	@SerializedName("printTicket")
	private String printTicket;
	@SerializedName("ticketText")
	private String ticketText;
	@SerializedName("noPrint")
	private String noPrint;
	@SerializedName("isActivity")
	private String isActivity;
	@SerializedName("isAgenda")
	private String isAgenda;
	@SerializedName("isActive")
	private String isActive;
	@SerializedName("roomType")
	private String roomType;
	@SerializedName("roomCapacity")
	private String roomCapacity;
	@SerializedName("notes")
	private String notes;
	@SerializedName("order")
	private String order;
	@SerializedName("allowWaitlist")
	private String allowWaitlist;
	/**
	 * A plain string, separate from the structured agendaItemInventory counts below; overwrite
	 * copies both.
	 */
	@SerializedName("inventory")
	private String inventory;
	@SerializedName("feesGLAccount")
	private String feesGLAccount;
	@SerializedName("costGLAccount")
	private String costGLAccount;
	@SerializedName("track")
	private String track;
	@SerializedName("showDesc")
	private String showDesc;
	@SerializedName("xmlSessionID")
	private String xmlSessionID;
	@SerializedName("location")
	private String location;
	@SerializedName("isRequired")
	private String isRequired;
	@SerializedName("notified")
	private String notified;
	@SerializedName("omitDate")
	private String omitDate;
	@SerializedName("taxCode")
	private String taxCode;
	@SerializedName("hideOnSchedule")
	private String hideOnSchedule;
	@SerializedName("hideRating")
	private String hideRating;
	@SerializedName("min")
	private String min;
	@SerializedName("points")
	private String points;
	@SerializedName("tag")
	private String tag;
	@SerializedName("registrationFees")
	private String registrationFees;
	@SerializedName("cancellationFees")
	private String cancellationFees;
	@SerializedName("agendaItemInventory")
	private Inventory agendaItemInventory;
	/**
	 * Starts as an empty list; Gson uses the no-argument constructor, so the list stays empty when
	 * the JSON has no speaker key.
	 */
	@SerializedName("speaker")
	List<Speaker> speakerList = new ArrayList<>();

	boolean isScheduled = false;
	/**
	 * Attached by app code through setRatingByUser rather than read under a declared JSON key.
	 */
	private Rating ratingByUser;

	public Agenda() {
	}

	public String getPkActivityId() {
		return pkActivityId;
	}

	public String getName() {
		return name;
	}

	public String getLabel() {
		return label;
	}

	public String getActivityCode() {
		return activityCode;
	}

	public String getActivityTypeName() {
		return activityTypeName;
	}

	public String getActivityTypeClass() {
		return activityTypeClass;
	}

	public String getContactEmail() {
		return contactEmail;
	}

	public String getEventCode() {
		return eventCode;
	}

	public String getAccountCode() {
		return accountCode;
	}

	public String getDesc() {
		return desc;
	}

	public String getGroup() {
		return group;
	}

	public String getStartDate() {
		// Turns the raw start timestamp into a yyyy-MM-dd day string; the stored value is not
		// changed.
		return AppGlobal.formatDate("yyyy-MM-dd'T'HH:mm:s", "yyyy-MM-dd", startDate);
	}

	public String getEndDate() {
		return AppGlobal.formatDate("yyyy-MM-dd'T'HH:mm:s", "yyyy-MM-dd", endDate);
	}

	public Long getEndDateInMillis() {
		// Hands the raw endDate to AppGlobal.getMillis, not the reformatted day string.
		return AppGlobal.getMillis(endDate);
	}

	public String getStartTime() {
		// Output pattern hh:mm a is a 12-hour clock with a marker, so a 14:05 start reads as 02:05
		// PM in an English locale.
		return AppGlobal.formatDate("yyyy-MM-dd'T'HH:mm:s", "hh:mm a", startDate);
	}

	public String getEndTime() {
		return AppGlobal.formatDate("yyyy-MM-dd'T'HH:mm:s", "hh:mm a", endDate);
	}

	public String getDay() {
		// Gives the weekday name, then the short month name and day number, with no year.
		return AppGlobal.formatDate("yyyy-MM-dd'T'HH:mm:s", "EEEE, MMM d", startDate);
	}

	public String getDateModified() {
		return dateModified;
	}

	public String getLimit() {
		return limit;
	}

	public String getCeuNum() {
		return ceuNum;
	}

	public String getPrintTicket() {
		return printTicket;
	}

	public String getTicketText() {
		return ticketText;
	}

	public String getNoPrint() {
		return noPrint;
	}

	public String getIsActivity() {
		return isActivity;
	}

	public String getIsAgenda() {
		return isAgenda;
	}

	public String getIsActive() {
		return isActive;
	}

	public String getRoomType() {
		return roomType;
	}

	public String getRoomCapacity() {
		return roomCapacity;
	}

	public String getNotes() {
		return notes;
	}

	public String getOrder() {
		return order;
	}

	public String getAllowWaitlist() {
		return allowWaitlist;
	}

	public String getInventory() {
		return inventory;
	}

	public String getFeesGLAccount() {
		return feesGLAccount;
	}

	public String getCostGLAccount() {
		return costGLAccount;
	}

	public String getTrack() {
		return track;
	}

	public String getShowDesc() {
		return showDesc;
	}

	public String getXmlSessionID() {
		return xmlSessionID;
	}

	public String getLocation() {
		return location;
	}

	public String getIsRequired() {
		return isRequired;
	}

	public String getNotified() {
		return notified;
	}

	public String getOmitDate() {
		return omitDate;
	}

	public String getTaxCode() {
		return taxCode;
	}

	public String getHideOnSchedule() {
		return hideOnSchedule;
	}

	public String getHideRating() {
		return hideRating;
	}

	public String getMin() {
		return min;
	}

	public String getPoints() {
		return points;
	}

	public String getTag() {
		return tag;
	}

	public String getRegistrationFees() {
		return registrationFees;
	}

	public String getCancellationFees() {
		return cancellationFees;
	}

	public Inventory getAgendaItemInventory() {
		return agendaItemInventory;
	}

	public List<Speaker> getSpeakerList() {
		// Returns the stored list itself, so a caller that changes it changes this agenda.
		return speakerList;
	}

	public boolean isScheduled() {
		return isScheduled;
	}

	public void setScheduled(boolean scheduled) {
		isScheduled = scheduled;
	}

	public Rating getRatingByUser() {
		return ratingByUser;
	}

	public void setRatingByUser(Rating ratingByUser) {
		this.ratingByUser = ratingByUser;
	}

	/**
	 * notes is the only JSON string field with a setter.
	 */
	public void setNotes(String notes) {
		this.notes = notes;
	}

	/**
	 * Copies the other agenda's values into this object instead of replacing it, so references
	 * held elsewhere see the new values. speakerList, agendaItemInventory and ratingByUser become
	 * shared references rather than copies, so a later change to the speaker list through either
	 * agenda shows in both.
	 */
	public void overwrite(Agenda agenda) {

		this.speakerList = agenda.getSpeakerList();
		isScheduled = agenda.isScheduled();
		this.pkActivityId = agenda.getPkActivityId();
		this.name = agenda.getName();
		this.label = agenda.getLabel();
		this.activityCode = agenda.getActivityCode();
		this.activityTypeName = agenda.getActivityTypeName();
		this.activityTypeClass = agenda.getActivityTypeClass();
		this.contactEmail = agenda.getContactEmail();
		this.eventCode = agenda.getEventCode();
		this.accountCode = agenda.getAccountCode();
		this.desc = agenda.getDesc();
		this.group = agenda.getGroup();
		// copy the raw timestamps; the getters return reformatted dates
		this.startDate = agenda.startDate;
		this.endDate = agenda.endDate;
		this.dateModified = agenda.getDateModified();
		this.limit = agenda.getLimit();
		this.ceuNum = agenda.getCeuNum();
		this.printTicket = agenda.getPrintTicket();
		this.ticketText = agenda.getTicketText();
		this.noPrint = agenda.getNoPrint();
		this.isActivity = agenda.getIsActivity();
		this.isAgenda = agenda.getIsAgenda();
		this.isActive = agenda.getIsActive();
		this.roomType = agenda.getRoomType();
		this.roomCapacity = agenda.getRoomCapacity();
		this.notes = agenda.getNotes();
		this.order = agenda.getOrder();
		this.allowWaitlist = agenda.getAllowWaitlist();
		this.inventory = agenda.getInventory();
		this.feesGLAccount = agenda.getFeesGLAccount();
		this.costGLAccount = agenda.getCostGLAccount();
		this.track = agenda.getTrack();
		this.showDesc = agenda.getShowDesc();
		this.xmlSessionID = agenda.getXmlSessionID();
		this.location = agenda.getLocation();
		this.isRequired = agenda.getIsRequired();
		this.notified = agenda.getNotified();
		this.omitDate = agenda.getOmitDate();
		this.taxCode = agenda.getTaxCode();
		this.hideOnSchedule = agenda.getHideOnSchedule();
		this.hideRating = agenda.getHideRating();
		this.min = agenda.getMin();
		this.points = agenda.getPoints();
		this.tag = agenda.getTag();
		this.registrationFees = agenda.getRegistrationFees();
		this.cancellationFees = agenda.getCancellationFees();
		this.agendaItemInventory = agenda.getAgendaItemInventory();
		this.ratingByUser = agenda.getRatingByUser();

	}

}
