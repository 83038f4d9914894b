/*
 * Event object that carries one boolean flag, set in the constructor and read through getStatus.
 */
package com.example.eventbusBean;

/**
 * 用于关注的小区信息提示红点変更
 *
 */
public class EventBus_main_follow_tip {
	boolean tipflag;

	public EventBus_main_follow_tip(boolean tipflag) {
		this.tipflag = tipflag;
	}

	public boolean getStatus() {
		return tipflag;
	}

}
