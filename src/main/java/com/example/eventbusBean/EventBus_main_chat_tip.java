/*
 * Event object that carries one boolean flag, set once and read through getStatus.
 */
package com.example.eventbusBean;

/**
 * 用于聊天提示红点変更
 *
 */
public class EventBus_main_chat_tip {
	boolean tipflag;

	public EventBus_main_chat_tip(boolean tipflag) {
		this.tipflag = tipflag;
	}

	public boolean getStatus() {
		return tipflag;
	}

}
