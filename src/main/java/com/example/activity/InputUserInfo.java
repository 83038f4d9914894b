/*
 * Collects a new user's name, sex and birthday after a phone or wechart sign-up step. It posts a
 * register request and, on success, immediately posts a login request to the same endpoint. The
 * register_type extra from the launching Intent picks the parameter builders and the next screen,
 * so initView must read it before any click handler runs. A successful login's data object becomes
 * a UserInfo, which is stored through DBHelper together with a logged-in ApplicationInfo; then the
 * next screen starts and this one finishes. The activity also listens on the default EventBus,
 * closes itself on a "login_success" notice, and unregisters in onDestroy.
 */
package com.example.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.bean.EventBusNotice;
import com.example.database.ApplicationInfo;
import com.example.database.DBHelper;
import com.example.database.UserInfo;
import com.example.utils.StringUtil;
import com.example.utils.ToastUtils;
import com.example.widget.PopupWindow_Birthday;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.jalmetec.wellaren.R;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.NoTitle;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;
import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_create_userinfo)
@NoTitle
public class InputUserInfo extends BaseActivity{
	/**
	 * year, month and day are string resources. They are shown as the default birthday and parsed
	 * with Integer.parseInt in generatePopWindow, so they must hold plain numbers.
	 */
	@StringRes(R.string.init_user_birthday_year) String year;
	@StringRes(R.string.init_user_birthday_month) String month;
	@StringRes(R.string.init_user_birthday_date) String day;

	
	String telphone ,password,user_birthday,user_name;
	String register_type;
	
	/**
	 * These are filled only when register_type matches the wechart value. For phone registration
	 * they stay null and are never sent.
	 */
	String weChartName,weChartAccessToken,weChartopenid,weChartUrl,weChartSex,weChartUnionId;
	
	
	
	/**
	 * 1 means man and 2 means woman; the value is sent as the "sex" parameter. The default of 1
	 * agrees with phone_register_init, which checks the man button.
	 */
	int sex_no=1;
	@ViewById LinearLayout activity_create_userinfo;
	@ViewById ImageView actionbar_iv_back;
	@ViewById ImageView actionbar_iv_rightBtn;
	
	@ViewById LinearLayout actionbar_ll_back;
	@ViewById TextView actionbar_tv_title;
	
	@ViewById RadioButton create_userinfo_rb_man,create_userinfo_rb_woman;
	@ViewById EditText create_userInfo_ed_name;
	@ViewById TextView create_userinfo_tv_birthday;
	@ViewById Button create_userinfo_btn_next;
	
	private DBHelper dbHelper;
	
