/*
 * Carries one home id, set in the constructor and read through getHomeId.
 */
package com.example.bean;

public class HomeReleaseInfoCancelBean {

	public HomeReleaseInfoCancelBean(String homeId) {
		super();
		this.homeId = homeId;
	}

	String homeId;

	public String getHomeId() {
		return homeId;
	}

}
