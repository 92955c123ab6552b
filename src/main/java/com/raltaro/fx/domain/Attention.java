/*
 * Plain data holder that links a case, a lawyer and a member through their int ids, with text for
 * an intro, an amount, the lawyer's name and a time; nothing is validated, so unset ids read 0 and
 * unset strings null.
 */
package com.raltaro.fx.domain;

/**
 * 关注
 *
 */
public class Attention {

	private int attentionId;
	
	private int caseId;
	
	private int lawyerId;
	
	private int memberId;
	
	private String intro;
	
	/**
	 * The amount is held as a string and is never parsed here, so any number handling must convert
	 * it first.
	 */
	private String refereeMoney;
	
	private String lawyerName;
	
	private String datetime;

	public int getMemberId() {
		return memberId;
	}

	public void setMemberId(int memberId) {
		this.memberId = memberId;
	}

	public int getAttentionId() {
		return attentionId;
	}

	public void setAttentionId(int attentionId) {
		this.attentionId = attentionId;
	}

	public int getCaseId() {
		return caseId;
	}

	public void setCaseId(int caseId) {
		this.caseId = caseId;
	}

	public int getLawyerId() {
		return lawyerId;
	}

	public void setLawyerId(int lawyerId) {
		this.lawyerId = lawyerId;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getRefereeMoney() {
		return refereeMoney;
	}

	public void setRefereeMoney(String refereeMoney) {
		this.refereeMoney = refereeMoney;
	}

	public String getLawyerName() {
		return lawyerName;
	}

	public void setLawyerName(String lawyerName) {
		this.lawyerName = lawyerName;
	}

	public String getDatetime() {
		return datetime;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}
}
