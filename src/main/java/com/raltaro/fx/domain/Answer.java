/*
 * Holds one answer record: its own id, the id of the question it answers (askId), the answer text,
 * a time kept as a string, a member id and the answering lawyer's user name, name, photo and
 * phone. Values are only stored and returned through getters and setters, with no checks, so unset
 * ints read 0 and unset strings read null.
 */
package com.raltaro.fx.domain;

public class Answer {

	private int askAnswerId;
	
	private int askId;
	
	private String intro;
	
	/**
	 * The time is kept as text exactly as it was set; nothing here parses it or checks its format.
	 */
	private String datetime;
	
	private String lawyerUserName;
	
	private String lawyerName;
	
	private String photo;
	
	private int memberId;
	
	private String lawyerPhone;
	
	public int getAskAnswerId() {
		return askAnswerId;
	}

	public void setAskAnswerId(int askAnswerId) {
		this.askAnswerId = askAnswerId;
	}

	public int getAskId() {
		return askId;
	}

	public void setAskId(int askId) {
		this.askId = askId;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getDatetime() {
		return datetime;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}

	public int getMemberId() {
		return memberId;
	}

	public void setMemberId(int memberId) {
		this.memberId = memberId;
	}

	public String getLawyerUserName() {
		return lawyerUserName;
	}

	public void setLawyerUserName(String lawyerUserName) {
		this.lawyerUserName = lawyerUserName;
	}

	public String getLawyerName() {
		return lawyerName;
	}

	public void setLawyerName(String lawyerName) {
		this.lawyerName = lawyerName;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getLawyerPhone() {
		return lawyerPhone;
	}

	public void setLawyerPhone(String lawyerPhone) {
		this.lawyerPhone = lawyerPhone;
	}
	
	
	
	
}
