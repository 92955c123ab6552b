/*
 * A plain pair of a column label and its target page, with no logic of its own.
 */
package com.raltaro.fx.domain;

/**
 * Home page column: a name and the page it links to.
 */
public class IndexInfo {

	private String name;

	private String url;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
