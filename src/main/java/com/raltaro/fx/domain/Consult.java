/*
 * Holds one consultation: the member who wrote it (memberId, account, userName), the question
 * (title, intro, phone, datetime), and the lawyer's member id, name and answer text. Instances
 * compare by consultingId alone, so the answer and other fields play no part in matching.
 */
package com.raltaro.fx.domain;

/**
 * One-to-one consultation; anIntro is the lawyer's answer, blank while unanswered.
 */
public class Consult {

	private int consultingId;

	private int memberId;

	private String account;

	private String userName;

	private String title;

	private String intro;

	private String phone;

	private String datetime;

	private String anIntro;

	private int lawyerMemberId;

	private String lawyerName;

	/**
	 * Equality depends on consultingId alone (used by List.removeAll to drop items already shown).
	 */
	public boolean equals(Object o) {
		boolean b = false;
		// The check is instanceof rather than an exact class match, so a subclass instance with
		// the same id also counts as equal. An answered copy therefore matches its unanswered one,
		// and two consultations whose id was never set both hold 0 and match each other.
		if (o != null && o instanceof Consult && getConsultingId() == ((Consult) o).getConsultingId()) {
			b = true;
		}
		return b;
	}

	public int getConsultingId() {
		return consultingId;
	}

	public void setConsultingId(int consultingId) {
		this.consultingId = consultingId;
	}

	public int getMemberId() {
		return memberId;
	}

	public void setMemberId(int memberId) {
		this.memberId = memberId;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getDatetime() {
		return datetime;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}

	public String getAnIntro() {
		return anIntro;
	}

	public void setAnIntro(String anIntro) {
		this.anIntro = anIntro;
	}

	public int getLawyerMemberId() {
		return lawyerMemberId;
	}

	public void setLawyerMemberId(int lawyerMemberId) {
		this.lawyerMemberId = lawyerMemberId;
	}

	public String getLawyerName() {
		return lawyerName;
	}

	public void setLawyerName(String lawyerName) {
		this.lawyerName = lawyerName;
	}
}
