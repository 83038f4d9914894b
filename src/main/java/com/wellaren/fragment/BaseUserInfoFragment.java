/*
 * Shows a user profile page: it inflates the layout, wires the action-bar buttons, builds layout
 * params sized from the screen width, then posts a request to the server's user endpoint. The
 * request carries the logged-in id and token plus the target id that a subclass supplies. A
 * response with code 1 is mapped by Gson into a PersonInfoBean, which fills the header (avatar,
 * follow count, sign, name) and a two-column table of listing cards. Each card is clickable only
 * when its state is "1", opening a home detail or a comment page depending on its target.
 * Subclasses decide whether the page is the user's own, whether settings shows, and whose id is
 * loaded.
 */
package com.wellaren.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wellaren.activity.HomeInfoContext;
import com.wellaren.activity.MiFriend_comment_page;
import com.wellaren.activity.SettingActivity;
import com.wellaren.application.HomeApplication;
import com.wellaren.bean.PersonInfoBean;
import com.wellaren.bean.PersonInfo_homeinfo_bean;
import com.wellaren.database.UserInfo;
import com.wellaren.utils.DisplayUtils;
import com.wellaren.utils.ToastUtils;
import com.jalmetec.wellaren.R;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import com.wellaren.utils.Constants;

public abstract class BaseUserInfoFragment extends BaseFragment
		implements
			View.OnClickListener
{
	private ImageView iv_userpic;

	private LinearLayout ll_noInfo;
	private TextView tv_follow;

	private TextView tv_sign;
	private TextView tv_actionbar_title;

	private ImageView iv_actionbar_right;
	LinearLayout actionbar_ll_rightbtn;
	LinearLayout actionbar_ll_left;

	ImageView iv_fragment_iv_headpic;

	private TableLayout tablelayout_info;
	PersonInfoBean personInfoBean;
	
	private TextView tv_changeSv;
	ScrollView scrollView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// Inflated without a parent, so the root's layout attributes are not resolved against the
		// container.
		View view = inflater.inflate(R.layout.fragment_myinfo, null);

		// Order matters: views must be found before the async response touches them, and the card
		// layout params must exist before setTableLayout builds cards.
		initview(view);
		initViewLayoutParams();
		loadData();
		return view;
	}

	private void initview(View view)
	{
		iv_actionbar_right = (ImageView) view
				.findViewById(R.id.actionbar_iv_rightBtn);

		actionbar_ll_rightbtn = (LinearLayout) view
				.findViewById(R.id.actionbar_ll_rightbtn);
		actionbar_ll_left = (LinearLayout) view
				.findViewById(R.id.actionbar_ll_leftBtn);
		actionbar_ll_left.setOnClickListener(this);
		// On the user's own page there is nothing to go back to, so the back button is hidden;
		// otherwise it finishes the hosting activity.
		if (isMyself())
			actionbar_ll_left.setVisibility(View.GONE);
		else
			actionbar_ll_left.setVisibility(View.VISIBLE);
		tv_actionbar_title = (TextView) view
				.findViewById(R.id.actionbar_tv_title);
		tv_changeSv=(TextView) view.findViewById(R.id.fragment_my_changeSv);
		iv_userpic = (ImageView) view.findViewById(R.id.fragment_my_iv_headpic);
		tv_follow = (TextView) view.findViewById(R.id.fragment_my_tv_follow);

		tv_sign = (TextView) view.findViewById(R.id.fragment_my_tv_sign);
		ll_noInfo = (LinearLayout) view
				.findViewById(R.id.fragment_my_ll_noInfo);

		tablelayout_info = (TableLayout) view
				.findViewById(R.id.fragment_my_tableLayout_homeinfo);
		actionbar_ll_rightbtn.setOnClickListener(this);

		iv_actionbar_right.setImageDrawable(getResources().getDrawable(
				R.drawable.shezhi_2x));

		// Subclasses that return false hide the settings entry entirely.
		if (!showRightButton())
		{
			actionbar_ll_rightbtn.setVisibility(View.GONE);
		}
		iv_fragment_iv_headpic = (ImageView) view
				.findViewById(R.id.fragment_iv_headpic);
		
		scrollView=(ScrollView) view.findViewById(R.id.fragment_my_scrollview);
		// Runs after the first layout pass, when getWidth returns the real width instead of 0, and
		// copies that width into the height so the empty-state block is square.
		ll_noInfo.post(new Runnable()
		{
			@Override
			public void run()
			{
				ViewGroup.LayoutParams layoutParams = ll_noInfo
						.getLayoutParams();
				layoutParams.height = ll_noInfo.getWidth();
				ll_noInfo.setLayoutParams(layoutParams);
			}
		});
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.actionbar_ll_rightbtn:
			Intent intent = new Intent(getActivity(), SettingActivity.class);
			startActivity(intent);
			break;
		case R.id.actionbar_ll_leftBtn:
			getActivity().finish();
			break;

		default:
			break;
		}
	}

	public void loadData()
	{
		RequestParams params = new RequestParams();
		params.add("op", "index");
		// id and token identify the requester from the local store; target_id is the profile being
		// viewed, taken from the subclass.
		params.add("id", dbHelper.getUID());
		params.add("token", dbHelper.getAccessToken());
		params.add("target_id", getUID());
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.post(getActivity(), Constants.SERVER + "/user.php", params,
				new AsyncHttpResponseHandler()
				{
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody)
					{
						// The response can arrive after the fragment is detached, when getActivity
						// is null and getString throws, so late callbacks are dropped.
						if (!isAdded())
							return;
						String context = new String(responseBody);
						System.out.println("fragment_my:" + context);
						try
						{

							JSONObject jsonObject = new JSONObject(context);
							// optInt yields 0 when "code" is absent, so a missing or non-1 code
							// leaves the page untouched without a message.
							if (jsonObject.optInt("code") == 1)
							{
								// The data object is turned back into text so Gson can map it onto
								// PersonInfoBean fields.
								personInfoBean = getPersonInfoBean(jsonObject
										.optJSONObject("data").toString());
								// 更新个人信息的表格
								updateView(personInfoBean);
							}
						} catch (JSONException e)
						{
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error)
					{
						if (!isAdded())
							return;
						ToastUtils
								.showMsg(
										getActivity(),
										getString(R.string.netWorkError));
					};
				});
	}

	private PersonInfoBean getPersonInfoBean(String json)
	{
		return new Gson().fromJson(json, PersonInfoBean.class);
	}

	/**
	 * 更新个人信息的表格
	 */
	private void updateView(PersonInfoBean personInfoBean)
	{
		// Integer.parseInt requires follow_count to be a decimal integer string.
		imageLoader.displayImage(personInfoBean.user.img, iv_userpic,
				HomeApplication.getCircleImageOptions());
		tv_follow.setText(setFollowNum(Integer
				.parseInt(personInfoBean.follow_count)));
		tv_sign.setText(personInfoBean.user.sign);
		tv_actionbar_title.setText(personInfoBean.user.name);
		System.out.println("personInfoBean.fang.size()"
				+ personInfoBean.fang.size());
		// An empty listing list shows the placeholder and hides tv_changeSv; a non-empty one does
		// the reverse and builds the table.
		if (personInfoBean.fang.isEmpty())
		{
			ll_noInfo.setVisibility(View.VISIBLE);
			tv_changeSv.setVisibility(View.GONE);
		}
		else
		{
			tv_changeSv.post(new Runnable()
			{
				@Override
				public void run()
				{
					ViewGroup.LayoutParams layoutParams = tv_changeSv.getLayoutParams();
					// 100 dp is converted to pixels by DisplayUtils, so the height stays the same
					// physical size on any screen density.
					layoutParams.height = DisplayUtils.dip2px(getActivity(),
							100.0F);
					tv_changeSv.setLayoutParams(layoutParams);
				}
			});
			
			// 添加表格
			setTableLayout(personInfoBean.fang);
			ll_noInfo.setVisibility(View.GONE);
			tv_changeSv.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Fills the str_follow_num resource's format argument with the count, e.g. a count of 12
	 * replaces its placeholder with 12.
	 */
	private String setFollowNum(int follow_count)
	{
		String sAgeFormat1 = getResources()
				.getString(R.string.str_follow_num);
		return String.format(sAgeFormat1, follow_count);
	}

	/**
	 * 添加表格
	 */

	private void setTableLayout(List<PersonInfo_homeinfo_bean> fang)
	{
		// Walks the list two at a time, one TableRow per pair; e.g. 5 items give rows (0,1), (2,3)
		// and a last row holding item 4 alone.
		for (int i = 0; i < fang.size(); i += 2)
		{
			TableRow tableRow = new TableRow(getActivity());
			// The remainder is either at least 2 (a full pair) or exactly 1 (the odd last item),
			// so every item lands in exactly one row.
			if (fang.size() - i >= 2)
			{
				tableRow.addView(getRelativeLayout(i,fang.get(i)));
				tableRow.addView(getRelativeLayout(i,fang.get(i + 1)));
			}
			else if (fang.size() - i == 1)
				tableRow.addView(getRelativeLayout(i,fang.get(i)));
			tablelayout_info.addView(tableRow);
		}
		// Rows are only appended here; nothing in this method clears earlier rows.
		tablelayout_info.setVisibility(View.VISIBLE);
	}

	/**
	 * RelativeLayout添加ImageView和LinearLayout,并设置点击事件
	 */
	private RelativeLayout getRelativeLayout(int No,PersonInfo_homeinfo_bean homeinfo_bean)
	{
		// Builds one card: a full-size image with the info strip from getLinearLayout pinned to
		// its bottom, square at the size set in rl_layoutParams.
		RelativeLayout relativeLayout = new RelativeLayout(getActivity());
		ImageView imageView = new ImageView(getActivity());
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setLayoutParams(iv_layoutParams);

		imageLoader.displayImage(homeinfo_bean.img, imageView,
				HomeApplication.getCircleImageOptions());

		// The cast requires item_release_home_info_relayout to have a RelativeLayout root.
		RelativeLayout layout = (RelativeLayout) getLinearLayout(homeinfo_bean);
		layout.setLayoutParams(ll_layoutParams);

		

		// Listing cards (target "1") in state "1" open the home detail with the listing id, its
		// type and the profile owner's id: the logged-in id on one's own page, else the subclass
		// id.
		if (homeinfo_bean.state.equals("1")
				&& homeinfo_bean.target.equals("1"))
		{
			Log.i("fragment_my", "homeinfo_bean.state.equals 1");
			relativeLayout.setOnClickListener(new my_rl_onclicklistener_home(
					homeinfo_bean.id, homeinfo_bean.type,
					isMyself() ? dbHelper.getUID() : getUID()));
		}
		else if (homeinfo_bean.state.equals("1")
				&& homeinfo_bean.target.equals("2"))
		{
			relativeLayout.setOnClickListener(new my_rl_onclicklistener_miFriend(
					homeinfo_bean.id));
		}
		else
		{
			// Any other state gets no click listener and is darkened by multiplying the image with
			// gray.
			imageView.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
		}
		// Margins are raw pixels: an even No leaves the right margin at 0, an odd one uses 20 on
		// all sides.
		if(No%2==0)
			rl_layoutParams.setMargins(20,20,0,20);
		else
			rl_layoutParams.setMargins(20,20,20,20);
		relativeLayout.addView(imageView);
		relativeLayout.addView(layout);

		relativeLayout.setLayoutParams(rl_layoutParams);
		return relativeLayout;
	}

	/**
	 * 卡片上的标题、点赞数、价格和评论数
	 */
	private View getLinearLayout(PersonInfo_homeinfo_bean homeinfo_bean)
	{

		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.item_release_home_info_relayout, null);
		ImageView iv_like = (ImageView) view
				.findViewById(R.id.release_home_info_relayout_item_iv_like);
		TextView tv_placeName = (TextView) view
				.findViewById(R.id.release_home_info_relayout_item_tv_place_name);
		TextView tv_likeNum = (TextView) view
				.findViewById(R.id.release_home_info_relayout_item_tv_like_num);
		TextView tv_price = (TextView) view
				.findViewById(R.id.release_home_info_relayout_item_tv_price);
		TextView tv_comment = (TextView) view
				.findViewById(R.id.release_home_info_relayout_item_tv_comment);
		if (homeinfo_bean.target.equals("1"))
		{
			tv_price.setVisibility(View.VISIBLE);
			tv_comment.setVisibility(View.GONE);
		}
		else if (homeinfo_bean.target.equals("2"))
		{
			tv_price.setVisibility(View.GONE);
			tv_comment.setVisibility(View.VISIBLE);
			tv_comment.setText(getString(R.string.string_userinfo_comment)+homeinfo_bean.comment_count);
		}
		tv_placeName.setText(homeinfo_bean.title);
		// State "1" uses the yellow heart and yellow price and like text; every other state uses
		// the pale heart and white text.
		if (homeinfo_bean.state.equals("1"))
		{
			iv_like.setImageDrawable(getResources().getDrawable(
					R.drawable.huangxin_2x));
			tv_price.setTextColor(getResources().getColor(R.color.yellow));
			tv_likeNum.setTextColor(getResources().getColor(R.color.yellow));
		}
		else
		{
			iv_like.setImageDrawable(getResources().getDrawable(
					R.drawable.qianhuixin_2x));
			tv_price.setTextColor(Color.WHITE);
			tv_likeNum.setTextColor(Color.WHITE);
		}

		tv_price.setText(getPrice(homeinfo_bean.sale));
		tv_likeNum.setText(homeinfo_bean.like_total);
		return view;
	}


	
	/**
	 * Formats the raw price string through the str_home_item_price resource.
	 */
	private String getPrice(String price)
	{
		String sAgeFormat1 = getResources().getString(
				R.string.str_home_item_price);
		return String.format(sAgeFormat1, price);
	}

	/**
	 * 获取手机屏幕的宽度
	 */
	public int getPhonewidth()
	{
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	/**
	 * 获取图片的宽度
	 */
	public int getPicWidth()
	{
		// Half the screen width after 60 px of total horizontal space per row; e.g. a 1080 px wide
		// screen gives (1080 - 60) / 2 = 510 px per card.
		return (getPhonewidth() - 60) / 2;
	}

	/**
	 * 租房信息的rechclick事件
	 */
	class my_rl_onclicklistener_home implements View.OnClickListener
	{
		/**
		 * Values captured when the card is built and passed unchanged as extras to
		 * HomeInfoContext.
		 */
		String homeId;
		String rentType;
		String userId;
		public my_rl_onclicklistener_home(String homeId, String rentType,
				String userId)
		{
			this.homeId = homeId;
			this.rentType = rentType;
			this.userId = userId;
			System.out.println("rl click");
		}

		@Override
		public void onClick(View v)
		{
			Intent intent = new Intent(getActivity(), HomeInfoContext.class);
			intent.putExtra("homeId", homeId);
			intent.putExtra("rentType", rentType);
			intent.putExtra("userId", userId);
			getActivity().startActivity(intent);
		}
	}

	/**
	 * 他的口袋信息的rechclick事件
	 */
	class my_rl_onclicklistener_miFriend implements View.OnClickListener
	{
		/**
		 * Post id passed as the message_id extra to the comment page.
		 */
		String message_id = null;

		public my_rl_onclicklistener_miFriend(String message_id)
		{
			this.message_id = message_id;
		}

		@Override
		public void onClick(View v)
		{
			Intent intent = new Intent(getActivity(),
					MiFriend_comment_page.class);
			intent.putExtra("message_id", message_id);
			getActivity().startActivity(intent);
		}
	}

	/**
	 * 是否有右上角的设置键
	 */
	public abstract boolean showRightButton();

	/**
	 * 是否查看自己的页面
	 */
	public abstract boolean isMyself();

	/**
	 * 获取查看信息页面的用户的用户id
	 */
	public abstract String getUID();

	/**
	 * All assigned in initViewLayoutParams and null before it runs; every card shares the same
	 * instances.
	 */
	RelativeLayout.LayoutParams ll_layoutParams;
	RelativeLayout.LayoutParams iv_layoutParams;
	TableRow.LayoutParams rl_layoutParams;

	TableLayout.LayoutParams tb_layoutParams;

	public void initViewLayoutParams()
	{
		/**
		 * 表格属性对象
		 */
		tb_layoutParams = new TableLayout.LayoutParams(
				TableLayout.LayoutParams.FILL_PARENT,
				TableLayout.LayoutParams.WRAP_CONTENT);

		// Cards are square, using the same getPicWidth value for width and height, which needs the
		// fragment attached to read the screen size.
		rl_layoutParams = new TableRow.LayoutParams(getPicWidth(),
				getPicWidth());
		iv_layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);

		// Full width, content height and aligned to left, right and bottom, so the info strip
		// spans the card's lower edge over the image.
		ll_layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		ll_layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		ll_layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		ll_layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	}

	/**
	 *清空表格
	 */
	public void clearTablelayout()
	{
		// setTableLayout only appends rows, so a reload without this call adds the new rows after
		// the old ones.
		tablelayout_info.removeAllViews();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// On the own page, refreshes the header from the logged-in user's stored record (edited in
		// settings). A later network response can overwrite these fields.
		String uid = dbHelper.getUID();
		// Reads the stored record only when a user id exists, and only for one's own page.
		if (uid != null && isMyself())
		{
			UserInfo userinfo = dbHelper.read_UserInfoTalbe_From_LastNote(uid);
			if (userinfo != null)
			{
				tv_sign.setText(userinfo.getSign());
				imageLoader.displayImage(userinfo.getAvatar(), iv_userpic);
				System.out.println(userinfo.getAvatar());
				tv_actionbar_title.setText(userinfo.getName());
			}
		}
	}
}
