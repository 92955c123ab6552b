/*
 * Pairs a member id with the City chosen for it; UserSettingDao.saveSetting stores it.
 */
package com.raltaro.fx.domain;

/**
 * Row of t_setting; memberId 0 is the setting used while logged out.
 */
public class UserSetting {

	private City city;

	private int memberId;

	public City getCity() {
		return city;
	}

	public void setCity(City city) {
		this.city = city;
	}

	public int getMemberId() {
		return memberId;
	}

	public void setMemberId(int memberId) {
		this.memberId = memberId;
	}
}
