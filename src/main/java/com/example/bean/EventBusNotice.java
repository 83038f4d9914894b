/*
 * Event payload carrying one string tag: senders pass one of the constants below and receivers
 * compare getNoticeType against them.
 */
package com.example.bean;

public class EventBusNotice {

	/**
	 * Set once in the constructor; there is no setter.
	 */
	private String notice;

	public static final String confict = "confict";// 环信账号重复登陆
	public static final String smsConfirm_succes = "smsConfirm_succes";// 验证码验证成功，需要退出register
																		// activity
	public static final String releaseHome_succes = "releaseHome_succes";// 发布活动/地点成功
	public static final String refresh_follow_list = "refresh_follow_list";// 关注其他用户成功后，刷新关注用户列表
	public static final String clear_chart_list_badge = "clear_chart_list_badge";// 清楚主界面的环信badge
	public static final String update_conversationList = "update_conversationList";// 删除某一个会话内容后直接更新会话列表
	public static final String push2RefreshMainHomeInfo = "push2RefreshMainHomeInfo";// 接受到透传消息后需要刷新一次maininfo
	public static final String logout = "logout";// 退出主界面
	public static final String new_msg = "new_msg";// 收到新私信

	public static final String gpsInfo_change = "gpsInfo_change";

	public static final String login_success = "login_success";//登录成功
	
	
	public static final String userHeadpic_change = "userHeadpic_change";// 保存用户头像的时候通知
	public static final String userInfo_change = "userInfo_change";// 保存用户个人信息的时候通知
	public static final String releaseHomeInfo_change = "releaseHomeInfo_change";// 保存发布地点标题描述等内容的时候通知
	
	
	
	
	/**
	 * Any string is accepted, so a tag outside the constants reaches receivers without matching
	 * any of them.
	 */
	public EventBusNotice(String notice) {
		super();
		this.notice = notice;
	}

	public String getNoticeType() {
		return notice;
	}
}
