/*
 * Lets the user pick a region filter (unrestricted or same city) and one of four sex filters,
 * restores the last saved choice from the local database, and sends the choice to the server's
 * message endpoint when the action-bar confirm text is tapped. initView binds the views first.
 * initView2 then sets the action bar and fills the parallel imageViews/relativeLayouts lists,
 * whose index equals the sex_type value. Only after that does initData restore state, because
 * setSelectSexType looks up marks in imageViews. On a reply with code 1 the parsed friend list is
 * posted over EventBus and the choices are written back to the database.
 */
package com.wellaren.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wellaren.bean.MiFriendListInfo;
import com.wellaren.database.ChooseFriendInfoDB;
import com.wellaren.eventbusBean.EventBus_MiFriendInfoListBean;
import com.jalmetec.wellaren.R;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.wellaren.utils.Constants;

/**
 * 社交找人-者选择头部的选择界面
 */
public class ChooseActivity4Friend extends BaseActionBarActivity {

	/**地区选择：不限、同城，**/
	private RelativeLayout mChoose_rl_region_unlimited;
	/**
	 * Region check mark: visible means region_type 0 (unrestricted), invisible means 1 (same
	 * city), as set in initData.
	 */
	private ImageView mChoose_iv_region_unlimited;

	/**性别选择：不限、男、女、匿名**/
	private RelativeLayout mChoose_rl_unlimited;
	private ImageView mChoose_iv_unlimited;

	private RelativeLayout mChoose_rl_man;
	private ImageView mChoose_iv_man;

	private RelativeLayout mChoose_rl_women;
	private ImageView mChoose_iv_women;

	private RelativeLayout mChoose_rl_anonymous;
	private ImageView mChoose_iv_anonymous;

	/**地区类型：0:不限 1:同城**/
	private int region_type = 0;
	/**性别类型：
	0:不限
	1:男
	2:女
	3:匿名
	**/
	private int sex_type = 0;//不限

	/**
	 * Filled by initList in a fixed order, so index 0..3 is exactly the sex_type value that the
	 * mark stands for.
	 */
	private List<ImageView> imageViews = new LinkedList<ImageView>();//图标
	/**
	 * Parallel to imageViews: the row at index i gets a listener that selects sex_type i.
	 */
	private List<RelativeLayout> relativeLayouts = new LinkedList<RelativeLayout>();//图标外层装置

	@Override
	int getLayoutId() {
		return R.layout.activity_choose_friend;
	}

	@Override
	boolean hasEventBus() {
		// No event subscription is needed here; this screen only posts events and defines no
		// handler for them.
		return false;
	}

	@Override
	void initView() {
		super.initView();

		bindViews();
		// Must follow bindViews, because initList stores the bound view references and these would
		// be null before binding.
		initView2();
	}

