/*
 * Event object that carries one int count, fixed when constructed.
 */
package com.example.eventbusBean;

public class EventBus_chartInfoUpdate {
	int followNum;

	public EventBus_chartInfoUpdate(int followNum) {
		this.followNum = followNum;
	}

	public int getFollowNum() {
		return followNum;
	}

}
