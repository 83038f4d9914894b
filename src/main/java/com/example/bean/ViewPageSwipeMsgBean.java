/*
 * Event payload carrying one boolean for the list view pager, set in the constructor and read
 * through getStatus.
 */
package com.example.bean;

/**
 * eventbus notice for list导航 view pager
 * 
 */
public class ViewPageSwipeMsgBean {

	public ViewPageSwipeMsgBean(boolean status) {
		super();
		this.status = status;
	}

	boolean status;

	public boolean getStatus() {
		return status;
	}

}
