/*
 * Shared configuration: the preferences file name and its keys, storage paths, endpoint addresses,
 * broadcast actions and intent extra keys. SERVER is read from the wellaren.server system property
 * when the class loads, with a fixed address as the default. The storage paths and SDCARD_IS_EXIST
 * are computed once at class initialization from the external storage directory and mount state,
 * so later mount changes are not reflected. Most values are final, but a few fields stay mutable
 * and can be reassigned at runtime by other code.
 */
package com.wellaren.utils;

import android.os.Environment;

import java.io.File;
import java.util.List;

public class Constants {
	
	/**
	 * Same text as the directory name in APP_PATH and IMG_CACHE_DIR, though the three are separate
	 * literals.
	 */
	public static final String SP_NAME = "nandu";
	/**
	 * Non-final and not initialized here, so it reads 0 until some code stores the screen size.
	 */
	public static int screenWidth ;
	public static int screenHeight ;

	// 服务器地址: every URL of the app's server is built on it; the tests and the start point it at the stand-in server
	public static String SERVER = System.getProperty("wellaren.server", "https://api.rental.example");
	
	// 是否登录标识
	public static final boolean logged = false ;
	
	/**
	 * Both lists start null, so callers must assign them before use.
	 */
	public static List<String> zans;
	public static List<String> like;
	
	// 是否判断SDCARD存在
	public static final boolean SDCARD_IS_EXIST = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	
	// 下载|广告|保存图片图片路径
	public static final String APP_PATH = Environment.getExternalStorageDirectory() + File.separator + "nandu" + File.separator;
	
	/**
	 * Spells out the APP_PATH root again rather than reusing it, and has no trailing separator, so
	 * it is CACHE_PATH minus its final separator: <root>/nandu/cache versus <root>/nandu/cache/.
	 */
	public static final String PORTRAIT_PATH = Environment.getExternalStorageDirectory() + File.separator + "nandu" + File.separator+"cache";
	
	/**
	 * Each subdirectory path ends in a separator, so a file name can be appended directly, as in
	 * CAMERA_PATH + "a.jpg" giving <root>/nandu/camera/a.jpg.
	 */
	public static final String CAMERA_PATH = APP_PATH + "camera" + File.separator;
	public static final String DOWNLOAD_PATH = APP_PATH + "download" + File.separator;
	public static final String CACHE_PATH = APP_PATH + "cache" + File.separator;
	public static final String DATA_PATH = APP_PATH + "data" + File.separator;
	public static final String AD_PATH = APP_PATH + "ad" + File.separator;
	/**
	 * Built on CACHE_PATH and also ending in a separator, giving <root>/nandu/cache/.nomedia/.
	 */
	public static final String NOMEDIA = CACHE_PATH + ".nomedia" + File.separator;
	
	// Demo
	public static final String API_DEMO_HOST = "http://demo.testhost.example";
	// 域名
	public static final String API_HOST = "http://app.newsapp.example";
	
	// 电子报
	public static final String API_I_PAPER = "http://epaper.newsapp.example";
	
	// 中央服务
	public static final String API_NDAPP = "http://content.newsapp.example/app.php";
	
	// 首页-头条
	public static final String API_HOMEPAGE = "http://content.newsapp.example/api.php?m=headline&a=index&";
	
	// 反馈绑定
	public static final String API_COMMENTS_FEEDBACK = "http://content.newsapp.example/app.php?m=Feedback&a=receive";
	
	// 报料
	public static final String API_FEEDBACK = "http://content.newsapp.example/app.php?m=Baoliao&a=receive";
	
	// 广告绑定
	public static final String API_AD = "http://content.newsapp.example/api.php?m=adv&a=startup&platform=android";
	
	// 推送的消息
	public static final String API_PUSH_MSG = API_HOST + "/api/message/getndmsg";
	
	// 微矩阵时间线
	public static final String API_WEIXINJUZHEN = "http://content.newsapp.example/app.php?m=Weijuzhen&a=timeline";
	
	// 微矩阵
	public static final String API_WEI = "http://content.newsapp.example/app.php?m=Weijuzhen&a=show";
	
