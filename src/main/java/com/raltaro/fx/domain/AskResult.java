/*
 * Reply to publishing a question: a status and a failure reason, plus the member id, user name and
 * password of a newly created account.
 */
package com.raltaro.fx.domain;

/**
 * result 1 means published. memberId is non-zero only when an account was created for the asker.
 */
public class AskResult {

	private int result;

	private String reason;

	private int memberId;

	private String userName;

	/**
	 * Spelled passWord with a capital W, so its accessors are getPassWord and setPassWord, unlike
	 * Member.setPassword.
	 */
	private String passWord;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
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

	public String getPassWord() {
		return passWord;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}
}
