/*
 * A plain holder for the answer to a lawyer registration. Nothing ties result, reason and the two
 * ids together, so callers must test result before trusting memberid or lawyerid.
 */
package com.raltaro.fx.domain;

/**
 * result 1 means registered; 0 failed (reason says why).
 */
public class LawyerRegResult {

	private int result;

	private String reason;

	private int memberid;

	private int lawyerid;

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

	public int getMemberid() {
		return memberid;
	}

	public void setMemberid(int memberid) {
		this.memberid = memberid;
	}

	public int getLawyerid() {
		return lawyerid;
	}

	public void setLawyerid(int lawyerid) {
		this.lawyerid = lawyerid;
	}
}
