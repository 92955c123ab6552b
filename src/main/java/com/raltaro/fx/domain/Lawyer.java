/*
 * Holds one lawyer's profile: identity, contact details, practice data, specialty, languages and
 * dialect as text, charge, VIP level, and location with a distance. It also maps the VIP level to
 * two drawable resource ids, one for a badge and one for a star row, so the UI can set them
 * straight on image views. Both getters return 0 for level 0 or any unknown value. Lawyers compare
 * by lawyerId alone, and IndexLawyer inherits both the fields and this equality.
 */
package com.raltaro.fx.domain;

import com.raltaro.fx.R;

/**
 * Lawyer; intro is HTML. isVip: 0 ordinary, 1 recommended, 2 professional, 3 chief lawyer.
 * memberId and lawyerMemberId both hold the lawyer's member id.
 */
public class Lawyer {

	/**
	 * This is the only field equals uses, so two profiles with different contact details but the
	 * same lawyerId count as one lawyer.
	 */
	private int lawyerId;

	private int memberId;

	private int lawyerMemberId;

	private String lawyerName;

	private String lastName;

	private int sex;

	private String email;

	private String phone;

	private String mobile;

	private String adress;

	private int cityId;

	private String intro;

	private String practiceNumber;

	private String practicePic;

	private String practiceTime;

	private String speName;

	private String domain;

	private String language;

	private String dialect;

	private int charge;

	private int isVip;

	private int isPay;

	private int authentication;

	private int count;

	private int integral;

	private String lawyerUrl;

	private String photo;

	private double longitude;

	private double latitude;

	/**
	 * Held as given; nothing here derives it from longitude and latitude.
	 */
	private double distance;

	/**
	 * Equality depends on lawyerId alone (used by List.removeAll to drop items already shown).
	 */
	public boolean equals(Object o) {
		boolean b = false;
		// Because the check is instanceof, an IndexLawyer matches a plain Lawyer with the same
		// lawyerId, so a recommended lawyer can be found in, or removed from, an ordinary lawyer
		// list.
		if (o != null && o instanceof Lawyer && getLawyerId() == ((Lawyer) o).getLawyerId()) {
			b = true;
		}
		return b;
	}

	public int getLawyerId() {
		return lawyerId;
	}

	public void setLawyerId(int lawyerId) {
		this.lawyerId = lawyerId;
	}

	public int getMemberId() {
		return memberId;
	}

	public void setMemberId(int memberId) {
		this.memberId = memberId;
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

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getAdress() {
		return adress;
	}

	public void setAdress(String adress) {
		this.adress = adress;
	}

	public int getCityId() {
		return cityId;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getPracticeNumber() {
		return practiceNumber;
	}

	public void setPracticeNumber(String practiceNumber) {
		this.practiceNumber = practiceNumber;
	}

	public String getPracticePic() {
		return practicePic;
	}

	public void setPracticePic(String practicePic) {
		this.practicePic = practicePic;
	}

	public String getPracticeTime() {
		return practiceTime;
	}

	public void setPracticeTime(String practiceTime) {
		this.practiceTime = practiceTime;
	}

	public String getSpeName() {
		return speName;
	}

	public void setSpeName(String speName) {
		this.speName = speName;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getDialect() {
		return dialect;
	}

	public void setDialect(String dialect) {
		this.dialect = dialect;
	}

	public int getCharge() {
		return charge;
	}

	public void setCharge(int charge) {
		this.charge = charge;
	}

	public int getIsVip() {
		return isVip;
	}

	public void setIsVip(int isVip) {
		this.isVip = isVip;
	}

	public int getIsPay() {
		return isPay;
	}

	public void setIsPay(int isPay) {
		this.isPay = isPay;
	}

	public int getAuthentication() {
		return authentication;
	}

	public void setAuthentication(int authentication) {
		this.authentication = authentication;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getIntegral() {
		return integral;
	}

	public void setIntegral(int integral) {
		this.integral = integral;
	}

	public String getLawyerUrl() {
		return lawyerUrl;
	}

	public void setLawyerUrl(String lawyerUrl) {
		this.lawyerUrl = lawyerUrl;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	/**
	 * Badge for isVip (1 rz_tj, 2 rz_zy, 3 rz_sx); 0 (no image) otherwise. Not read from JSON.
	 */
	public int getVipImage() {
		// The switch reads isVip at call time, so after setIsVip both images follow the new level
		// without any other update. Example: isVip 2 gives rz_zy here and star_three from
		// getStarImage.
		switch (isVip) {
		case 1:
			return R.drawable.rz_tj;
		case 2:
			return R.drawable.rz_zy;
		case 3:
			return R.drawable.rz_sx;
		default:
			return 0;
		}
	}

	/**
	 * Stars for isVip (1 star_one, 2 star_three, 3 star_five); 0 (no image) otherwise. Not read from JSON.
	 */
	public int getStarImage() {
		// Level and star count differ: level 2 shows three stars and level 3 shows five. The
		// mapping is therefore listed case by case rather than computed from isVip.
		switch (isVip) {
		case 1:
			return R.drawable.star_one;
		case 2:
			return R.drawable.star_three;
		case 3:
			return R.drawable.star_five;
		default:
			// Any level outside 1 to 3, negative values included, ends here with 0.
			return 0;
		}
	}
}