	// LBS
	public static final String API_LBS = "http://content.newsapp.example/app.php?m=LBSLine&a=index";
	/**
	 * Sibling of API_LBS; only the value of the a parameter differs.
	 */
	public static final String API_LBS_ALL = "http://content.newsapp.example/app.php?m=LBSLine&a=all";// 一次性加载全部

	// 版权
	public static final String API_COPY_RIGHT = "http://corp.newsapp.example/ndapp/bq/";
	// 评论------------------------------------
	// 推送列表
	public static final String API_PUSH_LIST = API_HOST + "/home/pushlist";

	// 文章评论
	public static final String API_COMMENT_GET = API_HOST + "/comment/get";

	// 文章热门评论
	public static final String API_COMMENT_HOT = API_HOST + "/api/comment/hot";

	// 评论点赞或取消
	public static final String API_COMMENT_PRAISE = API_HOST
			+ "/comment/praise";
	
	// 发表回复
	public static final String API_REPLY = API_HOST + "/comment/reply";
	
	// 新闻
	public static final String API_NEWS = "http://content.newsapp.example/app.php?m=NewsLine&a=index";
	
	// 获取发送短信验证码------------------------------------------------------------------------------------------------
	public static final String API_SMS = "https://app.newsapp.example/api/home/sms";
	
	// 验证短信接口------------------------------------------------------------------------------------------------
	public static final String API_VERIFIESSMS = "https://app.newsapp.example/api/home/verifiessms";
	
	// 用户注册------------------------------------------------------------------------------------------------
	public static final String API_REGISTER = "https://app.newsapp.example/api/user/register";
	/**
	 * Not final, so this key name can be reassigned at runtime, unlike the final SP_KEY_ constants
	 * below.
	 */
	public static String SP_KEY_ACTIVATE_TOKEN = "sp_key_activate_token";
	
	
	// 用户登录------------------------------------------------------------------------------------------------
	public static final String API_LOGIN = "https://app.newsapp.example/api/home/login";
	
	// 版本更新接口------------------------------------------------------------------------------------------------
	public static final String API_VERSION = "https://app.newsapp.example/api/home/version";
	public static final String SP_KEY_ADDR = "sp_key_addr";
	
	
	// 用户头像修改接口------------------------------------------------------------------------------------------------
	public static final String API_RESET_PORTRAIT = "https://app.newsapp.example/user/modify";
	
	// 用户信息获取
	public static final String API_GET_USERINFO = "https://app.newsapp.example/api/user/state";
	
	// 用户密码修改接口----------------------------------------------------------------------------------------------
	public static final String API_RESET_PASSWORD = "https://app.newsapp.example/user/modify";
	
	// 个人收藏-----------------------------分离分割线------------------------------------------------------------------------------------
	
	// 添加到用户内容收藏接口----------------------------------------------------------------------------------------------
	public static final String API_FAV_SET = "http://app.newsapp.example/api/favorites/set";
	
	// 添加到用户内容删除内容接口----------------------------------------------------------------------------------------------
	public static final String API_FAV_DEL = "http://app.newsapp.example/api/favorites/del";
	
	// 获取用户所有内容文章ID----------------------------------------------------------------------------------------------
	public static final String API_FAV_GET = "http://app.newsapp.example/api/favorites/get";
	
	
	public static final int RESULT_ACTIVITY_LOGIN_SUCCESS = 0x01B4;//登录成功的标记
	
	// 推送广播 SP_KEY_PUSH_COUNT ----------------------------------------------------------------------------------------------
	public static final String ACTION_PUSH_COUNT_UPDATE = "action_push_count_update";
	

	// 检测更新间隔
	public static final long CHECK_VERSION_UPDATE_INTERVAL = 48 * 60 * 60 * 1000;

	/**
	 * Like every SP_KEY_ value, lookups use the string, not the field name: renaming the field is
	 * harmless, but changing the string leaves data saved under the old key unread.
	 */
	public static final String SP_KEY_PUSH_ENABLED = "sp_key_push_enabled";
	
