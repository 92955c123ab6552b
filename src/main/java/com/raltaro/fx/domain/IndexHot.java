/*
 * Describes one hot home page item by id and title. The type decides which kind of item the id
 * belongs to, so the same id can mean different items.
 */
package com.raltaro.fx.domain;

/**
 * Home page hot item: the law, law case or knowledge (type, CollectType codes) with this id.
 */
public class IndexHot {

	private int id;

	private String title;

	private int type;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
