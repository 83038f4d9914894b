/*
 * Collects a new user's name, sex and birthday after a phone or WeChat sign-up, sends a register
 * request, and on success logs the same account in and stores it locally. The extras read in
 * initView2 set register_type, which then steers every later branch: which widgets are prefilled,
 * which parameter set is built for registration and for the follow-up login, and which screen
 * opens afterwards. Control runs from the next button through mCreate_userinfo_btn_next, register,
 * login, Login and saveUserInfo, each network step started from the previous HTTP callback. sex_no
 * is shared state, set first from the WeChat extras and then by the radio buttons.
 */
package com.wellaren.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wellaren.database.ApplicationInfo;
import com.wellaren.database.UserInfo;
import com.wellaren.eventbusBean.EventBusNotice;
import com.wellaren.utils.AppUtils;
import com.wellaren.utils.StringUtil;
import com.wellaren.utils.ToastUtils;
import com.wellaren.widget.popupwindow.PopupWindow_Birthday;
import com.jalmetec.wellaren.R;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import com.wellaren.utils.Constants;

public class InputUserInfo extends BaseActionBarActivity implements View.OnClickListener{
	
	private LinearLayout mActivity_create_userinfo;
	private EditText mCreate_userInfo_ed_name;
	private RadioButton mCreate_userinfo_rb_man;
	private RadioButton mCreate_userinfo_rb_woman;
	private TextView mCreate_userinfo_tv_birthday;
	private Button mCreate_userinfo_btn_next;
	PopupWindow_Birthday popupWindow;
	/**
	 * Birthday parts read from string resources; they only seed the label and the picker's start
	 * date and are never updated from the picker.
	 */
	String year,month,day;
	/**
	 * register_type chooses the phone or WeChat branch everywhere; user_name is prefilled from
	 * WeChat and overwritten with the edited text on submit.
	 */
	String register_type,user_name,user_birthday;
	/**
	 * Values copied from the launching intent and sent unchanged in the register and login
	 * requests; weChartName and weChartSex only seed the form.
	 */
	String telphone,password,weChartopenid,weChartUnionId,weChartAccessToken,weChartSex,weChartUrl,weChartName;
	/**
	 * 1:表示男  2：表示女
	 */
	int sex_no=1;
	@Override
	int getLayoutId() {
		return R.layout.activity_input_userinfo;
	}

	@Override
	boolean hasEventBus() {
		return true;
	}

	@Override
	void initView() {
		super.initView();
		// bindViews must run before initView2, which reads and writes the bound widgets.
		bindViews();
		initView2();
	}
	
	private void bindViews() {
		mActivity_create_userinfo = (LinearLayout)findViewById(R.id.activity_create_userinfo);
		mCreate_userInfo_ed_name = (EditText)findViewById(R.id.create_userInfo_ed_name);
		mCreate_userinfo_rb_man = (RadioButton)findViewById(R.id.create_userinfo_rb_man);
		mCreate_userinfo_rb_woman = (RadioButton)findViewById(R.id.create_userinfo_rb_woman);
		mCreate_userinfo_tv_birthday = (TextView)findViewById(R.id.create_userinfo_tv_birthday);
		mCreate_userinfo_btn_next = (Button)findViewById(R.id.create_userinfo_btn_next);
		mCreate_userinfo_rb_man.setOnClickListener(this);
		mCreate_userinfo_rb_woman.setOnClickListener(this);
		mCreate_userinfo_tv_birthday.setOnClickListener(this);
		mCreate_userinfo_btn_next.setOnClickListener(this);
	}
	
