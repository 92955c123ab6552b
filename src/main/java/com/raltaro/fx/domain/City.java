/*
 * Carries one city or province of the basic data; a region forms a tree in which each entry's
 * parentid points at its parent and node lists its children, while toString gives the label a
 * spinner shows.
 */
package com.raltaro.fx.domain;

import java.util.List;

/**
 * Tree node; parentid 0 marks a province, node holds the children.
 */
public class City {

	private int id;

	private int cityID;

	private String cityName;

	private int parentid;

	/**
	 * Stays null until setNode is called; nothing in this class builds it from parentid.
	 */
	private List<City> node;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getCityID() {
		return cityID;
	}

	public void setCityID(int cityID) {
		this.cityID = cityID;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public int getParentid() {
		return parentid;
	}

	public void setParentid(int parentid) {
		this.parentid = parentid;
	}

	public List<City> getNode() {
		return node;
	}

	public void setNode(List<City> node) {
		this.node = node;
	}

	/**
	 * Spinners (ArrayAdapter) show the item through toString().
	 */
	public String toString() {
		// Returns null when no name was set.
		return cityName;
	}
}
