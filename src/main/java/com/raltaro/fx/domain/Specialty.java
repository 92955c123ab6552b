/*
 * Holds one practice area of the basic data; the areas form a tree through parentid and the node
 * list, and toString gives the text a spinner entry shows.
 */
package com.raltaro.fx.domain;

import java.util.List;

/**
 * Practice area, tree node; node holds the children.
 */
public class Specialty {

	private int specialtyid;

	private String specialtyname;

	private int parentid;

	/**
	 * Stays null until setNode is called.
	 */
	private List<Specialty> node;

	public int getSpecialtyid() {
		return specialtyid;
	}

	public void setSpecialtyid(int specialtyid) {
		this.specialtyid = specialtyid;
	}

	public String getSpecialtyname() {
		return specialtyname;
	}

	public void setSpecialtyname(String specialtyname) {
		this.specialtyname = specialtyname;
	}

	public int getParentid() {
		return parentid;
	}

	public void setParentid(int parentid) {
		this.parentid = parentid;
	}

	public List<Specialty> getNode() {
		return node;
	}

	public void setNode(List<Specialty> node) {
		this.node = node;
	}

	/**
	 * Spinners (ArrayAdapter) show the item through toString().
	 */
	public String toString() {
		// Returns null when no name was set. ServerTestCase.select matches spinner entries by this
		// text.
		return specialtyname;
	}
}
