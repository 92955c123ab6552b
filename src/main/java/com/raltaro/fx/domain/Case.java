/*
 * Bean for an entrusted case. equals compares caseId only, so removeAll on a list of Case objects
 * drops every entry that shares an id.
 */
package com.raltaro.fx.domain;

/**
 * Entrusted case (案件委托); pickNumber is an index into R.array.contact_times.
 */
public class Case {

	private int caseId;

	private int memberId;

	private String userName;

	private String title;

	private String intro;

	/**
	 * amount is text rather than a number, so it is stored and shown exactly as given.
	 */
	private String amount;

	private String effectiveTime;

	/**
	 * A plain int city id, unlike the City object stored in UserSetting.
	 */
	private int cityId;

	private String caseTime;

	/**
	 * Example: a pickNumber of 2 selects the third string of R.array.contact_times.
	 */
	private int pickNumber;

	private String phone;

	private String email;

	/**
	 * datetime, effectiveTime and caseTime are all strings; this class does no date parsing.
	 */
	private String datetime;

	/**
	 * Equality depends on caseId alone (used by List.removeAll to drop items already shown).
	 */
	public boolean equals(Object o) {
		boolean b = false;
		// Cases with the same caseId are equal even when other fields differ; any object that is
		// not a Case is unequal.
		if (o != null && o instanceof Case && getCaseId() == ((Case) o).getCaseId()) {
			b = true;
		}
		return b;
	}

	public int getCaseId() {
		return caseId;
	}

	public void setCaseId(int caseId) {
		this.caseId = caseId;
	}

	public int getMemberId() {
		return memberId;
	}

	public void setMemberId(int memberId) {
		this.memberId = memberId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getEffectiveTime() {
		return effectiveTime;
	}

	public void setEffectiveTime(String effectiveTime) {
		this.effectiveTime = effectiveTime;
	}

	public int getCityId() {
		return cityId;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	public String getCaseTime() {
		return caseTime;
	}

	public void setCaseTime(String caseTime) {
		this.caseTime = caseTime;
	}

	public int getPickNumber() {
		return pickNumber;
	}

	public void setPickNumber(int pickNumber) {
		this.pickNumber = pickNumber;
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

	public String getDatetime() {
		return datetime;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}
}