	// SharedPreferences
	public static final String SP_KEY_USER_UID     = "sp_key_user_uid";
	public static final String SP_KEY_USER_NAME    = "sp_key_user_name";
	public static final String SP_KEY_USER_MOBILE  = "sp_key_user_mobile";
	public static final String SP_KEY_USER_TOKEN   = "sp_key_user_token";
	public static final String SP_KEY_USER_AVATAR  = "sp_key_user_avatar";
	public static final String SP_KEY_PUSH_COUNT   = "sp_key_push_count";
	/**
	 * The stored key text is sp_key_pmsg_count; the field name does not have to match it.
	 */
	public static final String SP_KEY_MSG_COUNT   = "sp_key_pmsg_count";
	public static final String SP_KEY_AD_ID        = "sp_key_ad_id";
	public static final String SP_KEY_AD_NEXTREQ   = "sp_key_ad_nextreq";
	public static final String SP_KEY_CITY         = "sp_key_city";
	public static final String SP_KEY_LAT          = "sp_key_lat";
	public static final String SP_KEY_LNG          = "sp_key_lng";
	
	// 广播接受者
	public static final String ACTION_BROAD_CAST_COMMENT_COUNT = "action_broad_cast_comment_count";
	/**
	 * Broadcast action strings; senders and receivers must use the same text for an intent to
	 * match.
	 */
	public static final String ACTION_BROAD_CAST_LOGIN_SUCCESS = "action_broad_cast_login_success";
	public static final String ACTION_BROAD_CAST_LOGIN_LOGOUT  = "action_broad_cast_logout";
	
	// Login Utils
	public static String EXTRA_KEY_LOGIN_TYPE            = "extra_key_login_type";
	/**
	 * Non-final like EXTRA_KEY_LOGIN_TYPE, so the key can be changed at runtime; sender and reader
	 * both see the new text as long as they read this field.
	 */
	public static String EXTRA_KEY_LOGIN_WEXIN_CODE      = "extra_key_login_weixin_code";
	public static String EXTRA_KEY_COPYRIGHT             = "extra_key_copyright";

	// 搜索
	public static final String API_SEARCH = "http://content.newsapp.example/app.php?s=/Search/keyword/keyword/";
	// 保存点赞
	public static final String API_UPVOTE_SAVE = "http://content.newsapp.example/app.php?s=/Upvote/saveUpvote";
	
	// 点击的时候获取点赞数目
	public static final String API_UPVOTE_GET = "http://content.newsapp.example/app.php?s=/Upvote/getUpvoteByArticle";
	
	// 获取内容页
	public static final String API_NEW_PAGE = "http://content.newsapp.example/app.php?s=/Content/json/id/";
	/**
	 * Ends with an ampersand, so callers append further query parameters straight after it, the
	 * same pattern as API_HOMEPAGE.
	 */
	public static final String API_PHOTO_PAGE = "http://content.newsapp.example/api.php?m=album&a=detail&";
	/**
	 * Relative form of the cache directory, without the storage root and without a trailing
	 * separator, unlike CACHE_PATH.
	 */
	public static final String IMG_CACHE_DIR="nandu/cache";

	// 发表评论
	public static final String API_POST = API_HOST + "/comment/post";

	// 微信获取code
	public static final String API_WEIXIN_GET_CODE = "https://api.weixin.qq.com/sns/oauth2/";
	/**
	 * Holds the same address as API_GET_USERINFO_WEIXIN below; the two are separate literals, so
	 * changing one leaves the other as it was.
	 */
	public static final String API_WEIXIN_GET_USERINFO = "https://api.weixin.qq.com/sns/userinfo";
	
	// 第三方用户信息
	public static final String API_GET_USERINFO_QQ = "https://graph.qq.com/user/get_user_info";
	/**
	 * Third-party user-info endpoints are full absolute addresses, unlike the API_HOST-based ones,
	 * so changing API_HOST does not move them.
	 */
	public static final String API_GET_USERINFO_WEIBO = "https://api.weibo.com/2/users/show.json";
	public static final String API_GET_USERINFO_WEIXIN  = "https://api.weixin.qq.com/sns/userinfo";

	
	
}
