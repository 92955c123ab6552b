/*
 * Two-field bean: a caller checks result first and reads reason only when result is 0.
 */
package com.raltaro.fx.domain;

/**
 * result 1 means published; 0 failed (reason says why).
 */
public class AddCaseResult {

	private int result;

	private String reason;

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
}
