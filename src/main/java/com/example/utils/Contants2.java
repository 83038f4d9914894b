/*
 * Fixed values for the housing client: server endpoints, login and operation strings, status
 * flags, search modes, chat list item names and message attribute keys. Several endpoint fields
 * hold the same address, so whatever tells those operations apart has to travel in the request
 * itself. The two SMS endpoints end with an open telephone query parameter, so callers must append
 * the number directly after them.
 */
package com.example.utils;

public class Contants2 {

	// 手机登陆
	public static final String phone_login = "android";
	// 微信登陆
	public static final String wechart_login = "weixin_login";
	/**
	 * Holds the same string as phone_login, but the two are separate literals, so changing one
	 * does not change the other.
	 */
	public static final String system_info = "android";

	public static final String system_version = "1.0";
	//user
	//注册
	public  static  final  String url_register="https://api.housingapp.example/user.php";
	//短信验证码
	public  static  final  String url_sendSmsCode="https://api.housingapp.example/user.php?op=code&telphone=";
	//短信验证码验证
	public  static  final  String url_checkSmsCode="https://api.housingapp.example/user.php?op=validate_code&telphone=";
	//登陆
	public  static  final  String url_Login="https://api.housingapp.example/user.php";
	//更改密码
	public  static  final  String url_changepwd="https://api.housingapp.example/user.php";
	//更改昵称头像
	public  static  final  String url_findNameAndHeadPic="https://api.housingapp.example/user.php";
	//上传头像
	public  static  final  String url_uploadheadPic="https://api.housingapp.example/user.php";
	// 发送验证码 未认证手机
	public static final String url_sendSmsCode4confirm = "https://api.housingapp.example/user.php";
	// 验证码认证 未认证手机
	public static final String url_checkSmsCode4confirm = "https://api.housingapp.example/user.php";
	//发送验证码 重置密码
	public  static  final  String url_sendPwd4forgotPwd="https://api.housingapp.example/user.php";
	//验证码效验 去认证手机
	public  static  final  String url_getSMSCode4forgotPwd="https://api.housingapp.example/user.php";
	//修改用户信息
	public  static  final  String url_editUserInfo="https://api.housingapp.example/user.php";
	// 获取用户信息
	public  static  final  String url_userInfo="https://api.housingapp.example/user.php";
	public  static  final  String url_home="https://api.housingapp.example/index.php";
	/**
	 * 搜索接口
	 */
	public  static  final  String url_home_search="https://api.housingapp.example/index.php";
	
	// 房友圈
	public  static  final  String url_home_context="https://api.housingapp.example/fang.php";
	
	//房友圈搜索
	public static final String url_search_home_with_id ="https://api.housingapp.example/fang.php";
	
	// 检查更新
	public static final String url_version ="https://api.housingapp.example/version.php" ;

	/**
	 * 关注功能
	 */
	public static final String url_follow = "https://api.housingapp.example/fang.php";
	
	/**
	 * 取消关注
	 */
	public static final String url_unfollow = "https://api.housingapp.example/fang.php";
	
	/**
	 * 关注通知
	 */
	public static final String url_notice_follow = "https://api.housingapp.example/notice.php";
	
	/**
	 * 上传美图
	 */
	public static final String url_uploadhomePic = "https://api.housingapp.example/fang.php";
	
	//上传待审核房源信息
	public static final String url_uploadhomeinfo2Release = "https://api.housingapp.example/fang.php";
	// 检索条件
	public static final String url_searchMode = "https://api.housingapp.example/search.php";
	// 举报
	public static final String url_reportHomeInfo = "https://api.housingapp.example/fang.php";
	// 发现
	public final static String url_enjoy = "https://api.housingapp.example/enjoy.php";
	// 推送设置
	public static final String url_push = "https://api.housingapp.example/user.php";
	// 意见反馈
	public static final String url_advise = "https://api.housingapp.example/other.php";
	// 房源失效
	public static final String url_overHomeRelease = "https://api.housingapp.example/fang.php";

	
	/**
	 * Not the same as phone_login, which is "android", even though both concern phone login, so
	 * the value sent depends on which field a caller picks.
	 */
	public static final String op_phonelogin = "login";
	/**
	 * Same string as wechart_login.
	 */
	public static final String op_wechartlogin = "weixin_login";
	
	/**
	 * Statuses are strings, so they must be compared with equals against text, not as numbers.
	 */
	public static final String state_overdue = "0";
	public static final String state_in_hand = "1";
	
	
	/**
	 * 48 * 60 * 60 * 1000 = 172,800,000 ms, two days; the product is computed in int and fits
	 * below Integer.MAX_VALUE before widening to long, but an hour count such as 600 would give
	 * 2,160,000,000 and overflow.
	 */
	public static final long CHECK_VERSION_UPDATE_INTERVAL = 48 * 60 * 60 * 1000;
	
	public final static int location_disable = 0;
	public final static int location_change = 1;
	
	public final static String op_search4station = "station";
	public final static String op_search4subway = "subway";
	public final static String op_search4All = "all";
	public final static String op_search4village = "village";
	
	
	
	/**
	 * Fixed item identifiers that share an item_ prefix and are all distinct, so each can be told
	 * apart by exact string match.
	 */
	public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
	public static final String GROUP_USERNAME = "item_groups";
	public static final String CHAT_ROOM = "item_chatroom";
	public static final String CHAT_ROBOT = "item_robots";

	public static final String ACCOUNT_REMOVED = "account_removed";

	/**
	 * Attribute key names for messages; the writer and the reader of an attribute must use the
	 * same text or the lookup finds nothing.
	 */
	public static final String MESSAGE_ATTR_ROBOT_MSGTYPE = "msgtype";
	public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
	public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";
}
