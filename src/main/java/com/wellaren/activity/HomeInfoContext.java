/*
 * Shows the detail page for one rental listing: a looping picture pager, text fields, a like count
 * and the poster's avatar, with actions that depend on whether the viewer posted the listing.
 * initView2 first fills the screen from local database copies, then loadData asks the server for
 * the full record and redraws with it. If the viewer is the poster, it also saves that record
 * locally. The pager gets extra copies of the last and first image at its two ends, and
 * MyPageChangListener jumps silently from a copy back to the real page, so swiping wraps around. A
 * Handler advances the pager every few seconds while the activity is in the foreground. Like,
 * report, cancel-release and share each post to the server and update the view, the database or
 * the event bus only on a success code.
 */
package com.wellaren.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wellaren.application.HomeApplication;
import com.wellaren.bean.HomeInfoContextBean;
import com.wellaren.database.HomeInfoBeanDB;
import com.wellaren.database.MyReleaseHomeInfo;
import com.wellaren.eventbusBean.EventBusNotice;
import com.wellaren.eventbusBean.EventBus_HomeReleaseInfoCancelBean;
import com.wellaren.utils.BitmapUtils;
import com.wellaren.utils.Constants;
import com.wellaren.utils.DisplayUtils;
import com.wellaren.utils.ToastUtils;
import com.wellaren.widget.PositionBar;
import com.wellaren.widget.popupwindow.PopupWindow_Cancel2Release;
import com.wellaren.widget.popupwindow.PopupWindow_Report;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.jalmetec.wellaren.R;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeInfoContext extends BaseActionBarActivity implements
		OnClickListener {

	/**
	 * Holds the bean from the latest successful loadData; likeOrUnlike, showUserOtherHouse and
	 * gotoChat read id and user_id from it. The local-database path in initView2 passes a local
	 * bean to updateView and never assigns this field.
	 */
	HomeInfoContextBean contextBean = new HomeInfoContextBean();
	List<String> img_url = new LinkedList<String>();
	String homeId;
	String userId;
	String rentType;

	private ViewPager mHomeInfo_context_vp_pic;
	private TextView mHomeinfoContext_tv_place_name;
	private TextView mHomeinfoContext_tv_distance;
	private TextView mHomeinfoContext_tv_msg;
	private PositionBar mHomeinfoContext_positionBar;
	private TextView mHomeinfoContext_tv_price;
	private ImageView mHomeinfo_context_iv_like_context;
	private TextView mHomeinfo_context_tv_like_num_context;
	private TextView mHomeinfo_context_tv_rent_info;
	private ImageView mHomeinfo_context_iv_bottom_pic;

	Bitmap bitmap_main;

	/**
	 * Adapter index of the current real page. It starts at 1 because index 0 holds the wrap-around
	 * copy of the last image.
	 */
	int mCurrentPagePosition = 1;
	/**
	 * The padded pager page list built by getImageViewList; updateView replaces it on every call.
	 */
	List<ImageView> imageViews = new LinkedList<ImageView>();
	MyVPadapter vPadapter;
	private ImageView mHomeinfoContext_iv_like_chart;
	private ImageView mHomeinfoContext_iv_chart;
	private ImageView mHomeinfoContext_iv_headpic;
	private TextView mHomeinfoContext_tv_name;
	private Button mHomeinfoContext_btn_cancel2Release;
	private RelativeLayout mHomeinfoContext_rl_charLayout;
	private RelativeLayout mHomeinfoContext_rl_cancel2Release;

	private TextView mHomeinfo_context_tv_setSvHeight;

	/**
	 * Either TYPE_OWNER_HOME or TYPE_OTHER_HOME, set in initView2. It decides what the left
	 * action-bar text does and which bottom bar is shown.
	 */
	private int type;
	public static final int TYPE_OTHER_HOME = 0;
	public static final int TYPE_OWNER_HOME = 1;
	PopupWindow_Cancel2Release cancel2Release_PopupWindow;
	PopupWindow_Report reportPopUpWindow;
	/**
	 * Mirrors the server's like_mark. try2LikeOrUnLike sends "cancel" when it is true and "add"
	 * when it is false, then flips it only after a success code.
	 */
	boolean isLikeMark = false;
	private RelativeLayout mHomeinfo_rl;

	/**
	 * Sent as the "type" parameter of the cancel-release request ("op" = "deal").
	 */
	public static final int TYPE_CANCEL_RELEASE_ALREAD_RENT = 1;
	public static final int TYPE_CANCEL_RELEASE_UNLIKE_RENT = 2;

	/**
	 * Sent as the "type" parameter of the report request ("op" = "report").
	 */
	public static final int TYPE_REPORT_ANGENCY = 2;
	public static final int TYPE_REPORT_FALSEHOOD = 3;
	public static final int TYPE_REPORT_OTHER = 4;
	boolean isLoop = true;
	/**
	 * Created in initView2; message 1 advances the pager one page. onPause and onStop remove
	 * pending messages, and onResume and loadData schedule a new one.
	 */
	private static Handler handler;
	/**
	 * Set by onPageSelected and consumed by onPageScrollStateChanged, so the silent jump away from
	 * a padding copy happens once, after the scroll settles.
	 */
	private boolean mIsChanged = false;
	/**
	 * Becomes true after the first successful loadData. onResume restarts auto-scrolling only
	 * then, so the pager never starts cycling before it has server data.
	 */
	private boolean isLoadData = false;

	/**
	 * Must run before initView2, which dereferences these views. This activity is registered as
	 * the click listener for four of them, and onClick dispatches on view id.
	 */
	private void bindViews() {
		mHomeinfo_rl = (RelativeLayout) findViewById(R.id.homeinfo_rl);

		mHomeInfo_context_vp_pic = (ViewPager) findViewById(R.id.homeinfoContext_vp_pic);
		mHomeinfoContext_tv_place_name = (TextView) findViewById(R.id.homeinfoContext_tv_place_name);
		mHomeinfoContext_tv_distance = (TextView) findViewById(R.id.homeinfoContext_tv_distance);
		mHomeinfoContext_tv_msg = (TextView) findViewById(R.id.homeinfoContext_tv_msg);
		mHomeinfoContext_positionBar = (PositionBar) findViewById(R.id.homeinfoContext_positionBar);
		mHomeinfoContext_tv_price = (TextView) findViewById(R.id.homeinfoContext_tv_price);
		mHomeinfo_context_iv_like_context = (ImageView) findViewById(R.id.homeinfo_context_iv_like_context);
		mHomeinfo_context_tv_like_num_context = (TextView) findViewById(R.id.homeinfo_context_tv_like_num_context);
		mHomeinfo_context_tv_rent_info = (TextView) findViewById(R.id.homeinfo_context_tv_rent_info);
		mHomeinfo_context_iv_bottom_pic = (ImageView) findViewById(R.id.homeinfo_context_iv_bottom_pic);
		mHomeinfo_context_tv_setSvHeight = (TextView) findViewById(R.id.homeinfo_context_tv_setSvHeight);

		mHomeinfoContext_rl_cancel2Release = (RelativeLayout) findViewById(R.id.homeinfoContext_rl_cancel2Release);
		mHomeinfoContext_btn_cancel2Release = (Button) findViewById(R.id.homeinfoContext_btn_cancel2Release);
		mHomeinfoContext_rl_charLayout = (RelativeLayout) findViewById(R.id.homeinfoContext_rl_charLayout);
		mHomeinfoContext_iv_headpic = (ImageView) findViewById(R.id.homeinfoContext_iv_headpic);

		mHomeinfoContext_tv_name = (TextView) findViewById(R.id.homeinfoContext_tv_name);
		mHomeinfoContext_iv_chart = (ImageView) findViewById(R.id.homeinfoContext_iv_chart);
		mHomeinfoContext_iv_like_chart = (ImageView) findViewById(R.id.homeinfoContext_iv_like_chart);
		mHomeinfoContext_iv_like_chart.setOnClickListener(this);
		mHomeinfoContext_iv_headpic.setOnClickListener(this);
		mHomeinfoContext_iv_chart.setOnClickListener(this);
		mHomeinfoContext_btn_cancel2Release.setOnClickListener(this);
	}

	/**
	 * Order matters: the base setup runs first, then bindViews caches the views, then initView2
	 * uses them.
	 */
	@Override
	void initView() {
		super.initView();
		bindViews();
		initView2();
	}

	@Override
	protected boolean isTransparentActionBar() {
		return true;
	}

	/**
	 * Reads the listing id from the intent. A push launch carries only "fang_id", so userId
	 * becomes "-1" and rentType stays null, which means no title is set.
	 */
	public void initView2() {
		boolean isPush = getIntent().getBooleanExtra("isPush", false);
		if (isPush) {
			homeId = getIntent().getStringExtra("fang_id");
			userId = "-1";
			rentType = null;
		} else {
			homeId = getIntent().getStringExtra("homeId");
			rentType = getIntent().getStringExtra("rentType");
			userId = getIntent().getStringExtra("userId");
		}

		mHomeinfo_context_iv_bottom_pic.setLayoutParams(getImageViewLayout());
		// Owner and other views differ in the bottom bar, the left action-bar label and the local
		// source used for the first draw. The owner's own release record is preferred over the
		// general listing cache.
		if (userId.equals(dbHelper.getUID())) {
			type = TYPE_OWNER_HOME;
			mHomeinfoContext_rl_charLayout.setVisibility(View.GONE);
			setActionBar_leftText(R.string.string_homeinfoContext_edit);
			mHomeinfoContext_rl_cancel2Release.setVisibility(View.VISIBLE);

			MyReleaseHomeInfo myReleaseHomeInfo = dbHelper
					.read_MyReleaseInfo_From_HomeId(homeId);
			if (myReleaseHomeInfo != null) {
				HomeInfoContextBean contextBean = MyReleaseHomeInfoBean_2_HomeInfoContextBean(myReleaseHomeInfo);
				updateView(contextBean);
			} else {
				HomeInfoBeanDB homeInfoBeanDB = dbHelper
						.read_homeInfo_One_by_homeId(homeId);
				if (homeInfoBeanDB != null) {
					updateView(HomeInfoBeanDB_2_HomeInfoContextBean(homeInfoBeanDB));
				}

			}
		} else {
			type = TYPE_OTHER_HOME;
			mHomeinfoContext_rl_charLayout.setVisibility(View.VISIBLE);
			mHomeinfoContext_rl_cancel2Release.setVisibility(View.GONE);
			setActionBar_leftText(R.string.string_homeinfoContext_report);

			HomeInfoBeanDB homeInfoBeanDB = dbHelper
					.read_homeInfo_One_by_homeId(homeId);
			if (homeInfoBeanDB != null) {
				updateView(HomeInfoBeanDB_2_HomeInfoContextBean(homeInfoBeanDB));
			}

		}

		// rentType must be numeric text. getTitle maps 1, 2 and 3 to rent-type labels and returns
		// an empty title for any other number.
		if (rentType != null) {
			setActionBar_Title(getTitle(Integer.parseInt(rentType)));
		}
		setActionBar_RightText(R.string.string_homeinfoContext_share);

		// Makes the picture pager a square whose side is the screen width in pixels, matching the
		// square bitmaps getImageView produces.
		android.widget.RelativeLayout.LayoutParams layoutParams = new android.widget.RelativeLayout.LayoutParams(
				getPhonewidth(), getPhonewidth());
		mHomeInfo_context_vp_pic.setLayoutParams(layoutParams);
		mHomeInfo_context_vp_pic.setCurrentItem(0);

		// Each message-1 advances the pager and reschedules itself 4200 ms later. Once started,
		// the loop continues until removeMessages(1) is called.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					// Advancing from the last real page lands on the padded copy of the first
					// image, and MyPageChangListener then jumps back to index 1.
					mHomeInfo_context_vp_pic
							.setCurrentItem(mHomeInfo_context_vp_pic
									.getCurrentItem() + 1);
					handler.sendEmptyMessageDelayed(1, 4200);
					break;

				default:
					break;
				}

			}
		};

		// post defers the runnable until after layout, when the bar's height is measured. The
		// spacer view is then sized to 1.5 times whichever bottom bar is visible; for example, a
		// 100 px bar gives a 150 px spacer.
		if (type == TYPE_OTHER_HOME) {
			System.out.println("type == TYPE_OTHER_HOME");
			mHomeinfoContext_rl_charLayout.post(new Runnable() {
				@Override
				public void run() {
					ViewGroup.LayoutParams lp = mHomeinfo_context_tv_setSvHeight
							.getLayoutParams();
					lp.height = (int) (mHomeinfoContext_rl_charLayout
							.getHeight() * 1.5);
					mHomeinfo_context_tv_setSvHeight.setLayoutParams(lp);
				}
			});
		} else {
			System.out.println("type != TYPE_OTHER_HOME");
			mHomeinfoContext_rl_cancel2Release.post(new Runnable() {
				@Override
				public void run() {
					ViewGroup.LayoutParams lp = mHomeinfo_context_tv_setSvHeight
							.getLayoutParams();
					lp.height = (int) (mHomeinfoContext_rl_cancel2Release
							.getHeight() * 1.5);
					mHomeinfo_context_tv_setSvHeight.setLayoutParams(lp);
				}
			});
		}
		// Runs last, so the server data redraws over whatever the local database supplied above.
		loadData(homeId);// 获取详细信息

	}

	/**
	 * 将位图缩放到指定的宽高
	 */
	public Bitmap resizedBitmap(Bitmap bitmap, int newWidth, int newHeight) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// Scales each axis independently, so the aspect ratio is not preserved. For example,
		// 1080x720 resized to 540x540 uses factors 0.5 and 0.75.
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// create a matrix for the manipulation
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,
				matrix, true);
		return resizedBitmap;
	}

	/**
	 * Used for both width and height in getImageView, so every loaded pager image becomes a square
	 * as wide as the screen.
	 */
	public int get_bitmap_new_width() {
		return getPhonewidth();
	}

	/**
	 * Reads the current display's width in pixels from the window manager each time it is called.
	 */
	public int getPhonewidth() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	/**
	 * Answers true from this hook; onEventMainThread below is the receiver for EventBusNotice
	 * posts.
	 */
	@Override
	boolean hasEventBus() {
		return true;
	}

	/**
	 * The left action-bar text reads "report" for someone else's listing and "edit" for the
	 * viewer's own, matching the label initView2 set.
	 */
	@Override
	protected void onActionbar_LeftText_Click(View v) {
		super.onActionbar_LeftText_Click(v);
		if (type == TYPE_OTHER_HOME) {
			reportHomeInfo();
		} else {
			editHomeInfo(homeId);
		}

	}

	/**
	 * Shares the title text, the listing id and bitmap_main. bitmap_main is whichever pager image
	 * finished loading last, not necessarily the page on screen.
	 */
	@Override
	protected void onActionbar_RightText_Click(View v) {
		super.onActionbar_RightText_Click(v);
		showShare(mHomeinfoContext_tv_place_name.getText().toString(), homeId,
				bitmap_main);
	}

	@Override
	int getLayoutId() {
		return R.layout.activity_homeinfo_context;
	}

	/**
	 * Serves the prebuilt ImageViews as pages. Each view is its own page key, so isViewFromObject
	 * is an identity check.
	 */
	class MyVPadapter extends PagerAdapter {
		private List<ImageView> imageViews;

		public MyVPadapter(List<ImageView> imageViews) {
			this.imageViews = imageViews;
		}

		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each index owns a distinct ImageView, including the end copies built by
			// getImageViewList. This matters because a view can have only one parent.
			container.addView(imageViews.get(position));
			return imageViews.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(imageViews.get(position));
		}
	}

	/**
	 * Turns the padded list into an endless loop. The real pages sit at indexes 1 through size-2,
	 * and the two ends are copies.
	 */
	class MyPageChangListener implements OnPageChangeListener {

		private List<ImageView> imageViews;

		public MyPageChangListener(List<ImageView> imageViews) {
			this.imageViews = imageViews;
		}

		@Override
		public void onPageScrollStateChanged(int pState) {

			// The jump waits for the idle state so the animated swipe finishes first. It then
			// passes false so the switch to the real page is not animated.
			if (pState == ViewPager.SCROLL_STATE_IDLE && mIsChanged) {
				mIsChanged = false;
				mHomeInfo_context_vp_pic.setCurrentItem(mCurrentPagePosition,
						false);
			}

		}

		@Override
		public void onPageScrolled(int pPosition, float pPositionOffset,
				int pPositionOffsetPixels) {

		}

		@Override
		// 初始page的位置定在1处，即真实的位置0处。
		public void onPageSelected(int pPosition) {

			mIsChanged = true;
			// With three images [a,b,c] the list is [c,a,b,c,a]: selecting index 4 (the copy of a)
			// maps to 1, and selecting index 0 (the copy of c) maps to 3. The PositionBar receives
			// 0 to 2.
			if (pPosition > (imageViews.size() - 2)) { // 调到首页
				mCurrentPagePosition = 1;
			} else if (pPosition < 1) { // 调到末尾
				mCurrentPagePosition = imageViews.size() - 2;
			} else {
				mCurrentPagePosition = pPosition;
			}
			// 实际的页码位置
			mHomeinfoContext_positionBar.setCurrentPage(mCurrentPagePosition
					- 1);

		}

	}

	/**
	 * Opens a bottom popup with two reasons, sent as type 1 or type 2. The popup is dismissed
	 * after any click on it, including clicks on views other than the two reasons.
	 */
	public void cancel2Release() {
		OnClickListener clickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.popupwindow_cancel_tv_already_rent:
					cancel2Release(TYPE_CANCEL_RELEASE_ALREAD_RENT, homeId);
					break;
				case R.id.popupwindow_cancel_tv_unlike_rent:
					System.out.println("popupwindow_cancel_tv_unlike_rent");
					cancel2Release(TYPE_CANCEL_RELEASE_UNLIKE_RENT, homeId);
					break;
				}
				cancel2Release_PopupWindow.dismiss();
			}
		};
		cancel2Release_PopupWindow = new PopupWindow_Cancel2Release(this,
				clickListener);
		cancel2Release_PopupWindow.showAtLocation(mHomeinfo_rl, Gravity.BOTTOM,
				0, 0);
	}

	/**
	 * Uses the server bean's id, not the intent's homeId, together with the current isLikeMark to
	 * choose between add and cancel.
	 */
	public void likeOrUnlike() {
		// 点赞或者 取消点赞
		String homeId = contextBean.id;
		try2LikeOrUnLike(isLikeMark, homeId, mHomeinfo_context_iv_like_context,
				mHomeinfoContext_iv_like_chart,
				mHomeinfo_context_tv_like_num_context);
	}

	public void showUserOtherHouse() {
		// 跳转到 【用户】 他的房源列表
		Intent intent = new Intent(this, OtherUserInfo.class);
		intent.putExtra("userID", contextBean.user_id);
		startActivity(intent);
	}

	public void gotoChat() {
		// 跳转到 聊天
		Intent intent = new Intent(this, ChatActivity.class);
		intent.putExtra("userId", contextBean.user_id);
		startActivity(intent);

	}

	/**
	 * Dispatches the four clicks registered in bindViews; any other id is ignored.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.homeinfoContext_btn_cancel2Release:
			cancel2Release();
			break;
		case R.id.homeinfoContext_iv_headpic:
			showUserOtherHouse();
			break;
		case R.id.homeinfoContext_iv_chart:
			gotoChat();
			break;
		case R.id.homeinfoContext_iv_like_chart:
			likeOrUnlike();

			break;
		default:
			break;
		}
	}

	/**
	 * Shows a bottom popup with three report reasons, mapped to types 2, 3 and 4, and dismisses it
	 * after any click on it.
	 */
	private void reportHomeInfo() {
		OnClickListener clickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.popupwindow_report_btn_agency:
					reportHomeInfo(TYPE_REPORT_ANGENCY, homeId);
					break;
				case R.id.popupwindow_report_btn_falsehood:
					reportHomeInfo(TYPE_REPORT_FALSEHOOD, homeId);
					break;
				case R.id.popupwindow_report_btn_other:
					reportHomeInfo(TYPE_REPORT_OTHER, homeId);
					break;
				}
				reportPopUpWindow.dismiss();
			}
		};
		reportPopUpWindow = new PopupWindow_Report(this, clickListener);
		reportPopUpWindow.showAtLocation(mHomeinfo_rl, Gravity.BOTTOM, 0, 0);

	}

	/**
	 * Opens the release screen in edit mode for this listing and finishes this activity, so it is
	 * not left in the back stack underneath.
	 */
	private void editHomeInfo(String homeid) {
		Intent intent = new Intent(this, ReleaseHomeActivity.class);
		intent.putExtra("homeid", homeid);
		intent.putExtra("mode", ReleaseHomeActivity.MODE_EDIT);
		startActivity(intent);
		finish();
	}

	/**
	 * Only code 1 shows the success toast. Other codes do nothing, and unparsable JSON is only
	 * printed.
	 */
	private void reportHomeInfo(int type, String homeId) {

		RequestParams params = new RequestParams();
		params.add("op", "report");
		params.add("id", dbHelper.getUID());
		params.add("token", dbHelper.getAccessToken());
		params.add("fang_id", homeId);
		params.add("type", type + "");

		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.post(this, Constants.SERVER + "/fang.php", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {

						String context = new String(responseBody);
						System.out.println(context);

						try {
							JSONObject jsonObject = new JSONObject(context);
							int code = jsonObject.optInt("code");

							if (code == 1) {
								ToastUtils
										.showMsg(
												HomeInfoContext.this,
												R.string.string_homeinfoContext_report_success);

							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						ToastUtils.showMsg(HomeInfoContext.this,
								R.string.netWorkError);
					}
				});
	}

	/**
	 * Maps rent types 1, 2 and 3 to string resources; any other value yields an empty string.
	 */
	public String getTitle(int type) {
		String str_type = "";
		switch (type) {
		case 1:
			str_type = getString(R.string.str_joint_rent);
			break;
		case 2:
			str_type = getString(R.string.str_entire_rent);
			break;
		case 3:
			str_type = getString(R.string.str_short_rent);
			break;
		}
		return str_type;
	}

	/**
	 * On code 1 it posts a list-change notice and a cancel event for homeID, deletes the local
	 * release record and finishes. A progress dialog is shown in onStart and hidden on both
	 * success and failure.
	 */
	private void cancel2Release(int type, final String homeID) {

		RequestParams params = new RequestParams();
		params.add("op", "deal");
		params.add("id", dbHelper.getUID());
		params.add("token", dbHelper.getAccessToken());
		params.add("fang_id", homeID);
		params.add("type", type + "");

		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.post(Constants.SERVER + "/fang.php", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String context = new String(responseBody);
						System.out.println(context);
						hideProgressDialog();
						try {
							JSONObject jsonObject = new JSONObject(context);
							int code = jsonObject.optInt("code");
							if (code == 1) {
								EventBus.getDefault().post(
										new EventBusNotice(EventBusNotice.RELEASEHOMEINFO_CHANGE));// 删除我的发布列表中的房源
								EventBus.getDefault()
										.post(new EventBus_HomeReleaseInfoCancelBean(homeID));
								// 删除本地保存的发布房源
								dbHelper.delete_myReleaseHomeInfo_One(homeID);
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onStart() {
						super.onStart();
						showProgressDialog(R.string.string_cancel);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						hideProgressDialog();
						ToastUtils.showMsg(HomeInfoContext.this,
								R.string.netWorkError);
					}
				});
	}

	/**
	 * Requests the full record ("detail" = "1"). On code 1 it marks data as loaded, starts
	 * auto-scrolling after 3000 ms, replaces contextBean and redraws. Any other code leaves the
	 * locally drawn data in place.
	 */
	public void loadData(String homeId) {
		RequestParams params = new RequestParams();
		params.add("op", "index");
		params.add("id", dbHelper.getUID());
		params.add("token", dbHelper.getAccessToken());
		params.add("fang_id", homeId);
		params.add("detail", "1");

		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.post(Constants.SERVER + "/fang.php", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String context = new String(responseBody);
						Log.e("HomeInfoContext", context);
						hideProgressDialog();
						try {
							JSONObject jsonObject = new JSONObject(context);
							int code = jsonObject.optInt("code");
							if (code == 1) {
								isLoadData = true;
								handler.sendEmptyMessageDelayed(1, 3000);
								contextBean = getContextList(jsonObject
										.optJSONObject("data"));
								updateView(contextBean);

								// Ownership here is judged from the server's user_id rather than
								// the intent's userId. Only the viewer's own listings are saved to
								// the release table.
								if (contextBean.user_id.equals(dbHelper
										.getUID())) {
									// 如果是 我发布的 房源
									MyReleaseHomeInfo myReleaseHomeInfo = getMyReleaseHomeInfo(contextBean);
									saveReleaseHomeInfo2DB(myReleaseHomeInfo);
								}

							}

						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}

					@Override
					public void onStart() {
						super.onStart();
						showProgressDialog(R.string.string_getData);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						hideProgressDialog();
						ToastUtils.showMsg(HomeInfoContext.this,
								getString(R.string.netWorkError));
					}
				});
	}

	/**
	 * islike is the state before the click: true sends "cancel", false sends "add". On code 1 it
	 * swaps both heart icons and adjusts the count shown in tv_like_context by one.
	 */
	public void try2LikeOrUnLike(final boolean islike, String home_ID,
			final ImageView iv_like_context, final ImageView iv_like_chart,
			final TextView tv_like_context) {
		RequestParams params = new RequestParams();
		if (islike) {// 是热心，则执行取消
			params.add("op", "cancel");
		} else {
			params.add("op", "add");
		}
		params.add("id", dbHelper.getUID());
		params.add("token", dbHelper.getAccessToken());
		params.add("fang_id", home_ID);

		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.post(Constants.SERVER + "/enjoy.php", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String context = new String(responseBody);
						System.out.println(context);
						try {
							JSONObject jsonObject = new JSONObject(context);
							int code = jsonObject.optInt("code");

							if (code == 1) {
								if (islike) {
									iv_like_context
											.setImageDrawable(getResources()
													.getDrawable(
															R.drawable.shenhuixin_2x));
									iv_like_chart
											.setImageDrawable(getResources()
													.getDrawable(
															R.drawable.shenhuixin_2x));
									// The count is read back from the TextView, so it must hold
									// integer text. For example, "12" becomes "11" after an
									// unlike, or "13" after a like.
									tv_like_context
											.setText(""
													+ (Integer
															.parseInt(tv_like_context
																	.getText()
																	.toString()) - 1));
								} else {
									iv_like_context
											.setImageDrawable(getResources()
													.getDrawable(
															R.drawable.hongxin_2x));

									iv_like_chart
											.setImageDrawable(getResources()
													.getDrawable(
															R.drawable.huangxin_2x));
									tv_like_context
											.setText(""
													+ (Integer
															.parseInt(tv_like_context
																	.getText()
																	.toString()) + 1));
								}
								// Flips the mark only after the server confirmed, so a failed
								// request leaves the state matching the icons.
								isLikeMark = islike ? false : true;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						ToastUtils.showMsg(HomeInfoContext.this,
								getString(R.string.netWorkError));
					}
				});

	}

	/**
	 * Gson fills HomeInfoContextBean by matching JSON field names under "data" to the bean's field
	 * names.
	 */
	public HomeInfoContextBean getContextList(JSONObject jsonObject) {
		Gson gson = new Gson();
		return gson.fromJson(jsonObject.toString(), HomeInfoContextBean.class);
	}

	private String getDistance(String distance) {
		// Uses US symbols so the rounded text always uses "." as the decimal separator.
		// Double.parseDouble only accepts ".", so a comma locale would make it throw. For example,
		// "3.456" formats to "3.5", which gives 3.5.
		DecimalFormat df = new DecimalFormat("#.0", new DecimalFormatSymbols(Locale.US)); // 格式化小数
		Double double_distance = Double.parseDouble(df.format(Double
				.parseDouble(distance)));
		String sAgeFormat1 = getResources().getString(
				R.string.str_home_item_distance);
		// The rounded double is turned back into text and inserted into the distance format string
		// resource.
		String str_distance = String.format(sAgeFormat1, double_distance * 10
				/ 10 + "");
		return str_distance;
	}

	private String getPrice(String price) {
		String sAgeFormat1 = getResources().getString(
				R.string.str_home_item_price);
		String str_price = String.format(sAgeFormat1, price);
		return str_price;
	}

	/**
	 * Width is Constants.screenWidth minus 10 dp converted to pixels, and height is half the
	 * width. For example, 1080 px at density 3 gives 1050x525.
	 */
	private LinearLayout.LayoutParams getImageViewLayout() {

		int screen_width = Constants.screenWidth;
		int padding = DisplayUtils.dip2px(this, 10);
		int image_width = screen_width - padding;
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(image_width,
				image_width / 2);
		return layoutParams;
	}

	/**
	 * Can run twice: once with local data and once with server data. Each call rebuilds the
	 * adapter and the listener and resets the pager to the first real image.
	 */
	public void updateView(final HomeInfoContextBean contextBean) {
		mHomeinfoContext_tv_place_name.setText(contextBean.title);
		mHomeinfoContext_tv_distance.setText(contextBean.distance);
		mHomeinfoContext_tv_msg.setText(contextBean.description);
		mHomeinfoContext_tv_price.setText(contextBean.sale);
		mHomeinfo_context_tv_like_num_context.setText(contextBean.like_total);

		// The map image is shown only when a URL exists; otherwise its visibility is left as the
		// layout set it.
		if (!TextUtils.isEmpty(contextBean.map_img_url)) {
			mHomeinfo_context_iv_bottom_pic.setVisibility(View.VISIBLE);
			imageLoader.displayImage(contextBean.map_img_url,
					mHomeinfo_context_iv_bottom_pic);
		}

		// Only "1" and "0" change the icons and isLikeMark. Any other value leaves the previous
		// state in place.
		if (contextBean.like_mark.equals("1")) {// 表示热心
			isLikeMark = true;
			mHomeinfo_context_iv_like_context.setImageDrawable(getResources()
					.getDrawable(R.drawable.hongxin_2x));
			mHomeinfoContext_iv_like_chart.setImageDrawable(getResources()
					.getDrawable(R.drawable.huangxin_2x));

		} else if (contextBean.like_mark.equals("0")) {// 表示不是热心
			isLikeMark = false;
			mHomeinfo_context_iv_like_context.setImageDrawable(getResources()
					.getDrawable(R.drawable.shenhuixin_2x));
			mHomeinfoContext_iv_like_chart.setImageDrawable(getResources()
					.getDrawable(R.drawable.shenhuixin_2x));
		}
		mHomeinfoContext_tv_name.setText(contextBean.user_name);
		imageLoader.displayImage(contextBean.user_img,
				mHomeinfoContext_iv_headpic,
				HomeApplication.getCircleImageOptions());
		mHomeinfo_context_tv_rent_info.setText(contextBean.content);
		// Overwrites the raw distance and price set above with their formatted versions.
		mHomeinfoContext_tv_distance.setText(getDistance(contextBean.distance));
		mHomeinfoContext_tv_price.setText(getPrice(contextBean.sale));

		img_url = contextBean.img;
		imageViews = getImageViewList(img_url);
		// 填充ViewPager的数据适配器
		mHomeInfo_context_vp_pic.setAdapter(new MyVPadapter(imageViews));
		mHomeInfo_context_vp_pic.setOnPageChangeListener(new MyPageChangListener(
				imageViews));
		// The page count excludes the two padding copies. For example, three images give five
		// views and a count of 3.
		mHomeinfoContext_positionBar.setPageCount(imageViews.size() - 2);
		mHomeinfoContext_positionBar.setCurrentPage(0);// 初始位置设置为0
		// Index 1 is the first real image, because index 0 is the copy of the last one.
		mHomeInfo_context_vp_pic.setCurrentItem(1);// 设置初始化到第二项

	}

	/**
	 * Builds one ImageView per URL, then pads both ends for wrap-around, e.g. [a,b,c] becomes
	 * [c,a,b,c,a].
	 */
	private List<ImageView> getImageViewList(List<String> img_url) {
		List<ImageView> ImageViews = new LinkedList<ImageView>();
		for (String url : img_url) {
			ImageViews.add(getImageView(this, url));
		}
		// Padding happens only with two or more images, so a single image stays one page with no
		// wrap copies.
		if (ImageViews.size() >= 2) {
			ImageViews.add(0, getImageView(this, img_url.get(img_url.size() - 1)));
			ImageViews.add(ImageViews.size(), getImageView(this, img_url.get(0)));
		}
		return ImageViews;
	}

	/**
	 * Creates a page view and starts an asynchronous load into it. The view is returned at once
	 * and filled when loading completes.
	 */
	private ImageView getImageView(Context context, String url) {
		final ImageView imageView = new ImageView(context);
		imageView.setScaleType(ScaleType.FIT_XY);
		imageLoader.displayImage(url, imageView, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {

			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				// Replaces the loaded image with a square bitmap as wide as the screen. It also
				// records it in bitmap_main, which showShare uses, so the last image to finish
				// loading wins.
				if (loadedImage != null) {
					Bitmap newBitmap = BitmapUtils.createBitmapBySize(
							loadedImage, get_bitmap_new_width(),
							get_bitmap_new_width());
					imageView.setImageBitmap(newBitmap);
					bitmap_main = newBitmap;
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}
		});
		return imageView;
	}

	/********************************************************************************
	 * 房源_bean转房源_DB_Bean、
	 * 
	 * @param contextBean
	 * @return
	 ********************************************************************************/
	public MyReleaseHomeInfo getMyReleaseHomeInfo(
			HomeInfoContextBean contextBean) {
		// Copies the stored row's id when a record for this homeId exists, and null otherwise.
		// This keeps the saved object tied to the existing row.
		MyReleaseHomeInfo myReleaseHomeInfo = new MyReleaseHomeInfo();
		MyReleaseHomeInfo savedHomeInfo = dbHelper
				.read_MyReleaseInfo_From_HomeId(contextBean.id);
		if (savedHomeInfo == null) {
			myReleaseHomeInfo.setId(null);
		} else {
			myReleaseHomeInfo.setId(savedHomeInfo.getId());
		}

		myReleaseHomeInfo.setUserId(contextBean.user_id);
		myReleaseHomeInfo.setHomeId(contextBean.id);
		myReleaseHomeInfo.setTitle(contextBean.title);
		myReleaseHomeInfo.setDescription(contextBean.description);
		myReleaseHomeInfo.setContent(contextBean.content);
		myReleaseHomeInfo.setType(contextBean.type);
		myReleaseHomeInfo.setSale(contextBean.sale);
		// Images are stored as one string joined by "|"; getListfromPicList reverses this.
		myReleaseHomeInfo.setImg(getPicListStrings(contextBean.img));
		myReleaseHomeInfo.setSound(contextBean.sound);
		// State is always set to "1" for records saved from this screen.
		myReleaseHomeInfo.setState("1");
		myReleaseHomeInfo.setLatitude(contextBean.latitude);
		myReleaseHomeInfo.setLongitude(contextBean.longitude);
		return myReleaseHomeInfo;
	}

	/********************
	 * 保存MyReleaseHomeInfo到数据库
	 *******************/
	public void saveReleaseHomeInfo2DB(MyReleaseHomeInfo myReleaseHomeInfo) {
		dbHelper.addto_myReleaseHomeInfo(myReleaseHomeInfo);
	}

	/****************************************************************
	 * 房源_DB_bean转房源_bean
	 * 
	 ******************************************************************/
	public HomeInfoContextBean MyReleaseHomeInfoBean_2_HomeInfoContextBean(
			MyReleaseHomeInfo myReleaseHomeInfo) {
		// The release record has no like, distance or poster fields, so fixed defaults are used.
		// like_mark "0" makes updateView show the unliked icons, and distance "0" formats as 0.0.
		HomeInfoContextBean homeInfoContextBean = new HomeInfoContextBean();
		homeInfoContextBean.content = myReleaseHomeInfo.getContent();
		homeInfoContextBean.img = getListfromPicList(myReleaseHomeInfo.getImg());
		homeInfoContextBean.sound = myReleaseHomeInfo.getSound();
		homeInfoContextBean.user_id = myReleaseHomeInfo.getUserId();
		homeInfoContextBean.type = myReleaseHomeInfo.getType();
		homeInfoContextBean.title = myReleaseHomeInfo.getTitle();
		homeInfoContextBean.description = myReleaseHomeInfo.getDescription();
		homeInfoContextBean.sale = myReleaseHomeInfo.getSale();

		homeInfoContextBean.like_total = "0";
		homeInfoContextBean.distance = "0";
		homeInfoContextBean.user_name = "";
		homeInfoContextBean.user_img = null;
		homeInfoContextBean.user_sign = "";
		homeInfoContextBean.like_mark = "0";
		homeInfoContextBean.longitude = myReleaseHomeInfo.getLongitude();
		homeInfoContextBean.latitude = myReleaseHomeInfo.getLatitude();
		return homeInfoContextBean;
	}

	/****************************************************************
	 * 房源_DB_bean转房源_bean
	 * 
	 ******************************************************************/
	public HomeInfoContextBean HomeInfoBeanDB_2_HomeInfoContextBean(
			HomeInfoBeanDB homeInfoBeanDB) {
		// The general listing cache has no content, sound or coordinates, so those are blank or
		// null. As a side effect, this also saves the poster's id, name and avatar through
		// save_id_nick_img.
		HomeInfoContextBean homeInfoContextBean = new HomeInfoContextBean();
		homeInfoContextBean.content = "";
		homeInfoContextBean.img = getListfromPicList(homeInfoBeanDB.getImg());
		homeInfoContextBean.sound = null;
		homeInfoContextBean.user_id = homeInfoBeanDB.getUser_id();
		homeInfoContextBean.type = homeInfoBeanDB.getType();
		homeInfoContextBean.title = homeInfoBeanDB.getTitle();
		homeInfoContextBean.description = homeInfoBeanDB.getDescription();
		homeInfoContextBean.sale = homeInfoBeanDB.getSale();
		homeInfoContextBean.like_total = homeInfoBeanDB.getLike_total();
		homeInfoContextBean.distance = homeInfoBeanDB.getDistance();
		homeInfoContextBean.user_name = homeInfoBeanDB.getUser_name();
		homeInfoContextBean.user_img = homeInfoBeanDB.getUser_img();
		homeInfoContextBean.user_sign = homeInfoBeanDB.getUser_sign();
		homeInfoContextBean.like_mark = homeInfoBeanDB.getLike_mark();
		homeInfoContextBean.longitude = null;
		homeInfoContextBean.latitude = null;

		// 保存 用户id和图片到数据库
		save_id_nick_img(homeInfoContextBean.user_id,
				homeInfoContextBean.user_name, homeInfoContextBean.user_img);
		return homeInfoContextBean;
	}

	/****************************************************************
	 * 照片集合 -> 字符串
	 * 
	 ****************************************************************/
	public String getPicListStrings(List<String> picURL) {
		// Appends "|" after every URL, so [a,b] becomes "a|b|".
		String url = "";
		for (String string : picURL) {
			url += string + "|";
		}
		return url;
	}

	/*************************************************************************
	 * 字符串 -> 照片集合
	 *************************************************************/
	public List<String> getListfromPicList(String str_urls) {
		List<String> list = new LinkedList<>();
		// | 符号得转义
		String[] urls = str_urls.split("\\|");
		for (int i = 0; i < urls.length; i++) {
			list.add(urls[i]);
		}
		return list;
	}

	/**
	 * Restarts auto-scrolling only after data has loaded; onPause removed any pending message, so
	 * this resumes the loop.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (isLoadData) {
			handler.sendEmptyMessageDelayed(1, 3000);
		}

	}

	/**
	 * Builds the share link by replacing the {ID} placeholder in the template with homeId, then
	 * opens the share dialog with the title as text.
	 */
	private void showShare(String strtext, String homeId, Bitmap bitmap) {
		String url = "http://share.rental.example/{ID}.html";
		url = url.replace("{ID}", homeId);

		System.out.println(url);

		// SSO authorization is turned off and silent sharing is turned on before the content is
		// set.
		final OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// 启用快捷分享
		oks.setSilent(true);

		oks.setText(strtext);
		// url在微信、Facebook等平台中使用
		oks.setUrl(url);
		// The share image is the file path that BitmapUtils.bitmap2Path returns for the given
		// bitmap.
		oks.setImagePath(BitmapUtils.bitmap2Path(bitmap, this));
		// Each outcome only shows a short toast: failure, success or cancel.
		oks.setCallback(new PlatformActionListener() {

			@Override
			public void onError(Platform platform, int action, Throwable t) {
				Toast.makeText(HomeInfoContext.this,
						R.string.string_share_failure, Toast.LENGTH_SHORT)
						.show();
			}

			@Override
			public void onComplete(Platform platform, int action,
					HashMap<String, Object> res) {
				Toast.makeText(HomeInfoContext.this,
						R.string.string_share_success, Toast.LENGTH_SHORT)
						.show();
			}

			@Override
			public void onCancel(Platform platform, int action) {
				Toast.makeText(HomeInfoContext.this,
						R.string.string_share_cancel, Toast.LENGTH_SHORT)
						.show();
			}
		});

		oks.show(this);
	}

	/**
	 * Removes pending message-1 posts so the pager stops cycling while the activity is not
	 * visible.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		handler.removeMessages(1);
	}

	/**
	 * Also stops the loop on pause, so it never runs while another activity is in front; onResume
	 * restarts it.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		handler.removeMessages(1);
	}

	/**
	 * LOGOUT closes this screen; CONFICT opens MainActivity without finishing this one.
	 */
	public void onEventMainThread(EventBusNotice eventBusNotice) {
		if (eventBusNotice.getNoticeCode() == EventBusNotice.LOGOUT) {
			finish();
		} else if (eventBusNotice.getNoticeCode() == EventBusNotice.CONFICT) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
		}
	}

}
