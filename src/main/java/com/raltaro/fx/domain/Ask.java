/*
 * Bean for one question in lists and detail pages. equals compares askId only, so two Ask objects
 * with different titles but the same id count as equal.
 */
package com.raltaro.fx.domain;

/**
 * Public question; memberId 0 is a guest, replies is the number of answers.
 */
public class Ask {

	/**
	 * The only field equals uses; MainActivity passes it on as the string extra "askId".
	 */
	private int askId;

	private int memberId;

	private String account;

	private String userName;

	private String title;

	private String intro;

	private String phone;

	/**
	 * Kept as text and shown as received; MainActivity puts it in the date column without parsing
	 * it.
	 */
	private String datetime;

	/**
	 * MainActivity shows this count after the reply label, e.g. a value of 3 appears as "回复 3".
	 */
	private int replies;

	/**
	 * Equality depends on askId alone (used by List.removeAll to drop items already shown).
	 */
	public boolean equals(Object o) {
		boolean b = false;
		if (o != null && o instanceof Ask && getAskId() == ((Ask) o).getAskId()) {
			b = true;
		}
		return b;
	}

	public int getAskId() {
		return askId;
	}

	public void setAskId(int askId) {
		this.askId = askId;
	}

	public int getMemberId() {
		return memberId;
	}

	public void setMemberId(int memberId) {
		this.memberId = memberId;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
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

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getDatetime() {
		return datetime;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}

	public int getReplies() {
		return replies;
	}

	public void setReplies(int replies) {
		this.replies = replies;
	}
}
