/*
 * Shows one rental listing and lets the viewer act on it, choosing owner or non-owner mode by
 * comparing the listing's user id with the logged-in UID from DBHelper. It first fills the views
 * from whichever cached record the local database holds, then posts to the listing endpoint and
 * redraws everything from the server's "data" object. The listing bean from the server,
 * `contextBean`, is shared with the like, chat, head-picture and share handlers. The photo pager
 * is padded with copies of the first and last image so it can loop, and `handler` advances it on a
 * timer that runs only between a successful load or resume and the next pause or stop. Cancelling
 * a listing and logging out are both announced through EventBus.
 */
package com.example.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.chat.ChatActivity;
import com.example.bean.EventBusNotice;
import com.example.bean.HomeInfoContextBean;
import com.example.bean.HomeReleaseInfoCancelBean;
import com.example.database.DBHelper;
import com.example.database.HomeInfoBeanDB;
import com.example.database.MyReleaseHomeInfo;
import com.example.utils.BitmapUtils;
import com.example.utils.DensityUtil;
import com.example.utils.ToastUtils;
import com.example.widget.PopupWindow_Cancel2Release;
import com.example.widget.PopupWindow_Report;
import com.example.widget.PositionBar;
import com.example.widget.ReboundScrollView;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.image.SmartImageTask;
import com.loopj.android.image.SmartImageView;
import com.jalmetec.wellaren.R;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.NoTitle;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_homeinfo_context)
@NoTitle()
public class HomeInfoContext extends BaseActivity implements View.OnClickListener {
	/**
	 * Values for the `type` field: 0 for someone else's listing, which shows the chat bar and a
	 * Report action, and 1 for the user's own listing, which shows the cancel bar and an Edit
	 * action.
	 */
	public static final int TYPE_OTHER_HOME = 0;
	public static final int TYPE_OWNER_HOME = 1;

	/**
	 * Sent as the "type" parameter of the "deal" request in cancel2Release, chosen by which row of
	 * the cancel popup was tapped.
	 */
	public static final int TYPE_CANCEL_RELEASE_ALREAD_RENT = 1;
	public static final int TYPE_CANCEL_RELEASE_UNLIKE_RENT = 2;

	/**
	 * Sent as the "type" parameter of the "report" request; these values start at 2, not 0 or 1.
	 */
	public static final int TYPE_REPORT_ANGENCY = 2;
	public static final int TYPE_REPORT_FALSEHOOD = 3;
	public static final int TYPE_REPORT_OTHER = 4;

	@ViewById
	RelativeLayout homeinfo_rl, homeinfoContext_rl_charLayout,
			homeinfoContext_rl_cancel2Release;
	@ViewById
	LinearLayout actionbar_ll_back, actionbar_ll_rightText, action_ll_leftText;
	@ViewById
	TextView homeinfoContext_tv_distance, homeinfoContext_tv_msg,
			homeinfoContext_tv_price, actionbar_tv_title,
			homeinfoContext_tv_place_name, homeinfo_context_tv_like_num_context, homeinfoContext_tv_name,
			homeinfo_context_tv_rent_info, actionbar_tv_rightText,
			actionbar_iv_leftText, homeinfo_context_tv_setSvHeight;
	@ViewById
	ImageView actionbar_iv_back, homeinfoContext_iv_chart,
			homeinfoContext_iv_like_chart, actionbar_iv_rightBtn,
			homeinfo_context_iv_like_context;
	@ViewById
	ViewPager homeinfoContext_vp_pic;
	@ViewById
	SmartImageView homeinfoContext_iv_headpic, homeinfo_context_iv_bottom_pic;
	@ViewById
	ReboundScrollView homeinfo_context_scrollview;
	@ViewById
	PositionBar homeinfoContext_positionBar;

