/*
 * Bean pairing an int chargeid with a text value.
 */
package com.raltaro.fx.domain;

public class Charge {

	private int chargeid;

	private String value;

	public int getChargeid() {
		return chargeid;
	}

	public void setChargeid(int chargeid) {
		this.chargeid = chargeid;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
