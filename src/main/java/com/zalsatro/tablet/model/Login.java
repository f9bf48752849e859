package com.zalsatro.tablet.model;

/**
 * Compte d'un commercial (table account, fichier USERS.CSV). L'id est aussi le code commercial
 * des clients qui lui sont rattachés.
 */
public class Login {
	long id;
	int access; // 1 = commercial
	String name; // Prénom NOM
	String login;
	String password;
	String phone;
	String email;
	boolean canUseClearance; // remise de déstockage autorisée
	String countryCode; // pays du commercial, peut être null

	public Login(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}

	public int getAccess() {
		return access;
	}

	public void setAccess(int access) {
		this.access = access;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public boolean canUseClearance() {
		return canUseClearance;
	}

	public void setCanUseClearance(boolean canUseClearance) {
		this.canUseClearance = canUseClearance;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}
}