	private void bindViews() {
		//地区
		mChoose_rl_region_unlimited = (RelativeLayout) findViewById(R.id.choose_rl_region_unlimited);
		mChoose_iv_region_unlimited = (ImageView) findViewById(R.id.choose_iv_region_unlimited);

		//性别
		mChoose_rl_unlimited = (RelativeLayout) findViewById(R.id.choose_rl_unlimited);
		mChoose_iv_unlimited = (ImageView) findViewById(R.id.choose_iv_unlimited);

		mChoose_rl_man = (RelativeLayout) findViewById(R.id.choose_rl_man);
		mChoose_iv_man = (ImageView) findViewById(R.id.choose_iv_man);

		mChoose_rl_women = (RelativeLayout) findViewById(R.id.choose_rl_women);
		mChoose_iv_women = (ImageView) findViewById(R.id.choose_iv_women);

		mChoose_rl_anonymous = (RelativeLayout) findViewById(R.id.choose_rl_anonymous);
		mChoose_iv_anonymous = (ImageView) findViewById(R.id.choose_iv_anonymous);


		//地区设置
		mChoose_rl_region_unlimited.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mChoose_rl_region_unlimited();
			}
		});

	}

	//消除选中标识
	private void clearSelectStatus() {

		// Hides only the four sex marks; the region mark is handled separately.
		for (int ii = 0; ii < imageViews.size(); ii++) {
			imageViews.get(ii).setVisibility(View.INVISIBLE);
		}
	}

	//设置选中标识
	private void setSelectSexType(int sex_type) {

		// An out-of-range value such as 4 or -1 from a stored record leaves every mark hidden and
		// keeps the previous sex_type.
		if (sex_type < imageViews.size() && sex_type >= 0) {
			imageViews.get(sex_type).setVisibility(View.VISIBLE);
			this.sex_type = sex_type;
		}
	}

	public void initView2() {
		initActionBar();
		// initList must run before initData, otherwise setSelectSexType sees an empty list and no
		// mark is shown.
		initList();
		initData();
	}

	@Override
	protected void onActionbar_RightText_Click(View view) {
		super.onActionbar_RightText_Click(view);
		// Sends the current region_type and sex_type as they are, with no local check.
		loadData();
	}
	/**
	 * 设置地区：不限、同城 选择类型
	 */
	public void mChoose_rl_region_unlimited(){

		//reverse
		if (region_type == 0) {
			region_type = 1;
		} else {
			region_type = 0;
		}

		// The mark is toggled on its own, not derived from region_type; the two agree only because
		// initData sets the mark from region_type. For example, 0 with the mark visible becomes 1
		// with the mark hidden.
		if (mChoose_iv_region_unlimited.getVisibility() == View.INVISIBLE) {
			mChoose_iv_region_unlimited.setVisibility(View.VISIBLE);
		} else {
			mChoose_iv_region_unlimited.setVisibility(View.INVISIBLE);
		}

	}


	private void initData() {

		clearSelectStatus();

		//从数据库读最新的找人信息
		ChooseFriendInfoDB chooseFriendInfoDB = dbHelper.read_chooseFriendInfo();
		// Only a record flagged as already searched is reused; otherwise both filters keep their
		// default of 0 (unrestricted).
		if (chooseFriendInfoDB != null && chooseFriendInfoDB.getHas_search() == true) {

			region_type = chooseFriendInfoDB.getRegion_select();
			sex_type = chooseFriendInfoDB.getSex_type();

		}

		//设置地区
		if(region_type == 0){//【不限】
			mChoose_iv_region_unlimited.setVisibility(View.VISIBLE);
		}else {
			mChoose_iv_region_unlimited.setVisibility(View.INVISIBLE);
		}

		//设置性别
		setSelectSexType(sex_type);

	}

	private void initActionBar() {
		setActionBar_Title(R.string.string_search_mifriend_actionbarTitle);//title
		setActionBar_RightText(R.string.string_search_mifriend_confirm);//text
	}

	private void initList() {
		imageViews.add(mChoose_iv_unlimited);
		imageViews.add(mChoose_iv_man);
		imageViews.add(mChoose_iv_women);
		imageViews.add(mChoose_iv_anonymous);

		relativeLayouts.add(mChoose_rl_unlimited);
		relativeLayouts.add(mChoose_rl_man);
		relativeLayouts.add(mChoose_rl_women);
		relativeLayouts.add(mChoose_rl_anonymous);

		for (int ii = 0; ii < imageViews.size(); ii++) {
			// The loop is bounded by imageViews, which relies on both lists holding the same four
			// entries.
			relativeLayouts.get(ii).setOnClickListener(new RelativeLayoutOnClickListener(ii));
		}

	}


	class RelativeLayoutOnClickListener implements View.OnClickListener {
		/**
		 * Equals the sex_type this row selects, for example 2 for the women row.
		 */
		int index = 0;

		public RelativeLayoutOnClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			// Clearing first guarantees that exactly one sex mark is visible after a tap.
			clearSelectStatus();

			//设置图标
			setSelectSexType(index);
		}
	}


	private void loadData() {
		// 创建一个httpClient
		AsyncHttpClient client = new AsyncHttpClient();
		//上传提交数据
		client.post(Constants.SERVER + "/message.php", getRequestParams(), new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			// 得到解析之后的内容
			hideProgressDialog();
			// The body is decoded with the platform default charset.
			String s = new String(responseBody);
			JSONObject jsonobj;
			try {
				jsonobj = new JSONObject(s);

				//code
				int code = jsonobj.optInt("code");
				// For any other code nothing is posted or saved, but the screen still finishes
				// below; it also finishes after a JSONException.
				if(code == 1){
					JSONArray jsonArray = jsonobj.optJSONArray("data");

					//将【MiFriendInfo】列表传入
					EventBus.getDefault().post(
							new EventBus_MiFriendInfoListBean(
									json2Bean(jsonArray)));

					//保留当前的数据 --> 数据库中
					saveChooseFriendInfo2DB(region_type,sex_type);

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			//返回页
			finish();
		}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// On a failed request the dialog is hidden, the screen stays open and nothing is
				// saved.
				hideProgressDialog();
			}

			@Override
			public void onStart() {
				super.onStart();
				// The dialog opened here is closed in both onSuccess and onFailure.
				showProgressDialog(R.string.string_select);
			}
		});
	}

	//保存当前选择的【地区】和【性别】
	private void saveChooseFriendInfo2DB(int region_select,int sex_type ) {

		//先读 从数据库
		ChooseFriendInfoDB chooseFriendInfoDB = dbHelper.read_chooseFriendInfo();
		// With no stored record yet, a fresh one is created, so the first successful search
		// creates the row.
		if(chooseFriendInfoDB == null)chooseFriendInfoDB = new ChooseFriendInfoDB();

		chooseFriendInfoDB.setRegion_select(region_select);
		chooseFriendInfoDB.setSex_type(sex_type);
		// This flag is what makes initData restore these values next time.
		chooseFriendInfoDB.setHas_search(true);//已经搜索过

		//存入数据库
		dbHelper.addto_ChooseFriendInfoTable_forOne(chooseFriendInfoDB);

	}

	//RequestParams
	private RequestParams getRequestParams() {

		// 参数
		RequestParams params = new RequestParams();
		params.add("op", "index");
		// The user id and token come from dbHelper; sex and type are sent as decimal strings, for
		// example sex_type 2 gives "2".
		params.add("id", dbHelper .getUID());//id
		params.add("token",dbHelper .getAccessToken());//token
		params.add("sex",  sex_type + "");//sex_type
		params.add("type", region_type + "");//region_type

		return params;
	}


	/**
	 * json-->Bean
	 * @param jsonArray_data
	 * @return
     */
	private List<MiFriendListInfo> json2Bean(JSONArray jsonArray_data) {
		// 创建Gson对象
		Gson gson = new Gson();
		// 指定要解析的数据类型
		Type listType = new TypeToken<LinkedList<MiFriendListInfo>>() {}.getType();
		// 解析JSON
		List<MiFriendListInfo> miFriendListInfos = gson.fromJson(jsonArray_data.toString(), listType);

		// The data array is turned back into a JSON string and read by Gson as a LinkedList of
		// MiFriendListInfo.
		return miFriendListInfos;
	}

}
