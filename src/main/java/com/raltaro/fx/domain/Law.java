/*
 * Holds one law or regulation: title, issuing unit, the promulgation and effective times and the
 * status as text, the HTML body, a count, a date, and the user's collection state in isFavorite
 * and collectId. Only lawsId decides equality, so the collection state never affects whether two
 * entries match.
 */
package com.raltaro.fx.domain;

/**
 * Law or regulation; intro is HTML, isFavorite 1 when collected by the user.
 */
public class Law {

	private int lawsId;

	private String title;

	private String promulgatedUnit;

	/**
	 * The promulgation and effective times are plain strings stored as given, with no parsing or
	 * format check here.
	 */
	private String promulgatedTime;

	private String dispatchSize;

	private String effectiveTime;

	private String status;

	private String intro;

	private int count;

	private String date;

	private int isFavorite;

	/**
	 * equals ignores collectId, so two entries for the same law with different collection states
	 * still compare equal.
	 */
	private int collectId;

	/**
	 * Equality depends on lawsId alone (used by List.removeAll to drop items already shown).
	 */
	public boolean equals(Object o) {
		boolean b = false;
		// instanceof lets a subclass with the same lawsId match as well. An unset lawsId of 0
		// matches any other unset one.
		if (o != null && o instanceof Law && getLawsId() == ((Law) o).getLawsId()) {
			b = true;
		}
		return b;
	}

	public int getLawsId() {
		return lawsId;
	}

	public void setLawsId(int lawsId) {
		this.lawsId = lawsId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPromulgatedUnit() {
		return promulgatedUnit;
	}

	public void setPromulgatedUnit(String promulgatedUnit) {
		this.promulgatedUnit = promulgatedUnit;
	}

	public String getPromulgatedTime() {
		return promulgatedTime;
	}

	public void setPromulgatedTime(String promulgatedTime) {
		this.promulgatedTime = promulgatedTime;
	}

	public String getDispatchSize() {
		return dispatchSize;
	}

	public void setDispatchSize(String dispatchSize) {
		this.dispatchSize = dispatchSize;
	}

	public String getEffectiveTime() {
		return effectiveTime;
	}

	public void setEffectiveTime(String effectiveTime) {
		this.effectiveTime = effectiveTime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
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

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getIsFavorite() {
		return isFavorite;
	}

	public void setIsFavorite(int isFavorite) {
		this.isFavorite = isFavorite;
	}

	public int getCollectId() {
		return collectId;
	}

	public void setCollectId(int collectId) {
		this.collectId = collectId;
	}
}
