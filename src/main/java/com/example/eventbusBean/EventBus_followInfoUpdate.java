/*
 * Event object that carries one int count, set at construction and never changed.
 */
package com.example.eventbusBean;

public class EventBus_followInfoUpdate {
	int followNum;

	public EventBus_followInfoUpdate(int followNum) {
		this.followNum = followNum;
	}

	public int getFollowNum() {
		return followNum;
	}

}
