/*
 * Builds a user profile screen whose subject is chosen by the subclass through getUID,
 * showRightButton and isMyself. onCreateView binds the views, sizes the listing grid from the
 * screen width, then posts the logged-in user's id and token with the target id to the user
 * endpoint. A reply with code 1 has its "data" object parsed by Gson into PersonInfoBean, and
 * updateView fills the header, the follower count and a two-column grid of listings, or a
 * placeholder when there are none. On one's own profile, onResume also fills the header from the
 * local user cache.
 */
package com.example.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.example.activity.HomeInfoContext_;
import com.example.activity.SettingActivity_;
import com.example.bean.PersonInfoBean;
import com.example.bean.PersonInfo_homeinfo_bean;
import com.example.database.DBHelper;
import com.example.database.UserInfo;
import com.example.utils.DensityUtil;
import com.example.utils.ToastUtils;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.image.SmartImageView;
import com.jalmetec.wellaren.R;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class Fragment_BaseUserInfo extends BaseFragment implements
		OnClickListener {

	/**
	 * Built once in initViewLayoutParams; getRelativeLayout reuses these same objects for every
	 * grid cell, so they must exist before any cell is created.
	 */
	TableLayout.LayoutParams tb_layoutParams;
	TableRow.LayoutParams rl_layoutParams;
	RelativeLayout.LayoutParams iv_layoutParams;
	RelativeLayout.LayoutParams ll_layoutParams;

	private SmartImageView iv_userpic;
	private TextView tv_sign;
	private TextView tv_follow;
	private TableLayout tablelayout_info;
	private LinearLayout ll_noInfo;
	private TextView tv_actionbar_title;
	private ImageView iv_actionbar_right;
	LinearLayout action_ll_rightbtn;
	LinearLayout actionbar_ll_back;
	private TextView tv_changeSv;
	ImageView iv_fragment_iv_headpic;
	ScrollView scrollView;
	/**
	 * Source of the logged-in user's id, access token and cached profile record.
	 */
	protected DBHelper dbHelper;

	/**
	 * Id of the profile being shown; sent as target_id and, for other users' profiles, passed on
	 * when a listing is opened.
	 */
	public abstract String getUID();
	public abstract boolean showRightButton();
	public abstract boolean isMyself();

	/**
	 * Last successfully parsed server reply; stays null until a response with code 1 arrives.
	 */
	PersonInfoBean personInfoBean;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my, null);
		dbHelper = DBHelper.getInstance(getActivity());
		initView(view);
		// Runs before loadData so the cell sizes are ready by the time the asynchronous reply
		// builds the grid.
		initViewLayoutParams();
		loadData();
		return view;
	}

	private void initView(View view) {
		iv_actionbar_right = (ImageView) view
				.findViewById(R.id.actionbar_iv_rightBtn);
		action_ll_rightbtn = (LinearLayout) view.findViewById(R.id.action_ll_rightbtn);
		actionbar_ll_back = (LinearLayout) view
				.findViewById(R.id.actionbar_ll_back);
		actionbar_ll_back.setOnClickListener(this);
		// The back button only appears when viewing someone else's profile.
		if (isMyself()) {
			actionbar_ll_back.setVisibility(View.GONE);
		} else {
			actionbar_ll_back.setVisibility(View.VISIBLE);
		}
		tv_actionbar_title = (TextView) view.findViewById(R.id.actionbar_tv_title);
		tv_changeSv = (TextView) view.findViewById(R.id.fragment_my_changeSv);
		iv_userpic = (SmartImageView) view
				.findViewById(R.id.fragment_my_iv_headpic);
		tv_follow = (TextView) view.findViewById(R.id.fragment_my_tv_follow);
		tv_sign = (TextView) view.findViewById(R.id.fragment_my_tv_sign);

		ll_noInfo = (LinearLayout) view.findViewById(R.id.fragment_my_ll_noInfo);
		tablelayout_info = (TableLayout) view
				.findViewById(R.id.fragment_my_tableLayout_homeinfo);

		action_ll_rightbtn.setOnClickListener(this);
		iv_actionbar_right.setImageDrawable(getResources().getDrawable(
				R.drawable.shezhi_2x));
		if (!showRightButton()) {
			action_ll_rightbtn.setVisibility(View.GONE);
		}

		iv_fragment_iv_headpic = (ImageView) view
				.findViewById(R.id.fragment_iv_headpic);
		scrollView = (ScrollView) view.findViewById(R.id.fragment_my_scrollview);

		// Deferred until after layout, when getWidth returns the measured width instead of 0; the
		// placeholder's height is then set equal to its width, making it square.
		ll_noInfo.post(new Runnable() {

			@Override
			public void run() {
				LayoutParams laParams = ll_noInfo.getLayoutParams();
				laParams.height = ll_noInfo.getWidth();
				ll_noInfo.setLayoutParams(laParams);
			}
		});

	}

	@Override
	public void onClick(View v) {
		// Back closes the host activity; the right button opens the settings screen.
		switch (v.getId()) {
		case R.id.actionbar_ll_back:
			getActivity().finish();
			break;
		case R.id.action_ll_rightbtn:
			Intent intent = new Intent(getActivity(), SettingActivity_.class);
			startActivity(intent);
		default:
			break;
		}
	}

	/**
	 * Sends the request asynchronously; the result arrives later in onSuccess or onFailure, and
	 * nothing is cached here if the request fails.
	 */
	public void loadData() {
		RequestParams params = new RequestParams();
		params.add("op", "index");
		params.add("id", dbHelper.getUID());
		params.add("token", dbHelper.getAccessToken());
		params.add("target_id",  getUID());
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.post(getActivity(), "https://api.rental.example/user.php", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// The reply can arrive after the fragment is detached, when getActivity
						// and getString are no longer usable, so it is dropped.
						if (!isAdded())
							return;
						String content = new String(responseBody);
						System.out.println("fragment_my:" + content);
						try {
							JSONObject jsonObject = new JSONObject(content);
							// Only code 1 counts as success; any other code, or a missing one,
							// which optInt reads as 0, leaves the screen unchanged.
							if (jsonObject.optInt("code") == 1) {
								personInfoBean = getPersonInfoBean(jsonObject
										.optJSONObject("data").toString());
								updateView(personInfoBean);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						if (!isAdded())
							return;
						ToastUtils.showMsg(getActivity(),
								getString(R.string.netWorkError));
					}
				});
	}

	private PersonInfoBean getPersonInfoBean(String json) {
		return new Gson().fromJson(json, PersonInfoBean.class);
	}

	private void updateView(PersonInfoBean personInfoBean) {
		iv_userpic.setImageUrl(personInfoBean.user.img);
		iv_userpic.setRoundRect(true);
		// follow_count arrives as a string; Integer.parseInt throws NumberFormatException if it is
		// null or not a plain integer.
		tv_follow.setText(setFollowNum(Integer
				.parseInt(personInfoBean.follow_count)));
		tv_sign.setText(personInfoBean.user.sign);
		tv_actionbar_title.setText(personInfoBean.user.name);
		System.out.println("personInfoBean.fang.size()"
				+ personInfoBean.fang.size());
		// With no listings the placeholder is shown and tv_changeSv hidden; otherwise tv_changeSv
		// is fixed at 100 dp after layout and the grid is filled.
		if (personInfoBean.fang.isEmpty()) {
			ll_noInfo.setVisibility(View.VISIBLE);
			tv_changeSv.setVisibility(View.GONE);
		} else {
			tv_changeSv.post(new Runnable() {

				@Override
				public void run() {
					LayoutParams laParams = tv_changeSv.getLayoutParams();
					laParams.height = DensityUtil.dip2px(getActivity(), 100.0F);
					tv_changeSv.setLayoutParams(laParams);
				}
			});
			setTableLayout(personInfoBean.fang);
			ll_noInfo.setVisibility(View.GONE);
			tv_changeSv.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Inserts the count into the str_follow_num format string resource.
	 */
	private String setFollowNum(int follow_count) {
		String format = getResources().getString(R.string.str_follow_num);
		String result = String.format(format, follow_count);
		return result;
	}

	private void setTableLayout(List<PersonInfo_homeinfo_bean> fang) {

		// Places two listings per row, with a final single-cell row for an odd count; for 5
		// listings, i = 0, 2, 4 gives rows of 2, 2 and 1. Rows are added to whatever the table
		// already holds; clearTablelayout empties it.
		for (int i = 0; i < fang.size(); i += 2) {
			TableRow row = new TableRow(getActivity());
			if (fang.size() - i >= 2) {
				row.addView(getRelativeLayout(i, fang.get(i)));
				row.addView(getRelativeLayout(i, fang.get(i + 1)));
			} else if (fang.size() - i == 1) {
				row.addView(getRelativeLayout(i, fang.get(i)));
			}
			tablelayout_info.addView(row);
		}
		tablelayout_info.setVisibility(View.VISIBLE);
	}

	/**
	 * Stacks a full-cell image under an info strip pinned to the bottom. Only listings whose state
	 * is "1" get a click listener; any other state leaves the cell inert and darkens the image
	 * with a gray multiply filter.
	 */
	private RelativeLayout getRelativeLayout(int No,
			PersonInfo_homeinfo_bean homeinfo_bean) {
		RelativeLayout rl = new RelativeLayout(getActivity());
		SmartImageView iv = new SmartImageView(getActivity());
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		iv.setRoundRect(true);
		iv.setLayoutParams(iv_layoutParams);
		iv.setImageUrl(homeinfo_bean.img);

		RelativeLayout ll = (RelativeLayout) getLinearLayout(homeinfo_bean);
		ll.setLayoutParams(ll_layoutParams);
		if (homeinfo_bean.state.equals("1")) {
			Log.i("fragment_my", "homeinfo_bean.state.equals 1");
			// The user id handed to the detail screen is the logged-in user's on one's own
			// profile, otherwise the profile owner's.
			rl.setOnClickListener(new my_rl_onclicklistener(homeinfo_bean.id,
					homeinfo_bean.type, isMyself()?dbHelper.getUID():getUID()));
		} else {
			iv.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
		}

		if (No % 2 == 0) {
			rl_layoutParams.setMargins(20, 20, 0, 20);
		} else {
			rl_layoutParams.setMargins(20, 20, 20, 20);
		}

		rl.addView(iv);
		rl.addView(ll);
		rl.setLayoutParams(rl_layoutParams);

		return rl;
	}

	/**
	 * Inflates one info strip with the title, price and like count; state "1" selects a yellow
	 * heart and yellow text, any other state a pale heart and white text.
	 */
	private View getLinearLayout(PersonInfo_homeinfo_bean homeinfo_bean) {
		View ll = LayoutInflater.from(getActivity()).inflate(
				R.layout.release_home_info_relayout_item, null);
		ImageView iv_like = (ImageView) ll
				.findViewById(R.id.release_home_info_relayout_item_iv_like);
		TextView tv_placeName = (TextView) ll
				.findViewById(R.id.release_home_info_relayout_item_tv_place_name);
		TextView tv_likeNum = (TextView) ll
				.findViewById(R.id.release_home_info_relayout_item_tv_like_num);
		TextView tv_price = (TextView) ll
				.findViewById(R.id.release_home_info_relayout_item_tv_price);
		tv_placeName.setText(homeinfo_bean.title);

		if (homeinfo_bean.state.equals("1")) {
			iv_like.setImageDrawable(getResources().getDrawable(
					R.drawable.huangxin_2x));
			tv_price.setTextColor(getResources().getColor(R.color.yellow));
			tv_likeNum.setTextColor(getResources().getColor(R.color.yellow));
		} else {
			iv_like.setImageDrawable(getResources().getDrawable(
					R.drawable.qianhuixin_2x));
			tv_price.setTextColor(Color.WHITE);
			tv_likeNum.setTextColor(Color.WHITE);
		}
		tv_price.setText(getPrice(homeinfo_bean.sale));
		tv_likeNum.setText(homeinfo_bean.like_total);

		return ll;
	}

	/**
	 * Inserts the sale value into the str_home_item_price format string resource.
	 */
	private String getPrice(String price) {
		String format = getResources().getString(R.string.str_home_item_price);
		String str_price = String.format(format, price);
		return str_price;
	}

	/**
	 * Captures the listing id, rent type and user id when the cell is built, and on click passes
	 * them as the "homeId", "rentType" and "userId" extras to the listing detail screen.
	 */
	class my_rl_onclicklistener implements OnClickListener {
		String homeId;
		String rentType;
		String userId;

		public my_rl_onclicklistener(String homeId, String rentType,
				String userId) {
			this.homeId = homeId;
			this.rentType = rentType;
			this.userId = userId;
			System.out.println("rl click");
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), HomeInfoContext_.class);
			intent.putExtra("homeId", homeId);
			intent.putExtra("rentType", rentType);
			intent.putExtra("userId", userId);

			getActivity().startActivity(intent);
		}

	}

	/**
	 * Width in pixels of the default display, read from its current metrics.
	 */
	public int getPhonewidth() {
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	/**
	 * Square cell size; on a 1080 px wide screen, (1080 - 60) / 2 = 510 px per side.
	 */
	public int getPicWidth() {
		return (getPhonewidth() - 60) / 2;
	}

	/**
	 * Cells are square at getPicWidth; the image fills its cell, and the info strip spans the
	 * cell's full width at the bottom.
	 */
	public void initViewLayoutParams() {
		tb_layoutParams = new TableLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		rl_layoutParams = new TableRow.LayoutParams(getPicWidth(),
				getPicWidth());
		iv_layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		ll_layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		ll_layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		ll_layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		ll_layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	}

	/**
	 * Removes every row added by setTableLayout.
	 */
	public void clearTablelayout() {
		tablelayout_info.removeAllViews();
	}

	@Override
	public void onResume() {
		super.onResume();
		// On one's own profile, reads the cached record for dbHelper.getUID(), the logged-in user.
		// Fields are only set when a record exists, and a later server response can overwrite them.
		UserInfo userinfo = dbHelper.read_UserInfoTalbe_From_LastNote(dbHelper.getUID());
		if (userinfo!=null && isMyself()) {
			tv_sign.setText(userinfo.getSign());
			iv_userpic.setImageUrl(userinfo.getAvatar());
			System.out.println( userinfo.getAvatar());
			tv_actionbar_title.setText(userinfo.getName());
		}
	}

}