	public void initView2() {
		if(getIntent()!=null){
    		register_type = getIntent().getStringExtra("register_type");
			if(register_type.equals(getString(R.string.str_wechart_register))){
				weChartAccessToken = getIntent().getStringExtra("weChartAccessToken");
				weChartName=getIntent().getStringExtra("weChartName");
				weChartopenid=getIntent().getStringExtra("weChartopenid");
				weChartUrl = getIntent().getStringExtra("weChartUrl");
				weChartSex = getIntent().getStringExtra("weChartSex");
				weChartUnionId = getIntent().getStringExtra("weChartUnionId");
				// "m".equals tolerates a missing sex extra; anything but "m", null included, is
				// stored as 2.
				if("m".equals(weChartSex)){
					sex_no=1;
				}else{
					sex_no=2;
				}
				user_name=weChartName;
			}
    	}
		year=getString(R.string.init_user_birthday_year);
		month=getString(R.string.init_user_birthday_month);
		day=getString(R.string.init_user_birthday_date);
		setActionBar_Title(R.string.creatUserInof);
		// Phone number and password are read for either flow, so the WeChat register request also
		// carries whatever the intent holds for them.
		telphone=getIntent().getStringExtra("phoneNumber");
		password=getIntent().getStringExtra("pwd");
		// The label shows the default date joined with hyphens, for example year "1990", month
		// "1", day "1" gives "1990-1-1"; this label text is what gets sent as the birthday.
		mCreate_userinfo_tv_birthday.setText(year+"-"+month+"-"+day);
		if(register_type.equals(getString(R.string.str_phone_register))){
			phone_register_init();
		}
		else if(register_type.equals(getString(R.string.str_wechart_register))){
			wechart_register_init();
		}
		// The watcher is attached after wechart_register_init, so the WeChat prefill does not
		// trigger it; that method sets the button style itself.
		mCreate_userInfo_ed_name.addTextChangedListener(new TextWatcher() {
			@SuppressLint("NewApi")
			@TargetApi(16)
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only the look changes: an empty name shows the no-focus style, anything else the
				// selected style, and the click is still handled, with blank names rejected on
				// submit.
				if(s.length()==0){
					mCreate_userinfo_btn_next.setBackground(getResources().getDrawable(R.drawable.widget_nofoucs_shape));
				}
				else{
					mCreate_userinfo_btn_next.setBackground(getResources().getDrawable(R.drawable.widget_select_shape));
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	/**
	 * 手机注册界面的初始化
	 */
	public void phone_register_init() {
		mCreate_userinfo_rb_man.setChecked(true);
	}
	/**
	 * 微信登录的相关信息补充
	 */
	public void wechart_register_init() {
		mCreate_userInfo_ed_name.setText(user_name);
		if(mCreate_userInfo_ed_name.getText().toString().length()!=0){
			mCreate_userinfo_btn_next.setBackgroundResource(R.drawable.widget_select_shape);
			// Moves the cursor to the end of the prefilled name so typing appends to it.
			mCreate_userInfo_ed_name.setSelection(mCreate_userInfo_ed_name.getText().toString().length());
		}
		// Radio state must mirror sex_no here, because afterwards sex_no only changes through the
		// radio button clicks.
		if(sex_no==1){
			mCreate_userinfo_rb_man.setChecked(true);
		}else if(sex_no==2){
			mCreate_userinfo_rb_woman.setChecked(true);
		}
	}
	/**
	 * 弹出日期选择框
	 */
	public void mCreate_userinfo_tv_birthday(){
		generatePopWindow();
	}
	/**
	 * 男
	 */
	public void mCreate_userinfo_rb_man(){
		sex_no=1;
	}
	/**
	 * 女
	 */
	public void mCreate_userinfo_rb_woman(){
		sex_no=2;
	}
	/**
	 * 注册请求
	 * @param url_register
	 * @param params
	 */
	public void register(String url_register,RequestParams params){
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		// Null params, which happen when register_type matched neither flow, send nothing and show
		// no message.
		if(params==null) return ;
		asyncHttpClient.post(url_register, params, new AsyncHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers,	byte[] responseBody, Throwable error) {
				ToastUtils.showMsg(getApplicationContext(), R.string.netWorkError );
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,	byte[] responseBody) {
				String context=new String(responseBody);
				try {
					JSONObject jsonObject=new JSONObject(context);
					// optInt yields 0 when "code" is missing or not a number, which falls into the
					// generic error branch; for example {"code":2} shows the already-registered
					// toast.
					int code = jsonObject.optInt("code");
					if(code==1){
						ToastUtils.showMsg(getApplicationContext(), R.string.register_success);
						// A successful registration goes straight into a login with the same
						// credentials, so the account is stored locally without a second user
						// action.
						login();
					}else if(code==2){
						ToastUtils.showMsg(getApplicationContext(), R.string.phoneisRegister);
					}else if(code==3){
						ToastUtils.showMsg(getApplicationContext(), R.string.string_forgotPwd_phoneNumber_isValied);
					}
					else{
						ToastUtils.showMsg(getApplicationContext(), R.string.error);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * 弹出框
	 */
    public void generatePopWindow() {
    	closeKeyBoard(mCreate_userInfo_ed_name);
        View.OnClickListener itemsOnClick = new View.OnClickListener() {
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.pop_btn_ok:
                    	// Only the OK button is handled; the picker's three values are written
                    	// into the label as year-month-day, and the label is the single place the
                    	// chosen date is kept.
                    	int[] date = popupWindow.getValue();
                        mCreate_userinfo_tv_birthday.setText(date[0] + "-" + date[1] + "-" + date[2]);
                        popupWindow.dismiss();
                        break;
                    default:
                        break;
                }
            }
        };
        // A new popup is built on every tap and kept in the field so the OK and dismiss listeners
        // can reach it.
        popupWindow = new PopupWindow_Birthday(this, itemsOnClick);
        popupWindow.showAtLocation(mActivity_create_userinfo, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // The start date always comes from the resource defaults, not the current label, and the
        // month is passed minus one, so a default month "1" becomes 0; Integer.parseInt throws
        // NumberFormatException if a resource is not numeric.
        popupWindow.setInitDate(new int[]{Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day)});
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // clearBackgroundGray is tied to dismissal, so it runs however the popup closes,
                // including the explicit dismiss after OK.
                popupWindow.clearBackgroundGray(InputUserInfo.this);
            }
        });
    }
    /**
     * 下一步
     */
	public void mCreate_userinfo_btn_next(){
		// Name and birthday are re-read from the widgets at submit time, replacing the
		// WeChat-prefilled user_name.
		user_name=mCreate_userInfo_ed_name.getText().toString();
		user_birthday=mCreate_userinfo_tv_birthday.getText().toString();
		// A blank name stops here with a toast; the button's style alone does not block the click.
		if(StringUtil.isBlank(user_name)){
			ToastUtils.showMsg(getApplicationContext(),R.string.userNameIsBank);
		}else{
			RequestParams params=null;
			if(register_type.equals(getString(R.string.str_phone_register))){
				params = getPhoneRegisterParams(telphone,password,user_name,sex_no,user_birthday);
			}else if(register_type.equals(getString(R.string.str_wechart_register))){
				params = getWeChartRegisterParams(telphone,password,user_name,sex_no,user_birthday,weChartopenid,weChartAccessToken,weChartUnionId,weChartUrl);
			}
			System.out.println("sex:"+sex_no);
			// params stays null if register_type is neither flow, and register then returns
			// without sending anything.
			register(Constants.SERVER + "/user.php",params);
		}
	}
	/**
	 * 手机注册的参数
	 * @param telphone
	 * @param password
	 * @param user_name
	 * @param sex_no
	 * @param user_birthday
	 * @return
	 */
	public RequestParams getPhoneRegisterParams(String telphone,String password,String user_name,int sex_no,String user_birthday){
		RequestParams params=new RequestParams();
		params.add("telphone", telphone);
		params.add("op", "register");
		params.add("password",password);
		params.add("name",user_name);
		// Sex is sent as its decimal string, "1" or "2"; the birthday is the label text exactly as
		// shown.
		params.add("sex",""+sex_no);
		params.add("birthday",user_birthday);
		params.add("system_info","android");
		params.add("system_version",AppUtils.getVerName(this));
		return params;
	}
	/**
	 * 微信注册的参数
	 * @param telphone
	 * @param password
	 * @param user_name
	 * @param sex_no
	 * @param user_birthday
	 * @param weChartopenid           open_id
	 * @param weChartAccessToken      access_token
	 * @param weChartUnionId          union_id
	 * @param img
	 * @return
	 */
	public RequestParams getWeChartRegisterParams(String telphone,String password,String user_name,int sex_no,String user_birthday,String weChartopenid,String weChartAccessToken,String weChartUnionId,String img){
		RequestParams params=new RequestParams();
		params.add("telphone", telphone);
		params.add("op", "register");
		params.add("password",password);
		params.add("name",user_name);
		params.add("sex",""+sex_no);
		params.add("birthday",user_birthday);
		params.add("system_info","android");
		params.add("system_version",AppUtils.getVerName(this));
		// Besides the same fields as phone registration, the WeChat ids and the avatar URL, sent
		// under "img", are added.
		params.add("weixin_open_id",weChartopenid);
		params.add("weixin_access_token",weChartAccessToken);
		params.add("weixin_union_id",weChartUnionId);
		params.add("img",img);
		return params;
	}
	/**
	 * 获取手机登录参数
	 * @return
	 */
	public RequestParams getPhoneLoginParam(){
		RequestParams params = new RequestParams();
		params.add("op", "login");
		params.add("telphone", telphone);
		params.add("password", password);
		params.add("system_info","android");
		params.add("system_version",AppUtils.getVerName(this));
		return params;
	}
	/**
	 * 获取微信登录参数
	 * @return
	 */
	public RequestParams getWeChartLoginParam(){
		RequestParams params = new RequestParams();
		// WeChat login sends only the open and union ids, with no telephone or password.
		params.add("op", "weixin_login");
		params.add("open_id", weChartopenid);
		params.add("union_id", weChartUnionId);
		params.add("system_info","android");
		params.add("system_version",AppUtils.getVerName(this));
		System.out.println("op:weixin_login"+"open_id:"+weChartopenid+"system_info:android"+"system_version:"+AppUtils.getVerName(this));
		return params;
	}
	/**
	 * 登录请求
	 * @param params
	 */
	public void Login(RequestParams params){
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		if(params==null) return ;
		// Posts to the same user.php endpoint as registration; the "op" value tells the two
		// requests apart.
		asyncHttpClient.post(Constants.SERVER + "/user.php", params, new AsyncHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers,	byte[] responseBody, Throwable error) {
				ToastUtils.showMsg(getApplicationContext(), R.string.netWorkError );
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,	byte[] responseBody) {
				String context = new String(responseBody);
				System.out.println(context);
				try {
					JSONObject jsonObject = new JSONObject(context);
					int code=jsonObject.optInt("code");
					String msg=jsonObject.optString("msg");
					if(code==1){
						// On code 1 the "data" object becomes a UserInfo and is saved before
						// leaving; getJSONObject throws if "data" is absent, which lands in the
						// catch with no message.
						UserInfo userInfo = getUserInfoBean(jsonObject.getJSONObject("data").toString());
						saveUserInfo(userInfo);
						ToastUtils.showMsg(getApplicationContext(), R.string.register_success);
						Intent intent = new Intent();
						// Phone sign-ups go on to Upload_HeadPic, any other type straight to
						// MainActivity; finish removes this form from the back stack.
						if(register_type.equals(getString(R.string.str_phone_register))){
							intent.setClass(InputUserInfo.this, Upload_HeadPic.class);
						}else{
							intent.setClass(InputUserInfo.this, MainActivity.class);
						}
						startActivity(intent);
						finish();
					}else{
						// Any other code shows the server's "msg", which optString turns into an
						// empty string when absent.
						ToastUtils.showMsg(getApplicationContext(), msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * 注册成功后按注册方式登录
	 */
	public void login() {
		RequestParams params=null;
		// Same register_type split as on submit; a type matching neither leaves params null, and
		// Login then sends nothing.
		if(register_type.equals(getString(R.string.str_phone_register))){
			params = getPhoneLoginParam();
		}else if(register_type.equals(getString(R.string.str_wechart_register))){
			params = getWeChartLoginParam();
		}
		Login(params);
	}
	public void saveUserInfo(UserInfo userInfo) {
		// The user row is written first, then an ApplicationInfo row marking a logged-in session
		// with that user's id.
		dbHelper.addto_UserInfoTable_forOne(userInfo);
		ApplicationInfo applicationInfo = new ApplicationInfo(null);
		applicationInfo.setUserIsLogin(true);
		applicationInfo.setUserId(userInfo.getUserId());
		dbHelper.addto_ApplicationInfo_forOne(applicationInfo);
	}
	
	public void onEventMainThread(EventBusNotice eventBusNotice) {
		// A LOGIN_SUCCESS event posted from another screen also closes this form.
		if(eventBusNotice.getNoticeCode()==EventBusNotice.LOGIN_SUCCESS){
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		// Each click id is routed to the handler method named after its widget.
		switch (v.getId()) {
		case R.id.create_userinfo_rb_man:
			mCreate_userinfo_rb_man();
			break;
		case R.id.create_userinfo_rb_woman:
			mCreate_userinfo_rb_woman();
			break;
		case R.id.create_userinfo_tv_birthday:
			mCreate_userinfo_tv_birthday();
			break;
		case R.id.create_userinfo_btn_next:
			mCreate_userinfo_btn_next();
			break;
		default:
			break;
		}
	}
	
}
