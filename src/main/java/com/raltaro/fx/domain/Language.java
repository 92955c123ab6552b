/*
 * Pairs a language id with its text value, as a plain holder with no logic of its own.
 */
package com.raltaro.fx.domain;

public class Language {

	private int languageid;

	private String value;

	public int getLanguageid() {
		return languageid;
	}

	public void setLanguageid(int languageid) {
		this.languageid = languageid;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
