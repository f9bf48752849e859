package com.zalsatro.tablet.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.util.Log;

/**
 * Action CRM importée de l'ERP (table action, fichier ACTIONS.CSV).
 */
public class ActionEntry {
	private static final String LOG_TAG = "ActionEntry";
	long id;
	String actionNo;
	String salesperson; // id du commercial
	String contact; // code prospect ou contact principal du client
	Date actionDate;
	String actionStatus;
	String description;
	String startTime;
	String interaction;
	String subject;
	String customer; // code client
	String companyName; // lu par jointure, pas stocké

	public ActionEntry() {
	}

	public ActionEntry(long id) {
		this.id = id;
	}

	/**
	 * Columns: 0 action no, 1 salesperson, 2 contact, 3 action date (dd/MM/yy), 4 status,
	 * 5 description, 6 start time, 7 interaction, 8 subject, 9 customer. Returns null when the
	 * date is empty or unreadable, since the row can't be stored without one.
	 */
	public static ActionEntry fromCsvLineAction(String[] nextLine) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yy", Locale.FRENCH);
		ActionEntry action = new ActionEntry();
		try {
			action.setActionDate(dateFormat.parse(nextLine[3]));
		} catch (ParseException e) {
			Log.i(LOG_TAG, "actionDate: " + nextLine[3] + " / skip importation");
			return null;
		}
		action.setActionNo(nextLine[0]);
		action.setSalesperson(nextLine[1]);
		// An empty contact is stored as NULL, so it joins no customer without a main contact.
		action.setContact(nextLine[2].length() > 0 ? nextLine[2] : null);
		action.setActionStatus(nextLine[4]);
		action.setDescription(nextLine[5]);
		action.setStartTime(nextLine[6]);
		action.setInteraction(nextLine[7]);
		action.setSubject(nextLine[8]);
		action.setCustomer(nextLine[9]);
		return action;
	}

	public String getActionNo() {
		return actionNo;
	}

	public void setActionNo(String actionNo) {
		this.actionNo = actionNo;
	}

	public String getSalesperson() {
		return salesperson;
	}

	public void setSalesperson(String salesperson) {
		this.salesperson = salesperson;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public Date getActionDate() {
		return actionDate;
	}

	public void setActionDate(Date actionDate) {
		this.actionDate = actionDate;
	}

	public String getActionStatus() {
		return actionStatus;
	}

	public void setActionStatus(String actionStatus) {
		this.actionStatus = actionStatus;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getInteraction() {
		return interaction;
	}

	public void setInteraction(String interaction) {
		this.interaction = interaction;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getCustomer() {
		return customer;
	}

	public void setCustomer(String customer) {
		this.customer = customer;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}
}
