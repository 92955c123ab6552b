/*
 * Plain holder for a work-year option: a row id, a separate workyearid code and its text value,
 * with no logic.
 */
package com.raltaro.fx.domain;

public class WorkYear {
	private int id;
	private int workyearid;
	private String value;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getWorkyearid() {
		return workyearid;
	}
	public void setWorkyearid(int workyearid) {
		this.workyearid = workyearid;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
}
