/*
 * Message object carrying one integer notice code chosen from the constants below; a sender builds
 * it with a code, and a receiver reads it back with getNoticeCode to decide what changed.
 */
package com.wellaren.eventbusBean;

/**
 * ClassName: EventBusNotice
 */
public class EventBusNotice {
    //自定义的消息通告类

    //LOGIN_SUCCESS 登录成功
    public static final int LOGIN_SUCCESS							= 0;
    //用户信息改变了
    public static final int USERINFO_CHANGE							= 1;
    //用户头像改变了
    public static final int USERHEADPIC_CHANGE						= 2;
    //GPS信息改变了
    public static final int GPSINFO_CHANGE							= 3;
    //发布首页信息成功
    public static final int RELEASEHOME_SUCCES						= 4;
    //短信验证成功
    public static final int SMSCONFIRM_SUCCES						= 5;
    //用户登出
    public static final int LOGOUT 									= 6;
    //发布房源信息改变
    public static final int RELEASEHOMEINFO_CHANGE					= 7;
    //Mi好友信息改变
    public static final int MIFRIENDINFOCHANGE 						= 8;
    //刷新主页面右上角信息
    public static final int PUSH2REFRESHMAINHOMEINFO 				= 9;
    /**
     * Codes 10 to 16 have no description here; like the ones above, each is a distinct value, so a
     * receiver can switch on it.
     */
    public static final int UPDATE_CONVERSATIONLIST					= 10;
    public static final int CLEAR_CHART_LIST_BADGE					= 11;
    public static final int NEW_MSG									= 12;
    public static final int CONFICT									= 13;
    public static final int REFRESH_FOLLOW_LIST                     = 14;
    public static final int REFRESH_MIFRIENDLIST                    = 15;
    public static final int REFRESH_MIFRIENDLIST_LOCAL              = 16;

    /**
     * Set once by the constructor; any int is accepted, including values outside 0 to 16.
     */
    private int notice_code;
    public EventBusNotice(int notice_code){
        this.notice_code = notice_code;
    }
    public int getNoticeCode() {
        return notice_code;
    }

}
