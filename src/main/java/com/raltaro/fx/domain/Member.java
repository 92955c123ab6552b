/*
 * Holds one member account: the login data (account, password, email, IP address), a datetime,
 * stauts, category, integral, the autoLogin choice, and lawyerId and lawyerName. isLawyer and
 * isPublicUser both read category, so any other value, such as 0 for an unset field, makes both
 * false.
 */
package com.raltaro.fx.domain;

/**
 * category: 1 public user, 2 or 3 lawyer. autoLogin: 1 remember me, 0 not.
 */
public class Member {

	private int memberID;

	private String account;

	private String password;

	private String email;

	private String iPAddress;

	private String datetime;

	private int stauts;

	private int category;

	private int integral;

	/**
	 * An int flag, not a boolean, so test it against 1 rather than treating any non-zero value as
	 * set.
	 */
	private int autoLogin;

	private int lawyerId;

	private String lawyerName;

	public int getMemberID() {
		return memberID;
	}

	public void setMemberID(int memberID) {
		this.memberID = memberID;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getiPAddress() {
		return iPAddress;
	}

	public void setiPAddress(String iPAddress) {
		this.iPAddress = iPAddress;
	}

	public String getDatetime() {
		return datetime;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}

	public int getStauts() {
		return stauts;
	}

	public void setStauts(int stauts) {
		this.stauts = stauts;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public int getIntegral() {
		return integral;
	}

	public void setIntegral(int integral) {
		this.integral = integral;
	}

	public int getAutoLogin() {
		return autoLogin;
	}

	public void setAutoLogin(int autoLogin) {
		this.autoLogin = autoLogin;
	}

	public int getLawyerId() {
		return lawyerId;
	}

	public void setLawyerId(int lawyerId) {
		this.lawyerId = lawyerId;
	}

	public String getLawyerName() {
		return lawyerName;
	}

	public void setLawyerName(String lawyerName) {
		this.lawyerName = lawyerName;
	}

	public boolean isLawyer() {
		// Example: category 2 or 3 gives true here; 1 gives true only from isPublicUser; 0 or 4
		// gives false from both.
		return category == 2 || category == 3;
	}

	public boolean isPublicUser() {
		return category == 1;
	}
}