	/**
	 * Replaced by the Gson-parsed server listing in loadData; the like, chat and head-picture
	 * clicks read its id and user_id, so cached data alone does not update it.
	 */
	HomeInfoContextBean contextBean = new HomeInfoContextBean();
	List<String> img_url = new LinkedList<String>();
	/**
	 * Index into the padded pager list, where 1 is the first real photo and 0 and size-1 are the
	 * wrap-around copies.
	 */
	int mCurrentPagePosition = 1;
	List<SmartImageView> imageViews = new LinkedList<SmartImageView>();
	/**
	 * Mirrors the server's like_mark and decides whether the next like tap sends "add" or
	 * "cancel"; it is flipped only after the server answers with code 1.
	 */
	boolean isLikeMark = false, isLoop = true;
	/**
	 * Set when a page is selected and cleared when scrolling goes idle, so the silent jump off a
	 * padding copy happens once per settle.
	 */
	private boolean mIsChanged = false;
	private int type;
	/**
	 * Becomes true after the first successful load, and from then on onResume restarts the
	 * slideshow timer.
	 */
	private boolean isLoadData = false;
	/**
	 * Created in initView; message 1 means "advance the pager one page", and onPause and onStop
	 * clear it, so those callbacks expect initView to have run first.
	 */
	Handler handler;

	PopupWindow_Report reportPopUpWindow;

	/**
	 * Read from the launching Intent; a push launch supplies only "fang_id" and sets userId to
	 * "-1" and rentType to null.
	 */
	String homeId, rentType, userId;

	/**
	 * Holds the most recently loaded pager image after it is scaled to a square of screen width;
	 * the share action sends this bitmap.
	 */
	Bitmap bitmap_main;
	PopupWindow_Cancel2Release cancel2Release_PopupWindow;

