/*
 * Holds the answer to a member registration: the result code, a reason text and a memberId, kept
 * as given with no check that they agree.
 */
package com.raltaro.fx.domain;

/**
 * result 0 means failed (reason says why).
 */
public class RegisterResult {

	private int result;

	private String reason;

	private int memberId;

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
}