	/**
	 * Runs once the views are bound. The EventBus registration and the Intent extras come first,
	 * because the init branch chosen below and every later click depend on register_type.
	 */
	@AfterViews
	public void initView(){
		//注册事件
		EventBus.getDefault().register(this);
		
		dbHelper=DBHelper.getInstance(getApplicationContext());
		
		if (this.getIntent()!=null) {
			register_type=this.getIntent().getStringExtra("register_type");  //获得注册类型
			if (register_type.equals(getString(R.string.str_wechart_register))) {//如果是微信注册，就获取一些信息
				weChartAccessToken=this.getIntent().getStringExtra("weChartAccessToken");
				weChartName=this.getIntent().getStringExtra("weChartName");
				weChartopenid=this.getIntent().getStringExtra("weChartopenid");
				weChartUrl=this.getIntent().getStringExtra("weChartUrl"); //获取头像的网络地址
				weChartSex=this.getIntent().getStringExtra("weChartSex"); //获取性别
				weChartUnionId=this.getIntent().getStringExtra("weChartUnionId"); //获取UnionId
				
				// Any value other than "m" maps to 2. For example, "f" or an empty string both
				// give sex_no 2.
				if (weChartSex.equals("m")) { //将微信登录返回的sex进行转化，转为我们自己的标示
					sex_no=1;
				}else{
					sex_no=2;
				}
				user_name=weChartName;
			}
		}
		
		actionbar_iv_rightBtn.setVisibility(View.GONE);
		actionbar_tv_title.setText(getString(R.string.creatUserInof));
	
		// Read for both registration types. For wechart they are whatever extras the caller
		// supplied, possibly null, and they are still passed to the register parameters.
		telphone=this.getIntent().getStringExtra("phoneNumber");  //获取手机号码
		password=this.getIntent().getStringExtra("pwd"); //获取密码
		
		// Shows the resource default as year-month-day. create_userinfo_btn_next later reads
		// user_birthday back from this text, so the default is sent unless the picker changes it.
		create_userinfo_tv_birthday.setText(new StringBuilder().append(year).append("-").append(month).append("-").append(day));
		if (register_type.equals(getString(R.string.str_phone_register))) { //如果是手机注册，就执行这个方法
			phone_register_init();
		}else if(register_type.equals(getString(R.string.str_wechart_register))){ //如果是微信注册，就执行这个方法
			wechart_register_init();
		}
		
		// The watcher only restyles the next button. create_userinfo_btn_next still checks for a
		// blank name itself.
		create_userInfo_ed_name.addTextChangedListener(new TextWatcher() { //监听用户名edittext
			
			@Override
			@SuppressLint("NewApi")
			@TargetApi(16)
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length()==0) { //当输入的用户名长度为0的时候，输入框为灰色
					create_userinfo_btn_next.setBackground(getResources().getDrawable(R.drawable.widget_nofoucs_shape));
				}else{
					create_userinfo_btn_next.setBackground(getResources().getDrawable(R.drawable.widget_select_shape));
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	
	

	PopupWindow_Birthday popupWindow;
	
	public void phone_register_init(){
		create_userinfo_rb_man.setChecked(true);
	}
	
	public void wechart_register_init(){
		create_userInfo_ed_name.setText(user_name);
		
		// wechart_register_init runs before the TextWatcher is added, so this setText does not
		// fire the watcher. The button style must therefore be set here, and the cursor is moved
		// to the end of the prefilled name.
		if(create_userInfo_ed_name.getText().toString().length()!=0){ 
			create_userinfo_btn_next.setBackground(getResources().getDrawable(R.drawable.widget_select_shape));
			create_userInfo_ed_name.setSelection(create_userInfo_ed_name.getText().toString().length());  //设置光标到最后
		}
		
		if (sex_no==1) {
			create_userinfo_rb_man.setChecked(true);
		}else if (sex_no==2) {
			create_userinfo_rb_woman.setChecked(true);
		}
	}

	@Click
	public void create_userinfo_tv_birthday(){
		generatePopWindow();//日期选择
	}
	
	/**
	 * 生成popwindow
	 */
	public void generatePopWindow(){
		// Only pop_btn_ok is handled; clicks on any other id in the popup do nothing here.
		View.OnClickListener itemsOnClick=new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.pop_btn_ok:
					// The three elements are written in index order 0-1-2, joined by dashes. The
					// result replaces the birthday text that is later submitted.
					int date[]=popupWindow.getValue();  //从popwindow获得的自定义控件时间
					
					create_userinfo_tv_birthday.setText(new StringBuilder()
					.append(date[0]).append("-").append(date[1]).append("-").append(date[2]));  //设置生日
					popupWindow.dismiss();
					
					break;

				default:
					break;
				}
				
			}
		};
		
		
		// A new popup is built on every tap, and the field is overwritten so that both listeners
		// act on the latest instance.
		popupWindow = new PopupWindow_Birthday(this, itemsOnClick);
		popupWindow.showAtLocation(activity_create_userinfo,Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);  //第一个参数是父布局
		// Only the month is reduced by one before it is passed as the initial date. For example, a
		// month resource of "6" reaches the picker as 5.
		popupWindow.setInitDate(new int[]{Integer.parseInt(year),Integer.parseInt(month)-1,Integer.parseInt(day)});
		// Every dismissal, whether through OK or not, calls clearBackgroundGray with this
		// activity.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				popupWindow.clearBackgroundGray(InputUserInfo.this);
				
			}
		});
	}
	
	/**
	 * 性别选择
	 */
	@Click
	public void create_userinfo_rb_man(){
		sex_no=1;
	}
	
	@Click
	public void create_userinfo_rb_woman(){
		sex_no=2;
	}
	
	/**
	 * 回退到上一级页面
	 */
	@Click
	public void actionbar_ll_back(){
		InputUserInfo.this.finish();
	}
	
	
	/**
	 * With null params no request is made and no toast is shown. In the response, code 1 triggers
	 * login(), codes 2 and 3 show phone-number messages, and anything else shows the generic
	 * error. A JSON parse failure is only printed.
	 */
	public void register(String url_register,final RequestParams params){
		AsyncHttpClient asyncHttpClient =new AsyncHttpClient();
		if (params!=null) {
			asyncHttpClient.post(url_register, params,new AsyncHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					ToastUtils.showMsg(getApplicationContext(), R.string.netWorkError);
					
				}
					
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					
					// Uses the platform default charset to decode the body.
					String context=new String(responseBody);
					
					try {
						JSONObject jsonObject=new JSONObject(context);
						// optInt yields 0 when "code" is absent, which falls into the generic
						// error branch.
						int code=jsonObject.optInt("code");
						if (code==1) { //注册成功
							ToastUtils.showMsg(getApplicationContext(), R.string.register_success);
							login();
							
						}else if (code==2) {//号码已经注册
							ToastUtils.showMsg(getApplicationContext(), R.string.phoneisRegister);
							
						}else if (code==3) { //号码不规范
							ToastUtils.showMsg(getApplicationContext(), "电话号码不规范");
							
						}else{
							ToastUtils.showMsg(getApplicationContext(), R.string.error);
							
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
	
	
	/**
	 * 提交并进入下一级页面
	 */
	@Click
	public void create_userinfo_btn_next(){
		// Name and birthday are taken from the views at click time. A blank name stops here with a
		// toast. If register_type matches neither type, params stays null and register sends
		// nothing.
		user_name=create_userInfo_ed_name.getText().toString();
		user_birthday=create_userinfo_tv_birthday.getText().toString();
		if (StringUtil.isBlank(user_name)) {
			ToastUtils.showMsg(getApplicationContext(), R.string.userNameIsBank);
			
		}else{
			RequestParams params = null;
			if (register_type.equals(getString(R.string.str_phone_register))) {
				params=getPhoneRegisterParams(telphone,password,user_name,sex_no,user_birthday); //获得手机注册的参数
				
			}else if (register_type.equals(getString(R.string.str_wechart_register))) {
				params=getWeChartRegisterParams(telphone,password,user_name,sex_no,user_birthday
						,weChartopenid,weChartAccessToken,weChartUnionId,weChartUrl);
			}
			
			System.out.println("sex:"+sex_no);
			
			register("https://api.service.example/user.php", params);
		}
	}
	
	
	/**
	 * 手机号码注册获得参数对
	 */
	public RequestParams getPhoneRegisterParams(String telphone,String password,
			String name,int sex,String birthday){
		// Builds the phone sign-up form: op=register, the user fields with sex converted to a
		// string, and fixed system_info and system_version values.
		RequestParams params=new RequestParams();
		params.add("telphone", telphone);
		params.add("op", "register");
		params.add("password", password);
		params.add("name", name);
		params.add("sex", sex+"");
		params.add("birthday", birthday);
		params.add("system_info", "android");
		params.add("system_version", "1.0");
		return params;
	}
	
	
	/**
	 * 微信注册的参数拼接
	 */
	public RequestParams getWeChartRegisterParams(String telphone,String password,
			String name,int sex,String birthday,String weChartopenid,String weChartAccessToken,String weChartUnionId,String img){
		// Contains the same base fields as the phone form plus the wechart ids and token. img
		// carries the avatar address, which is weChartUrl in the caller.
		RequestParams params=new RequestParams();
		params.add("telphone", telphone);
		params.add("op", "register");
		params.add("password", password);
		params.add("name", name);
		params.add("sex", sex+"");
		params.add("birthday", birthday);
		params.add("system_info", "android");
		params.add("system_version", "1.0");
		params.add("weixin_open_id", weChartopenid);
		params.add("weixin_access_token", weChartAccessToken);
		params.add("weixin_union_id", weChartUnionId);
		params.add("img", img); //头像
		return params;
	}
	
	
	
	/**
	 * 手机号码登录
	 */
	public RequestParams getPhoneLoginParam(){
		// Uses the stored telphone and password fields rather than arguments; op=login selects the
		// login operation on the same endpoint.
		RequestParams params=new RequestParams();
		params.add("op", "login");
		params.add("telphone", telphone);
		params.add("password", password);
		params.add("system_info", "android");
		params.add("system_version", "1.0");
		return params;
	}
	
	/**
	 * Sends only the wechart open id and union id with op=weixin_login, with no phone or password.
	 */
	public RequestParams getWeChartLoginParam(){
		RequestParams params=new RequestParams();
		params.add("op", "weixin_login");
		params.add("open_id", weChartopenid);
		params.add("union_id", weChartUnionId);
		params.add("system_info", "android");
		params.add("system_version", "1.0");
	
		System.out.println("op:weixin_login"+
				"open_id:"+weChartopenid+
				"system_info:"+"android"+
				"system_version:"+"1.0");
		return params;
	}
	
	
	
	
	/**
	 * Distinct from login(), which only chooses the parameters. On code 1 the "data" object
	 * becomes a UserInfo through BaseActivity's getUserInfoBean and is saved. Phone sign-up then
	 * goes to Upload_HeadPic_ and every other type goes to MainActivity_. A missing "data" object
	 * throws a JSONException that is caught, so no navigation happens.
	 */
	public void Login(RequestParams params){
		AsyncHttpClient asyncHttpClient =new AsyncHttpClient();
		if (params!=null) {
			asyncHttpClient.post("https://api.service.example/user.php", params,new AsyncHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					ToastUtils.showMsg(getApplicationContext(), R.string.netWorkError);
					
				}
					
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					String context=new String(responseBody);
					System.out.println(context);
					
					try {
						JSONObject jsonObject=new JSONObject(context);
						int code=jsonObject.optInt("code");
						// optString gives an empty string when "msg" is absent, and that string is
						// what the failure toast shows.
						String msg=jsonObject.optString("msg");
						if (code==1) {//登录成功
							UserInfo userInfo=getUserInfoBean(jsonObject.getJSONObject("data").toString());  //调用BaseActivity实现的方法，获得UserInfo对象
							saveUserInfo(userInfo); //存入数据库
							ToastUtils.showMsg(getApplicationContext(), R.string.register_success);
							
							Intent intent=new Intent();
							if (register_type.equals(getString(R.string.str_phone_register))) { //如果是手机注册，就直接进入设置头像界面
								intent.setClass(InputUserInfo.this, Upload_HeadPic_.class);
							}else{                //微信注册直接进入主页面。
								intent.setClass(InputUserInfo.this, MainActivity_.class);
							}
							startActivity(intent);
							InputUserInfo.this.finish();
							
						}else{ //登录失败
							ToastUtils.showMsg(getApplicationContext(), msg);
							
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
	
	
	
	/**
	 * 登录,最后从这个地方跳转到下一个页面
	 * 
	 */
	public void login(){
		// params stays null for an unknown register_type, in which case Login makes no request.
		RequestParams params =null;
		if (register_type.equals(getString(R.string.str_phone_register))) {
			params=getPhoneLoginParam();//获得手机号码登录的参数，
		}else if (register_type.equals(getString(R.string.str_wechart_register))) {
			params=getWeChartLoginParam(); //获得微信登陆的参数
		}
		Login(params);
	}
	
	/**
	 * 存储用户信息
	 */
	public void saveUserInfo(UserInfo userInfo){
		// The user row is written first. Then an ApplicationInfo marked as logged in, carrying
		// that user's id, is stored.
		dbHelper.addto_UserInfoTable_forOne(userInfo);
		ApplicationInfo applicationInfo =new ApplicationInfo(null);
		applicationInfo.setUserIsLogin(true);
		applicationInfo.setUserId(userInfo.getUserId());  //设置用户id
		dbHelper.addto_ApplicationInfo_forOne(applicationInfo);
	}
	

	
	/**
	 * onEvent，收到登录成功的通知时关闭自身
	 */
	public void onEventMainThread(EventBusNotice eventBusNoticeBean){
		// EventBus calls this method on the main thread for each posted EventBusNotice. Notice
		// types other than "login_success" are ignored.
		String noticeType=eventBusNoticeBean.getNoticeType();
		if (noticeType.equals("login_success")) {
			this.finish();
		}
		
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//取消注册事件
		EventBus.getDefault().unregister(this);
	}
}
