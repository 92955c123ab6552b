/*
 * Pairs a dialect id with its text value, as a plain holder with no logic of its own.
 */
package com.raltaro.fx.domain;

public class Dialect {

	private int dialectid;

	private String value;

	public int getDialectid() {
		return dialectid;
	}

	public void setDialectid(int dialectid) {
		this.dialectid = dialectid;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
