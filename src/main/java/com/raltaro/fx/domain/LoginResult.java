/*
 * Holds a login answer: the result code and the member data, kept as a list of Member rather than
 * a single object.
 */
package com.raltaro.fx.domain;

import java.util.List;

/**
 * result 1: login ok, member holds the user.
 */
public class LoginResult {

	private int result;

	/**
	 * Stays null until setMember is called.
	 */
	private List<Member> member;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public List<Member> getMember() {
		return member;
	}

	public void setMember(List<Member> member) {
		this.member = member;
	}
}
