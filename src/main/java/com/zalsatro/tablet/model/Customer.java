/*
 * Plain holder for one contact row: only the id is given at construction, and every other field is
 * filled in afterwards through its setter.
 */
package com.zalsatro.tablet.model;

/**
 * Contact d'un client (table customers). Un contact pas encore enregistré a un id négatif.
 */
public class Customer {
	/**
	 * There is no setter for it; in this class only the constructor assigns it.
	 */
	long id;
	/**
	 * Kept as an int code rather than as text, like position below.
	 */
	int salutation;
	String firstName;
	String lastName;
	int position;
	String email;
	String phone;
	String fax;
	/**
	 * Company and commercial names are stored on the contact itself, apart from any company
	 * object.
	 */
	String companyName;
	String commercialName;

	/**
	 * Strings start as null and ints as 0 until their setters run, so readers must allow for unset
	 * fields.
	 */
	public Customer(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}

	public int getSalutation() {
		return salutation;
	}

	public void setSalutation(int salutation) {
		this.salutation = salutation;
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

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getCommercialName() {
		return commercialName;
	}

	public void setCommercialName(String commercialName) {
		this.commercialName = commercialName;
	}
}
