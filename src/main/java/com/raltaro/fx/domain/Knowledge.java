/*
 * Holds one legal knowledge article: id, title, author, source, the specialty it belongs to by
 * specialtyId, the date string, the HTML body in intro, and a count. CollectKnowledge extends it
 * with a collection record id.
 */
package com.raltaro.fx.domain;

/**
 * Legal knowledge article; date is "yyyy-MM-dd HH:mm:ss", intro is HTML.
 */
public class Knowledge {

	/**
	 * Knowledge has no equals of its own, so plain articles compare by identity, unlike
	 * CollectKnowledge, which compares by collectId.
	 */
	private int knowledgeId;

	private String title;

	private String author;

	private String source;

	private int specialtyId;

	private String date;

	private String intro;

	private int count;

	public int getKnowledgeId() {
		return knowledgeId;
	}

	public void setKnowledgeId(int knowledgeId) {
		this.knowledgeId = knowledgeId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public int getSpecialtyId() {
		return specialtyId;
	}

	public void setSpecialtyId(int specialtyId) {
		this.specialtyId = specialtyId;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