	/**
	 * Runs once the annotated views are bound. It registers for EventBus events and reads the
	 * launch extras, fills the views from the database cache, sizes the pager and the bottom
	 * spacer, and then starts the network load. The event registration is undone in onDestroy.
	 */
	@AfterViews
	public void initView() {
		EventBus.getDefault().register(HomeInfoContext.this);
		dbHelper = DBHelper.getInstance(getApplicationContext());
		// Push launches carry a different key for the listing id and no owner id, so they always
		// take the non-owner branch unless the stored UID is "-1".
		boolean isPush = getIntent().getBooleanExtra("isPush", false);
		if (isPush) {
			homeId = getIntent().getStringExtra("fang_id");
			userId="-1";
			rentType = null;
		} else {
			homeId = getIntent().getStringExtra("homeId");
			rentType = getIntent().getStringExtra("rentType");
			userId = getIntent().getStringExtra("userId");
		}

		actionbar_iv_leftText.setVisibility(View.VISIBLE);

		homeinfo_context_iv_bottom_pic.setLayoutParams(getImageViewLayout());
		
		// Owner mode shows the cancel-listing bar and the text "Edit" in place of "Report"; the
		// owner's own release table is tried before the general listing cache.
		if (userId.equals(dbHelper.getUID())) {//左上方编辑  右上分享  按钮改变状态
			type = TYPE_OWNER_HOME;
			homeinfoContext_rl_charLayout.setVisibility(View.GONE);
			actionbar_iv_leftText.setText("编辑");
			homeinfoContext_rl_cancel2Release.setVisibility(View.VISIBLE);
			//业主房源 先从数据库取   然后联网获取

			MyReleaseHomeInfo myReleaseHomeInfo = dbHelper.read_MyReleaseInfo_From_HomeId(homeId);
			// Either cached branch may find nothing, leaving the views empty until loadData
			// succeeds.
			if (myReleaseHomeInfo != null) {//先从本地数据库取回数据显示着
				HomeInfoContextBean homeInfoContextBean = MyReleaseHomeInfoBean_2_HomeInfoContextBean(myReleaseHomeInfo);
				updateView(homeInfoContextBean);
			}else {
				HomeInfoBeanDB homeInfoBeanDB = dbHelper.read_homeInfo_One_by_homeId(homeId);
				if (homeInfoBeanDB != null) {
					updateView(HomeInfoBeanDB_2_HomeInfoContextBean(homeInfoBeanDB));
				}
			}

		} else {
			type = TYPE_OTHER_HOME;
			homeinfoContext_rl_charLayout.setVisibility(View.VISIBLE);
			homeinfoContext_rl_cancel2Release.setVisibility(View.GONE);
			actionbar_iv_leftText.setText("举报");

			//直接数据库取房源信息先显示着
			HomeInfoBeanDB homeInfoBeanDB = dbHelper.read_homeInfo_One_by_homeId(homeId);
			if (homeInfoBeanDB != null) {
				updateView(HomeInfoBeanDB_2_HomeInfoContextBean(homeInfoBeanDB));
			}
		}
		// rentType is null for push launches, so the title is left unset there; otherwise values 1
		// to 3 become a title string and any other number becomes an empty title.
		if (rentType != null) {
			actionbar_tv_title.setText(getTitle(Integer.parseInt(rentType)));
		}
		actionbar_iv_rightBtn.setVisibility(View.GONE);
		actionbar_tv_rightText.setText("分享");
		actionbar_tv_rightText.setVisibility(View.VISIBLE);
		actionbar_ll_rightText.setVisibility(View.VISIBLE);
		// A square pager as wide as the screen, e.g. 1080 by 1080 pixels on a 1080-pixel-wide
		// display.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				getPhonewidth(), getPhonewidth());
		homeinfoContext_vp_pic.setLayoutParams(layoutParams);
		homeinfoContext_vp_pic.setCurrentItem(0);
		// Each message 1 moves the pager forward one page and queues the next tick 4.2 s later, so
		// the loop goes on until onPause or onStop removes message 1; reaching a padding copy is
		// handled by the page listener.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					homeinfoContext_vp_pic
							.setCurrentItem(homeinfoContext_vp_pic
									.getCurrentItem() + 1);
					handler.sendEmptyMessageDelayed(1, 4200);
					break;

				default:
					break;
				}
			}

		};

		if (type == TYPE_OTHER_HOME) {
			System.out.println("type == TYPE_OTHER_HOME");
			// post() defers the measurement until after layout, when getHeight() is no longer 0;
			// the spacer becomes 1.5 times the bottom bar's height, e.g. a 120-pixel bar gives a
			// 180-pixel spacer.
			homeinfoContext_rl_charLayout.post(new Runnable() {
				@Override
				public void run() {
					ViewGroup.LayoutParams lp = homeinfo_context_tv_setSvHeight
							.getLayoutParams();
					lp.height = (int) (homeinfoContext_rl_charLayout
							.getHeight() * 1.5);
					homeinfo_context_tv_setSvHeight.setLayoutParams(lp);
				}
			});
		} else {
			System.out.println("type != TYPE_OTHER_HOME");
			homeinfoContext_rl_cancel2Release.post(new Runnable() {
				@Override
				public void run() {
					ViewGroup.LayoutParams lp = homeinfo_context_tv_setSvHeight
							.getLayoutParams();
					lp.height = (int) (homeinfoContext_rl_cancel2Release
							.getHeight() * 1.5);
					homeinfo_context_tv_setSvHeight.setLayoutParams(lp);
				}
			});
		}

		// The network refresh runs after the cached display, so server data overwrites whatever
		// the cache showed.
		loadData(homeId);
	}

	/**
	 * Scales through a Matrix to exactly w by h, with each axis stretched on its own; for example,
	 * a 200 by 100 bitmap sent to 400 by 400 uses factors 2 and 4.
	 */
	public Bitmap resizedBitmap(Bitmap bitmap, int w, int h) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float scaleWidth = ((float) w) / width;
		float scaleHeight = ((float) h) / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,
				matrix, true);
		return resizedBitmap;
	}

	public int get_bitmap_new_width() {
		return getPhonewidth();
	}

	/**
	 * Width in pixels of the default display, used as both sides of the square pager images.
	 */
	public int getPhonewidth() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	/**
	 * One button has two meanings: it opens the report popup for other people's listings and the
	 * editor for the user's own.
	 */
	@Click
	public void action_ll_leftText() {
		if (type == TYPE_OTHER_HOME) {
			reportHomeInfo();
		} else {
			editHomeInfo(homeId);
		}
	}

	@Click
	public void actionbar_ll_back() {
		finish();
	}

	/**
	 * The share text is whatever title the view shows now, cached or loaded, and the image is the
	 * latest pager bitmap, which may be null if no photo has loaded yet.
	 */
	@Click
	public void actionbar_ll_rightText() {
		showShare(homeinfoContext_tv_place_name.getText().toString(), homeId,
				bitmap_main);
	}

	/**
	 * Builds a new bottom popup on each tap; its listener maps the tapped row to a cancel type and
	 * dismisses the popup after any click.
	 */
	@Click
	public void homeinfoContext_btn_cancel2Release() {
		View.OnClickListener clickListener = new View.OnClickListener() {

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
				default:
					break;
				}

				cancel2Release_PopupWindow.dismiss();
			}
		};
		cancel2Release_PopupWindow = new PopupWindow_Cancel2Release(this,
				clickListener);
		cancel2Release_PopupWindow.showAtLocation(homeinfo_rl, Gravity.BOTTOM,
				0, 0);
	}

	/**
	 * Uses the server listing id from contextBean rather than the homeId extra, and passes the
	 * current like state so the request toggles it.
	 */
	@Click
	public void homeinfoContext_iv_like_chart() {
		String homeId = contextBean.id;
		try2LikeOrUnLike(isLikeMark, homeId,
				homeinfo_context_iv_like_context, homeinfoContext_iv_like_chart,
				homeinfo_context_tv_like_num_context);
	}

	/**
	 * Opens the poster's profile with the user_id from the last server load.
	 */
	@Click
	public void homeinfoContext_iv_headpic() {
		Intent intent = new Intent(HomeInfoContext.this, OtherUserInfo.class);
		intent.putExtra("userID", contextBean.user_id);
		startActivity(intent);
	}

	/**
	 * Opens a chat with the poster, passing the "userId" extra that ChatActivity reads.
	 */
	@Click
	public void homeinfoContext_iv_chart() {
		Intent intent = new Intent(HomeInfoContext.this, ChatActivity.class);
		intent.putExtra("userId", contextBean.user_id);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Shows the report popup; each of its three buttons sends a report with its own type, and any
	 * tap also dismisses the popup.
	 */
	private void reportHomeInfo() {
		View.OnClickListener clickListener = new View.OnClickListener() {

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
				default:
					break;
				}
				reportPopUpWindow.dismiss();
			}
		};
		reportPopUpWindow = new PopupWindow_Report(this, clickListener);
		reportPopUpWindow.showAtLocation(homeinfo_rl, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Opens the release editor in MODE_EDIT for this listing and closes this screen.
	 */
	private void editHomeInfo(String homeid) {
		Intent intent = new Intent(this, ReleaseHomeActivity_.class);
		intent.putExtra("homeid", homeid);
		intent.putExtra("mode", ReleaseHomeActivity.MODE_EDIT);
		startActivity(intent);
		finish();

	}

	/**
	 * Posts op "report" with the user's UID and token. Only a JSON answer with code 1 gives a
	 * success toast; other codes are silent, and a body that is not JSON only prints a stack
	 * trace.
	 */
	private void reportHomeInfo(int type, String homeId) {
		RequestParams params = new RequestParams();
		params.add("op", "report");
		params.add("id", dbHelper.getUID());
		params.add("token", dbHelper.getAccessToken());
		params.add("fang_id", homeId);
		params.add("type", type + "");
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.post(this, "https://api.homes.example/fang.php", params,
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
								ToastUtils.showMsg(HomeInfoContext.this,
										"举报成功");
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
	 * Maps rent type 1, 2 and 3 to the joint, entire and short rent strings; any other value
	 * returns "".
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
		default:
			break;
		}
		return str_type;
	}

	/**
	 * Posts op "deal" to take the listing down. A progress dialog is shown from onStart and hidden
	 * on both success and failure.
	 */
	private void cancel2Release(int type, String homeID) {
		RequestParams params = new RequestParams();
		params.add("op", "deal");
		params.add("id", dbHelper.getUID());
		params.add("token", dbHelper.getAccessToken());
		params.add("fang_id", homeID);
		params.add("type", type + "");
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.post("https://api.homes.example/fang.php", params,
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
							// On code 1, two EventBus events tell other screens the release list
							// changed and which home was cancelled, the local release row is
							// deleted, and this screen closes.
							if (code == 1) {
								EventBus.getDefault()
										.post(new EventBusNotice(
												"releaseHomeInfo_change"));
								EventBus.getDefault().post(
										new HomeReleaseInfoCancelBean(homeID));
								dbHelper.delete_myReleaseHomeInfo_One(homeID);
								HomeInfoContext.this.finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onStart() {
						super.onStart();
						showProgressDialog("正在取消...");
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
	 * Fetches the full listing (op "index", detail "1"). Success with code 1 is the only path that
	 * starts the slideshow, replaces contextBean and saves the owner's copy to the database.
	 */
	public void loadData(String homeId) {
		RequestParams params = new RequestParams();
		params.add("op", "index");
		params.add("id", dbHelper.getUID());
		params.add("token", dbHelper.getAccessToken());
		params.add("fang_id", homeId);
		params.add("detail", "1");
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.post("https://api.homes.example/fang.php", params,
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
								// From here on onResume may restart the timer; the first slide
								// change comes 3 s after the data arrives.
								isLoadData = true;
								handler.sendEmptyMessageDelayed(1, 3000);
								contextBean = getContextList(jsonObject
										.optJSONObject("data"));
								updateView(contextBean);
								// Only the owner's listings are copied into the release table,
								// which later feeds the owner branch of initView.
								if (contextBean.user_id.equals(dbHelper.getUID())) {
									MyReleaseHomeInfo myReleaseHomeInfo = getMyReleaseHomeInfo(contextBean);
									saveReleaseHomeInfo2DB(myReleaseHomeInfo);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onStart() {
						super.onStart();
						showProgressDialog("加载数据中...");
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
	 * Sends "cancel" when islike is true and "add" otherwise, then on code 1 updates both heart
	 * icons and the count. The views are passed in, so the count TextView must hold a plain
	 * integer string for parseInt.
	 */
	public void try2LikeOrUnLike(boolean islike, String home_ID, ImageView iv_like_context, 
			ImageView iv_like_chart,TextView tv_like_context) {
		RequestParams params = new RequestParams();
		if (islike) {
			params.add("op", "cancel");
		} else {
			params.add("op", "add");
		}
		params.add("id", dbHelper.getUID());
		params.add("token", dbHelper.getAccessToken());
		params.add("fang_id", home_ID);
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.post("https://api.homes.example/enjoy.php", params,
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
									iv_like_context.setImageDrawable(getResources()
											.getDrawable(R.drawable.shenhuixin_2x));
									iv_like_chart.setImageDrawable(getResources()
											.getDrawable(R.drawable.shenhuixin_2x));
									// The new count comes from the shown text, not from the
									// server: "5" becomes "4" on unlike, and "5" becomes "6" on
									// like.
									tv_like_context.setText((Integer
											.parseInt(tv_like_context
													.getText().toString()) - 1)
											+ "");
								} else {
									iv_like_context.setImageDrawable(getResources()
											.getDrawable(R.drawable.hongxin_2x));
									iv_like_chart.setImageDrawable(getResources()
											.getDrawable(R.drawable.huangxin_2x));
									tv_like_context.setText((Integer
											.parseInt(tv_like_context
													.getText().toString()) + 1)
											+ "");
								}
								// Flips the stored state only after the server confirms, so a
								// failed request leaves the next tap sending the same op.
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
	 * Maps the server's "data" object onto HomeInfoContextBean by field name through Gson.
	 */
	public HomeInfoContextBean getContextList(JSONObject jsonObject) {
		Gson gson = new Gson();
		HomeInfoContextBean infoContextBean = gson.fromJson(
				jsonObject.toString(), HomeInfoContextBean.class);
		return infoContextBean;
	}

	/**
	 * Rounds to one decimal with US symbols, so the decimal separator is a dot whatever the device
	 * locale; e.g. "12.34" becomes "12.3", which is put into the distance format string.
	 */
	private String getDistance(String distance) {
		DecimalFormat df = new DecimalFormat("#.0", new DecimalFormatSymbols(Locale.US));
		Double double_distance = Double.parseDouble(df.format(Double
				.parseDouble(distance)));
		String distanceFormat = getResources().getString(
				R.string.str_home_item_distance);
		String str_distance = String.format(distanceFormat, (double_distance.doubleValue() * 10 / 10) + "");
		return str_distance;
	}

	private String getPrice(String price) {
		String priceFormat = getResources().getString(
				R.string.str_home_item_price);
		String str_price = String.format(priceFormat, price);
		return str_price;
	}

	/**
	 * A layout 10 dp narrower than the screen and half as tall; on a 1080-pixel screen at density
	 * 3, 10 dp is 30 px, giving 1050 by 525.
	 */
	private LinearLayout.LayoutParams getImageViewLayout() {
		int screen_width = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getWidth();
		int image_width = screen_width - DensityUtil.dip2px(this, 10);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(image_width,
				image_width / 2);
		return layoutParams;
	}

	/**
	 * Redraws every field from a bean, cached or from the server, and rebuilds the pager adapter
	 * and page listener on each call. It also resets the position bar.
	 */
	public void updateView(HomeInfoContextBean contextBean) {
		// title
		homeinfoContext_tv_place_name.setText(contextBean.title);
		// distance
		homeinfoContext_tv_distance.setText(contextBean.distance);
		// description
		homeinfoContext_tv_msg.setText(contextBean.description);
		// sale
		homeinfoContext_tv_price.setText(contextBean.sale);
		homeinfo_context_tv_like_num_context.setText(contextBean.like_total);
		// An empty map URL leaves the map image's visibility as it was.
		if (!TextUtils.isEmpty(contextBean.map_img_url)) {
			homeinfo_context_iv_bottom_pic.setVisibility(View.VISIBLE);
			homeinfo_context_iv_bottom_pic.setImageUrl(contextBean.map_img_url);
		}

		// Only "1" and "0" change the heart icons and isLikeMark; any other value keeps the
		// previous state.
		if (contextBean.like_mark.equals("1")) {
			isLikeMark = true;
			homeinfo_context_iv_like_context.setImageDrawable(getResources()
					.getDrawable(R.drawable.hongxin_2x));
			homeinfoContext_iv_like_chart.setImageDrawable(getResources()
					.getDrawable(R.drawable.huangxin_2x));
		} else if (contextBean.like_mark.equals("0")) {
			isLikeMark = false;
			homeinfo_context_iv_like_context.setImageDrawable(getResources()
					.getDrawable(R.drawable.shenhuixin_2x));
			homeinfoContext_iv_like_chart.setImageDrawable(getResources()
					.getDrawable(R.drawable.shenhuixin_2x));
		}
		// username
		homeinfoContext_tv_name.setText(contextBean.user_name);
		// userimg
		homeinfoContext_iv_headpic.setImageUrl(contextBean.user_img);
		homeinfoContext_iv_headpic.setRoundRect(true);

		//content
		homeinfo_context_tv_rent_info.setText(contextBean.content);
		// These replace the raw distance and price set above with the formatted strings, so the
		// formatted text is what stays visible.
		homeinfoContext_tv_distance.setText(getDistance(contextBean.distance));
		// sale
		homeinfoContext_tv_price.setText(getPrice(contextBean.sale));
		img_url = contextBean.img;
		imageViews = getImageViewList(img_url);
		homeinfoContext_vp_pic
				.setAdapter(new MyVPadapter(imageViews));
		homeinfoContext_vp_pic
				.setOnPageChangeListener(new MyPageChangListener(imageViews));
		// The bar counts only real photos, so the two padding copies are taken off; with 3 photos
		// the list has 5 views and the bar 3 pages.
		homeinfoContext_positionBar.setPageCount(imageViews.size() - 2);
		homeinfoContext_positionBar.setCurrentPage(0);
		// Item 1 is the first real photo, because item 0 is the copy of the last photo.
		homeinfoContext_vp_pic.setCurrentItem(1);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(HomeInfoContext.this);
	}

	/**
	 * Builds one view per URL; for photos a, b and c the result is c, a, b, c, a. Fewer than two
	 * URLs get no padding.
	 */
	private List<SmartImageView> getImageViewList(List<String> img_url) {
		List<SmartImageView> smartImageViews = new LinkedList<SmartImageView>();
		for (String url : img_url) {
			smartImageViews.add(getSmartImageView(this, url));
		}
		// pad both ends with copies of the last and first image so the pager can loop
		if (smartImageViews.size() >= 2) {
			smartImageViews.add(0, getSmartImageView(this,
					img_url.get(img_url.size() - 1)));
			smartImageViews.add(smartImageViews.size(),
					getSmartImageView(this, img_url.get(0)));
		}
		return smartImageViews;
	}

	/**
	 * Each view loads its URL itself; on load the bitmap is scaled to a square of screen width and
	 * also stored as the share image, so the last image to finish loading wins.
	 */
	private SmartImageView getSmartImageView(Context context, String url) {
		final SmartImageView smartImageView = new SmartImageView(context);
		smartImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		smartImageView.setImageUrl(url, new SmartImageTask.OnCompleteListener() {

			@Override
			public void onComplete(Bitmap bitmap) {
				if (bitmap != null) {
					Bitmap newBitmap = BitmapUtils.createBitmapBySize(bitmap,
							get_bitmap_new_width(), get_bitmap_new_width());
					smartImageView.setImageBitmap(newBitmap);
					bitmap_main = newBitmap;
				}
			}
		});
		return smartImageView;
	}

	/**
	 * Serves the prebuilt image views; each page returns the view itself as its key.
	 */
	class MyVPadapter extends PagerAdapter {
		private List<SmartImageView> imageViews;

		public MyVPadapter(List<SmartImageView> imageViews) {
			super();
			this.imageViews = imageViews;
		}

		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Valid because instantiateItem returns the view itself as the key.
			return arg0 == arg1;
		}

		/**
		 * Adds the prebuilt view at that position to the pager, so each view object has a single
		 * page slot.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {

			container.addView(imageViews.get(position));
			return imageViews.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(imageViews.get(position));
		}

	}

	class MyPageChangListener implements ViewPager.OnPageChangeListener {
		private List<SmartImageView> imageViews;

		public MyPageChangListener(List<SmartImageView> imageViews) {
			super();
			this.imageViews = imageViews;
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// After a swipe or timer move settles on a padding copy, this jumps without animation
			// to the matching real page, which makes the loop look seamless.
			if (state == ViewPager.SCROLL_STATE_IDLE && mIsChanged) {
				mIsChanged = false;
				homeinfoContext_vp_pic.setCurrentItem(mCurrentPagePosition,
						false);
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int pPosition) {
			// Set the current position only when the scroll stops
			mIsChanged = true;
			// With 3 photos (5 views), landing on 4 maps to 1 and landing on 0 maps to 3;
			// positions 1 to 3 are kept as they are.
			if (pPosition > imageViews.size() - 2) {
				mCurrentPagePosition = 1;
			} else if (pPosition < 1) {
				mCurrentPagePosition = imageViews.size() - 2;
			} else {
				mCurrentPagePosition = pPosition;
			}
			System.out.println("当前位置:" + mCurrentPagePosition);
			// The bar is zero-based over real photos, so pager index 1 becomes bar page 0.
			homeinfoContext_positionBar.setCurrentPage(mCurrentPagePosition - 1);
		}
	}

	/**
	 * Restarts the slideshow after a pause only when data has loaded; before that the first tick
	 * is scheduled by loadData.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (isLoadData) {
			handler.sendEmptyMessageDelayed(1, 3000);
		}
	}

	/**
	 * Shares the listing through OnekeyShare.
	 * 
	 * @param strtext
	 * @param homeId
	 * @param bitmap
	 */
	private void showShare(String strtext, String homeId, Bitmap bitmap) {
		// The listing id is put in place of the {ID} placeholder to build the page link that is
		// shared.
		final String ONE_KEY_SHARE_URL = "http://share.homes.example/{ID}.html";
		String url = ONE_KEY_SHARE_URL.replace("{ID}", homeId);
		System.out.println(url);
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		oks.setSilent(true);
		oks.setText(strtext);
		oks.setUrl(url);
		// The bitmap is written out through BitmapUtils because the share dialog takes a file path
		// for its image.
		oks.setImagePath(BitmapUtils.bitmap2Path(bitmap, HomeInfoContext.this));
		oks.setCallback(new PlatformActionListener() {

			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				Toast.makeText(HomeInfoContext.this, "分享失败",
						Toast.LENGTH_SHORT).show();

			}

			@Override
			public void onComplete(Platform arg0, int arg1,
					HashMap<String, Object> arg2) {
				Toast.makeText(HomeInfoContext.this, "分享成功",
						Toast.LENGTH_SHORT).show();

			}

			@Override
			public void onCancel(Platform arg0, int arg1) {
				Toast.makeText(HomeInfoContext.this, "分享取消",
						Toast.LENGTH_SHORT).show();

			}
		});

		oks.show(HomeInfoContext.this);
	}

	/**
	 * Both onPause and onStop clear pending ticks so the pager does not advance while the screen
	 * is hidden.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		handler.removeMessages(1);
	}

	@Override
	protected void onPause() {
		super.onPause();
		handler.removeMessages(1);
	}

	/**
	 * Converts a server listing into a release-table record, carrying over the stored row id when
	 * a record for this home already exists; images are stored as one pipe-joined string and the
	 * state is always "1".
	 */
	public MyReleaseHomeInfo getMyReleaseHomeInfo(HomeInfoContextBean contextBean) {
		MyReleaseHomeInfo myReleaseHomeInfo = new MyReleaseHomeInfo();
		MyReleaseHomeInfo myReleaseHomeInfo_read_from_db = dbHelper
				.read_MyReleaseInfo_From_HomeId(contextBean.id);
		if (myReleaseHomeInfo_read_from_db == null) {
			myReleaseHomeInfo.setId(null);
		} else {
			myReleaseHomeInfo.setId(myReleaseHomeInfo_read_from_db.getId());
		}
		myReleaseHomeInfo.setUserId(contextBean.user_id);
		myReleaseHomeInfo.setHomeId(contextBean.id);
		myReleaseHomeInfo.setTitle(contextBean.title);
		myReleaseHomeInfo.setDescription(contextBean.description);

		myReleaseHomeInfo.setContent(contextBean.content);
		myReleaseHomeInfo.setType(contextBean.type);
		myReleaseHomeInfo.setSale(contextBean.sale);

		myReleaseHomeInfo.setImg(getPicListStrings(contextBean.img));
		myReleaseHomeInfo.setSound(contextBean.sound);
		myReleaseHomeInfo.setState("1");
		myReleaseHomeInfo.setLatitude(contextBean.latitude);
		myReleaseHomeInfo.setLongitude(contextBean.longitude);
		return myReleaseHomeInfo;
	}

	public void saveReleaseHomeInfo2DB(MyReleaseHomeInfo myReleaseHomeInfo) {
		dbHelper.addto_myReleaseHomeInfo(myReleaseHomeInfo);
	}

	/**
	 * Builds a display bean from the owner's release record. Fields that table lacks get defaults,
	 * so the view shows 0 likes, distance "0" and the empty heart until the network load replaces
	 * them.
	 */
	public HomeInfoContextBean MyReleaseHomeInfoBean_2_HomeInfoContextBean(MyReleaseHomeInfo myReleaseHomeInfo){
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

	/**
	 * Builds a display bean from the general listing cache, which has no content, sound or
	 * coordinates. It also passes the poster's id, name and image to save_id_nick_img.
	 */
	public HomeInfoContextBean HomeInfoBeanDB_2_HomeInfoContextBean(HomeInfoBeanDB homeInfoBeanDB){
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
		homeInfoContextBean.longitude =null;
		homeInfoContextBean.latitude = null;
		save_id_nick_img(homeInfoContextBean.user_id,homeInfoContextBean.user_name,homeInfoContextBean.user_img);
		return homeInfoContextBean;
	}

	/**
	 * Joins URLs with a pipe after every entry, e.g. a and b give "a|b|"; an empty list gives "".
	 */
	public String getPicListStrings(List<String> picURL){
		String url = "";
		for (String string : picURL) {
			url = url+string+"|";
		}
		return url;
	}

	/**
	 * Reverses getPicListStrings: the pipe is escaped because split takes a regex, and
	 * String.split drops trailing empty strings, so "a|b|" gives a and b.
	 */
	public List<String> getListfromPicList(String str_urls){
		List<String> list = new LinkedList<String>();
		String[] urls = str_urls.split("\\|");
		for (int i = 0;i< urls.length;i++) {
			list.add	( urls[i]);
		}
		return list;
	}

	/**
	 * EventBus calls this on the main thread for each posted EventBusNotice; "logout" closes this
	 * screen, and "confict" opens MainActivity_ without finishing this one.
	 */
	public void onEventMainThread(EventBusNotice eventBusNotice) {
		if (eventBusNotice.getNoticeType().equals("logout")) {//登出
			finish();
		}else if (eventBusNotice.getNoticeType().equals("confict")) {//confict冲突登出
			Intent intent = new Intent(this, MainActivity_.class);
			startActivity(intent);
		}
	}
}
