/*
 * Holds the share content and base url for one sharetype, with no logic. To build a link the
 * caller appends the item id, so item 15 gives url followed by 15.
 */
package com.raltaro.fx.domain;

/**
 * Share text and link for one sharetype; the item id is appended to url.
 */
public class ShareUrl {

	private int sharetype;

	private String content;

	private String url;

	public int getSharetype() {
		return sharetype;
	}

	public void setSharetype(int sharetype) {
		this.sharetype = sharetype;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
