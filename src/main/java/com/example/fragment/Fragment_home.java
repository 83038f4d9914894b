/*
 * Shows a paged, pull-to-refresh list of rental listings and keeps a local database copy of it. On
 * view creation the list is first filled from the database cache. The first network load waits for
 * a location event, and later loads come from pull gestures or EventBus notices. Each load posts
 * parameters built from the stored filter row and the 1-based page counter cur_page, then either
 * replaces or extends homeDataBeans and writes the whole list back to the cache. MyListBaseAdapter
 * reads homeDataBeans directly, and tapping a row's heart posts a like that updates both the row
 * and its bean.
 */
package com.example.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.activity.ChooseActivity_;
import com.example.activity.HomeInfoContext_;
import com.example.bean.EventBusNotice;
import com.example.bean.HomeDataBean;
import com.example.bean.HomeReleaseInfoCancelBean;
import com.example.database.ChooseInfoDB;
import com.example.database.DBHelper;
import com.example.database.HomeInfoBeanDB;
import com.example.eventbusBean.LocationInfo;
import com.example.utils.BitmapUtils;
import com.example.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.image.SmartImageTask;
import com.loopj.android.image.SmartImageView;
import com.jalmetec.wellaren.R;

import de.greenrobot.event.EventBus;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A click on the right action-bar container opens the filter screen. EventBus callbacks arrive
 * between registration in onCreateView and unregistration in onDestroyView.
 */
public class Fragment_home extends BaseFragment implements View.OnClickListener {

	/**
	 * 上拉加载更多
	 */
	public static final int PULLUP = 0;

	/**
	 * 下拉刷新最新
	 */
	public static final int PULLDOWN = 1;

	/**
	 * 初始化
	 */
	public static final int INIT = 3;

	/**
	 * Full-width, wrap-content parameters given to the list footer so it spans the list.
	 */
	private AbsListView.LayoutParams layoutParams;

	/**
	 * The list the adapter reads on every call; it is reassigned as well as mutated, so any code
	 * holding an older reference may see stale data.
	 */
	private List<HomeDataBean> homeDataBeans = new ArrayList<HomeDataBean>();

	private PullToRefreshListView pullToRefreshListView;

	private MyListBaseAdapter listBaseAdapter;

	private TextView tv_actionbar_title;

	private TextView fragment_home_listview_tv_footer;

	/** 租房类型的角标图片 */
	private List<Bitmap> rent_type_bitmap = new LinkedList<Bitmap>();

	/**
	 * Created anew by every showLoadDialog call, so hideLoadDialog only dismisses the most recent
	 * one.
	 */
	private ProgressDialog progressDialog;

	/** 返回按钮 */
	private ImageView iv_back;

	/** 右边的按钮 */
	private ImageView iv_right;

	/** 右边按钮的容器 */
	private LinearLayout action_ll_rightbtn;

	/** 页码 */
	private int cur_page = 1;

	/** 顶部的图片显示 */
	RelativeLayout.LayoutParams iv_home_layoutparams;

	/** 位图的新的宽度 */
	private int pic_width;

	/** 脚部提示 */
	private View footer;

	/**
	 * Source of the user id, token, coordinates, filter row and listing cache for every request.
	 */
	private DBHelper dbHelper;

	/**
	 * Becomes false after the first location-driven load, so later LocationInfo events do not
	 * reload.
	 */
	boolean isFristTime_entry = true;

	/**
	 * The order matters: dbHelper must be set before initView, because initLoadParam inside
	 * initView reads and writes through it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home, null);
		// Registration happens here and unregistration in onDestroyView, so the event handlers
		// only run while this view exists.
		EventBus.getDefault().register(this);
		dbHelper = DBHelper.getInstance(getActivity());
		initView(view);
		// Square side for each listing's main picture, computed once per view; for example a 1080
		// px wide screen at density 3 gives 1080 - 2 * 30 = 1020.
		pic_width = get_bitmap_new_width();
		iv_home_layoutparams = new RelativeLayout.LayoutParams(pic_width,
				pic_width);// 使用图片的像素宽高为参数
		// Cached rows appear at once, before any network response arrives.
		homeDataBeans = getHomeDataBean_fromDB();
		listBaseAdapter = new MyListBaseAdapter(getActivity());
		footer.setLayoutParams(layoutParams);
		ListView lv = pullToRefreshListView.getRefreshableView();
		// The footer is added as non-selectable, and before setAdapter, so it sits below the data
		// rows and ignores taps.
		lv.addFooterView(footer, null, false);
		hideFooter();
		pullToRefreshListView.setAdapter(listBaseAdapter);
		return view;
	}

	/**
	 * Builds the footer and action bar and wires the pull listeners. It also decodes the three
	 * corner badges that getView overlays on pictures.
	 */
	public void initView(View view) {
		// Resets the stored filter so every new view starts with the unfiltered plain list.
		initLoadParam();
		layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT);
		footer = LayoutInflater.from(getActivity()).inflate(
				R.layout.listview_footer, null);
		fragment_home_listview_tv_footer = (TextView) footer
				.findViewById(R.id.fragment_home_listview_tv_footer);

		iv_back = (ImageView) view.findViewById(R.id.actionbar_iv_back);
		iv_right = (ImageView) view.findViewById(R.id.actionbar_iv_rightBtn);
		action_ll_rightbtn = (LinearLayout) view
				.findViewById(R.id.action_ll_rightbtn);
		tv_actionbar_title = (TextView) view
				.findViewById(R.id.actionbar_tv_title);
		tv_actionbar_title.setText(getString(R.string.app_name));
		pullToRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.pull_to_refresh_listview);

		iv_back.setVisibility(View.GONE);
		iv_right.setImageDrawable(getResources().getDrawable(
				R.drawable.shaixuan_2x));
		action_ll_rightbtn.setOnClickListener(this);

		pullToRefreshListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(getActivity(),
								HomeInfoContext_.class);
						// The pull-to-refresh list puts one header row ahead of the data, so
						// tapped position 1 maps to homeDataBeans index 0.
						intent.putExtra("homeId",
								homeDataBeans.get(position - 1).id);
						intent.putExtra("rentType",
								homeDataBeans.get(position - 1).type);
						intent.putExtra("userId",
								homeDataBeans.get(position - 1).user_id);
						getActivity().startActivity(intent);
					}
				});
		// BOTH enables pull-down refresh and pull-up paging. It is narrowed to PULL_FROM_START
		// once the server returns an empty page.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefreshListView.setScrollbarFadingEnabled(true);// 设置滚动条是否渐隐

		pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					/**
					 * 下拉的匡视图直接到起始位置会激发这个函数
					 */
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 设置下拉刷新框框的文字更新描述
						String updateTime = DateUtils.formatDateTime(
								getActivity(), System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(
										"上次更新时间:" + updateTime);
						// A refresh always restarts from page 1, so loadData(PULLDOWN) replaces
						// the whole list.
						cur_page = 1;
						loadData(PULLDOWN);
						// 去除底部脚部
						pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
						hideFooter();

					}

					/**
					 * 拉到底部激发这个函数
					 */
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The page is advanced before the request; loadData rolls it back on a
						// failed or unparsable response so the next pull retries the same page.
						cur_page++;
						loadData(PULLUP);

					}
				});
		// The arguments select only the bottom loading layout, so these labels apply to pull-up
		// paging alone.
		ILoadingLayout endLabels = pullToRefreshListView.getLoadingLayoutProxy(
				false, true);
		endLabels.setPullLabel("上拉加载更多");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("正在刷新");// 刷新时
		endLabels.setReleaseLabel("放开加载");// 上拉达到一定距离时，显示的提示

		// Badge i is stored at index i, and getView reads it as type - 1, so listing types 1 to 3
		// map to badges 0 to 2.
		for (int i = 0; i < 3; i++) {
			rent_type_bitmap.add(getBitmapFormRes(i));
		}
	}

	/** 初始化一些参数 */
	private void initLoadParam() {
		// Keeps the last filter row but clears the price range and scope and sets type to -1,
		// which getParams reads as no type filter. With no row yet, a fresh row with type -1 is
		// written instead.
		ChooseInfoDB chooseInfoDB = dbHelper.read_ChooseInfoTable_From_LastNote();
		if (chooseInfoDB == null) {
			chooseInfoDB = new ChooseInfoDB(null, null, null, "-1", null, null, null, null);
		}else{
			chooseInfoDB.setSale_begin(null);
			chooseInfoDB.setSale_end(null);
			chooseInfoDB.setScope(null);
			chooseInfoDB.setType("-1");
		}
		dbHelper.addto_ChooseInfoTable_forOne(chooseInfoDB);
	}

	/**
	 * Only the right action-bar container has this fragment as its click listener; every other id
	 * falls through.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.action_ll_rightbtn:
			// 选择页
			Intent intent = new Intent(getActivity(),
					ChooseActivity_.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 将第二张图叠加在第一张图的左上角
	 * 
	 * @param firstBitmap
	 * @param secondBitmap
	 * @return
	 */
	private Bitmap mergeBitmap(Bitmap firstBitmap, Bitmap secondBitmap) {
		// The result has the first bitmap's size and config, so a larger second bitmap is clipped
		// at the edges.
		Bitmap bitmap = Bitmap.createBitmap(firstBitmap.getWidth(),
				firstBitmap.getHeight(), firstBitmap.getConfig());
		Canvas canvas = new Canvas(bitmap);
		canvas.drawBitmap(firstBitmap, new Matrix(), null);
		// The badge is drawn unscaled at the top-left corner over the picture.
		canvas.drawBitmap(secondBitmap, 0, 0, null);
		return bitmap;
	}

	/**
	 * 0 表示 合租 1 表示 整租 2 表示短租
	 * 
	 * @param type
	 * @return
	 */
	private Bitmap getBitmapFormRes(int type) {
		// Only types 0 to 2 are requested; any other value leaves the stream null before decoding.
		InputStream is = null;
		switch (type) {
		case 0:
			// 生成bitmap
			is = getResources().openRawResource(R.drawable.hezuzu_2x);
			break;
		case 1:
			// 生成bitmap
			is = getResources().openRawResource(R.drawable.zhengzu_2x);
			break;
		case 2:
			// 生成bitmap
			is = getResources().openRawResource(R.drawable.duanzu_2x);
			break;
		default:
			break;
		}
		Bitmap mBitmap = BitmapFactory.decodeStream(is);
		return mBitmap;
	}

	/**
	 * 获取 筛选租房信息列表参数
	 * 
	 * @return
	 */
	private RequestParams getParamsSearch() {
		// Builds the filtered-search request from the last stored filter row. Sale range and scope
		// are parsed as doubles and multiplied by 1000, so a stored "1.5" is sent as "1500.0".
		RequestParams requestParams = new RequestParams();
		ChooseInfoDB chooseInfoDB = dbHelper.read_ChooseInfoTable_From_LastNote();
		requestParams.add("op", "search");
		requestParams.add("id", dbHelper.getUID());
		requestParams.add("token", dbHelper.getAccessToken());
		requestParams.add("longitude", dbHelper.getlongitude());
		requestParams.add("latitude", dbHelper.getlatitude());
		requestParams.add("type", chooseInfoDB.getType());
		requestParams.add("sale_begin", ""
				+ (Double.parseDouble(chooseInfoDB.getSale_begin()) * 1000));
		requestParams.add("sale_end", ""
				+ (Double.parseDouble(chooseInfoDB.getSale_end()) * 1000));
		requestParams.add("scope", ""
				+ (Double.parseDouble(chooseInfoDB.getScope()) * 1000));
		requestParams.add("page", cur_page + "");
		requestParams.add("system_info", "android");
		requestParams.add("system_version", "1.0");
		System.out.println("page:" + cur_page);
		return requestParams;
	}

	/**
	 * 获取 租房信息列表参数
	 * 
	 * @return
	 */
	private RequestParams getParamsHome() {
		// Builds the plain listing request, which sends only identity, position and page, with no
		// filter fields.
		RequestParams requestParams = new RequestParams();
		requestParams.add("op", "plist");
		requestParams.add("id", dbHelper.getUID());
		requestParams.add("token", dbHelper.getAccessToken());
		requestParams.add("longitude", dbHelper.getlongitude());
		requestParams.add("latitude", dbHelper.getlatitude());
		requestParams.add("page", cur_page + "");
		requestParams.add("system_info", "android");
		requestParams.add("system_version", "1.0");
		return requestParams;
	}

	/**
	 * Chooses the request from the stored filter type: -1 builds the plain list request, and any
	 * other number builds the search request. With no stored row the result is null.
	 */
	private RequestParams getParams() {
		
		ChooseInfoDB chooseInfoDB = dbHelper.read_ChooseInfoTable_From_LastNote();
		RequestParams requestParams = null;
		if (chooseInfoDB != null) {
			// The stored type must be an integer string; initLoadParam always writes "-1" here.
			int type = Integer.parseInt(chooseInfoDB.getType());
			Log.e("fragment_home",""+type);
			// -1 表示未筛选类型
			if (type == -1) {
				requestParams = this.getParamsHome();
			} else {
				requestParams = this.getParamsSearch();
			}
		}
		return requestParams;
	}

	/**
	 * Type is one of INIT, PULLDOWN or PULLUP and decides whether a non-empty page replaces the
	 * list, is appended to it, or is ignored. The page number comes from cur_page at the moment
	 * getParams runs.
	 */
	private void loadData(final int type) {

		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.post("https://api.rental.example/index.php", getParams(),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] headers,
							byte[] response) {
						String context = new String(response);
						System.out.println(context);
						// The refresh spinner is stopped before parsing, so it also ends when the
						// reply is rejected or malformed.
						pullToRefreshListView.onRefreshComplete();
						try {
							JSONObject jsonObject = new JSONObject(context);
							int code = jsonObject.optInt("code");
							if (code != 1) {
								// Only a pull-up had advanced cur_page, so only a pull-up undoes
								// it; for example a failed page 3 returns cur_page to 2.
								if (type == PULLUP) cur_page--;
								ToastUtils.showMsg(pullToRefreshListView.getContext(), "获取租房信息失败");
							} else {
								JSONArray jsonArray = jsonObject
										.getJSONArray("data");
								// An empty page on INIT or PULLDOWN matches no branch, so the list
								// shown before the request stays as it was.
								if (getDataList(jsonArray).size() != 0
										&& (type == INIT || type == PULLDOWN)) {
									// The parsed page becomes the new list, and the cache is
									// rewritten to match it.
									homeDataBeans = getDataList(jsonArray);
									saveHomeDataBeans2DB(homeDataBeans);
								} else if (getDataList(jsonArray).size() != 0
										&& type == PULLUP) {
									// Appends the page and then rewrites the cache with the whole
									// accumulated list, not just the new page.
									homeDataBeans.addAll(getDataList(jsonArray));
									saveHomeDataBeans2DB(homeDataBeans);
								} else if (getDataList(jsonArray).size() == 0
										&& type == PULLUP) {
									// 没有更多数据，只允许下拉并显示脚部
									pullToRefreshListView
											.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
									// cur_page stays at the empty page here; the next pull-down or
									// notice resets it to 1.
									ToastUtils.showMsg(pullToRefreshListView.getContext(), "没有更多了！");
									showFooter();
								}
								listBaseAdapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							// A malformed body is treated like a failed request for paging, so the
							// page counter is restored.
							if (type == PULLUP) cur_page--;
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1,
							byte[] response, Throwable arg3) {
						pullToRefreshListView.onRefreshComplete();
						// The same rollback as for a rejected reply keeps cur_page pointing at the
						// last page that loaded.
						if (type == PULLUP) cur_page--;
						ToastUtils.showMsg(pullToRefreshListView.getContext(), R.string.netWorkError);
					}

					@Override
					public void onStart() {
						super.onStart();
					}
				});

	}

	/**
	 * Uses Gson with a TypeToken so the JSON array becomes an ArrayList of HomeDataBean rather
	 * than raw maps.
	 */
	private ArrayList<HomeDataBean> getDataList(JSONArray jsonArray) {
		Type listType = new TypeToken<ArrayList<HomeDataBean>>() {
		}.getType();
		Gson gson = new Gson();
		return gson.fromJson(jsonArray.toString(), listType);
	}

	/**
	 * Rounds the distance string to one decimal and fills it into the distance string resource.
	 * For example "2.36" formats to "2.4", and "0.04" formats to ".0", which parses back as 0.0.
	 */
	private String getDistance(String distance) {
		// US symbols force a '.' decimal separator, so Double.parseDouble can read the formatted
		// text back in any locale.
		DecimalFormat df = new DecimalFormat("#.0", new DecimalFormatSymbols(Locale.US));
		Double double_distance = Double.parseDouble(df.format(Double
				.parseDouble(distance)));
		String distanceFormat = this.getResources().getString(
				R.string.str_home_item_distance);
		// Multiplying by 10.0 and dividing by 10.0 leaves the already rounded value as it is, so
		// 2.4 stays "2.4".
		String str_distance = String.format(distanceFormat,
				String.valueOf(double_distance * 10.0 / 10.0));
		return str_distance;
	}

	/**
	 * Inserts the raw price string unchanged into the price string resource.
	 */
	private String getPrice(String price) {
		String priceFormat = this.getResources().getString(
				R.string.str_home_item_price);
		String str_price = String.format(priceFormat, price);
		return str_price;
	}

	/**
	 * 重设bitmap的大小
	 * 
	 * @param bitmap
	 * @param newWidth
	 * @param newHeight
	 * @return
	 */
	public Bitmap resizedBitmap(Bitmap bitmap, int newWidth, int newHeight) {
		// 获取这个图片的宽和高
		int width = bitmap.getWidth();
		// The scale factors are the target size divided by the source size; for example 1000x500
		// to 500x500 gives 0.5 across and 1.0 down.
		int height = bitmap.getHeight();
		// 计算缩放率，新尺寸除原始尺寸
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// 创建操作图片用的matrix对象
		Matrix matrix = new Matrix();
		// 缩放图片动作
		matrix.postScale(scaleWidth, scaleHeight);
		// The filter flag is true, so the scaled pixels are smoothed rather than
		// nearest-neighbour.
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,
				matrix, true);
		return resizedBitmap;
	}

	/**
	 * 获取位图的新的宽度
	 * 
	 * @return
	 */
	public int get_bitmap_new_width() {
		// A 10 dp margin is taken off each side of the screen width.
		return getPhonewidth() - Dp2Px(10) * 2;
	}

	/**
	 * 获取手机的屏幕宽度
	 * 
	 * @return
	 */
	public int getPhonewidth() {
		// Reads the physical pixel width of the activity's default display, so a later rotation
		// changes the result.
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		return width;
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public int Dp2Px(float dp) {
		final float scale = getActivity().getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel, so 10 dp at density 3.0
		// gives 30.5, which truncates to 30.
		return (int) (dp * scale + 0.5f);
	}

	/**
	 * Posts a like for one listing. Only a reply with code 1 changes state: the heart turns red
	 * and is disabled, the shown count goes up by one, and the bean at index i records the like.
	 * Any other code leaves everything as it was.
	 */
	public void isEnjoy(final int i, final String homeInfoId,
			final ImageView imageView, final TextView textView) {
		RequestParams params = new RequestParams();
		params.add("op", "add");
		params.add("id", dbHelper.getUID());
		params.add("token", dbHelper.getAccessToken());
		params.add("fang_id", homeInfoId);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://api.rental.example/enjoy.php", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] headers, byte[] response) {
				String context = new String(response);
				System.out.println(context);
				try {
					JSONObject jsonObject = new JSONObject(context);
					int code = jsonObject.optInt("code");
					// Any code other than 1, and a malformed body, leave the row unchanged and
					// show nothing.
					if (code == 1) {
						imageView.setImageDrawable(imageView.getResources().getDrawable(
								R.drawable.hongxin_2x));
						imageView.setEnabled(false);
						textView.setText(Integer.parseInt(textView.getText()
								.toString())
								+ 1 + "");
						// The bean is updated too, so a later getView redraws the row as liked
						// with the new total; for example "7" becomes "8".
						homeDataBeans.get(i).like_mark = "1";
						homeDataBeans.get(i).like_total = Integer
								.parseInt(homeDataBeans.get(i).like_total)
								+ 1 + "";
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] response,
					Throwable arg3) {
				ToastUtils.showMsg(imageView.getContext(), R.string.netWorkError);
			}
		});
	}

	/**
	 * Either notice type reloads from page 1, restores the app title, scrolls to the top and
	 * re-enables both pull directions.
	 */
	public void onEventMainThread(EventBusNotice eventBusNotice) {
		if (eventBusNotice.getNoticeType().equals("releaseHomeInfo_change")
				|| eventBusNotice.getNoticeType().equals("push2RefreshMainHomeInfo")) {
			cur_page = 1;
			loadData(INIT);
			tv_actionbar_title.setText(getString(R.string.app_name));
			listMove2Title();
			// 去除底部脚部
			pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
			hideFooter();
		}
	}

	/**
	 * 选择合租、单租、短租的回调事件
	 * 
	 * @param _homeDataBeans
	 */
	public void onEventMainThread(List<HomeDataBean> _homeDataBeans) {
		// The old list object is emptied before the field is pointed at the list from the event.
		homeDataBeans.clear();
		homeDataBeans = _homeDataBeans;
		listBaseAdapter.notifyDataSetChanged();
		// Paging state is reset only for a non-empty result; an empty one just restores the app
		// title.
		if (_homeDataBeans.size() != 0) {
			pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
			hideFooter();
			listMove2Title();
			cur_page = 1;
		} else {
			tv_actionbar_title.setText(getString(R.string.app_name));
		}
	}

	/**
	 * Selecting index 0 of the inner ListView scrolls back to the top.
	 */
	private void listMove2Title() {
		pullToRefreshListView.getRefreshableView().setSelection(0);
	}

	/**
	 * Maps types 1, 2 and 3 to their Chinese labels; any other value gives an empty string.
	 */
	private String setTitleText(int type) {
		String title = "";
		switch (type) {
		case 1:
			title = "合租";
			break;
		case 2:
			title = "整租";
			break;
		case 3:
			title = "短租";
			break;
		default:
			break;
		}
		return title;
	}

	/**
	 * 发布租房信息消息回调 取消发布的租房信息
	 * 
	 * @param homeReleaseInfoCancelBean
	 */
	public void onEventMainThread(HomeReleaseInfoCancelBean homeReleaseInfoCancelBean) {
		// The row is removed by id and the cache rewritten before the adapter redraws.
		deleteHomeInfoInList(homeReleaseInfoCancelBean.getHomeId());
		listBaseAdapter.notifyDataSetChanged();
	}

	/**
	 * Status 1 triggers the first load once per fragment instance; other statuses, and every later
	 * event, are ignored.
	 */
	public void onEventMainThread(LocationInfo event) {
		if (event.getStatus() == 1 && isFristTime_entry) {
			isFristTime_entry = false;
			loadData(INIT);
		}
	}

	/**
	 * Deletes every cached row and then inserts the whole given list, so the cache always mirrors
	 * the list passed in.
	 */
	private void saveHomeDataBeans2DB(List<HomeDataBean> _homeDataBeans) {
		dbHelper.delete_homeInfoList();
		HomeInfoBeanDB homeInfoBeanDB;
		for (HomeDataBean homeDataBean : _homeDataBeans) {
			homeInfoBeanDB = new HomeInfoBeanDB(
					null, homeDataBean.id, homeDataBean.user_id, homeDataBean.type,
					homeDataBean.title, homeDataBean.description, homeDataBean.img, homeDataBean.sale,
					homeDataBean.like_total, homeDataBean.distance, homeDataBean.user_name,
					homeDataBean.user_img, homeDataBean.user_sign, homeDataBean.like_mark);
			dbHelper.addto_HomeInfoList(homeInfoBeanDB);
		}
	}

	/**
	 * Copies every cached row into a new bean list in stored order. The local list shadows the
	 * field, and the caller assigns the result to the field.
	 */
	public List<HomeDataBean> getHomeDataBean_fromDB() {
		List<HomeInfoBeanDB> homeInfoBeanDBs = dbHelper.read_homeInfoList();
		List<HomeDataBean> homeDataBeans = new ArrayList<HomeDataBean>();
		HomeDataBean bean ;
		for (HomeInfoBeanDB beanDB : homeInfoBeanDBs) {
			bean = new HomeDataBean();
			bean.id = beanDB.getHomeId();
			bean.user_id = beanDB.getUser_id();
			bean.type = beanDB.getType();
			bean.title = beanDB.getTitle();
			bean.description = beanDB.getDescription();
			bean.img = beanDB.getImg();
			bean.sale = beanDB.getSale();
			bean.distance = beanDB.getDistance();
			bean.user_name = beanDB.getUser_name();
			bean.user_img = beanDB.getUser_img();
			bean.user_sign = beanDB.getUser_sign();
			bean.like_total = beanDB.getLike_total();
			bean.like_mark = beanDB.getLike_mark();
			homeDataBeans.add(bean);
		}
		return homeDataBeans;
	}

	/**
	 * 去除被取消发布的租房房源
	 * 
	 * @param homeInfoId
	 */
	private void deleteHomeInfoInList(String homeInfoId) {
		// Only the first listing with a matching id is removed.
		for (HomeDataBean homeDataBean : homeDataBeans) {
			if (homeDataBean.id.equals(homeInfoId)) {
				homeDataBeans.remove(homeDataBean);
				saveHomeDataBeans2DB(homeDataBeans);
				// The loop stops right after the remove, which keeps the for-each iterator from
				// being advanced over the modified list.
				break;
			}
		}
	}

	/**
	 * Prints each bean's sale and type to standard output.
	 */
	public void show(List<HomeDataBean> homeDataBeans2) {
		for (HomeDataBean homeDataBean : homeDataBeans2) {
			System.out.println("homeDataBean.sale:" + homeDataBean.sale);
			System.out.println("homeDataBean.type:" + homeDataBean.type);
		}
	}

	/**
	 * Only the footer's text view is toggled, so the footer row itself stays in the list either
	 * way.
	 */
	private void showFooter() {
		fragment_home_listview_tv_footer.setVisibility(View.VISIBLE);
	}

	private void hideFooter() {
		fragment_home_listview_tv_footer.setVisibility(View.GONE);
	}

	/**
	 * Unregisters here because registration happened in onCreateView, so events stop once the view
	 * is gone.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Binds homeDataBeans rows to recycled item views, with a List_ViewHold kept in each view's
	 * tag.
	 */
	class MyListBaseAdapter extends BaseAdapter {
		Context context;

		public MyListBaseAdapter(Context context) {
			this.context = context;
		}

		/**
		 * The count is read from the field each time, so a reassigned list is shown after
		 * notifyDataSetChanged.
		 */
		@Override
		public int getCount() {
			return homeDataBeans.size();
		}

		/**
		 * Returns the position itself rather than the bean.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int i, View convertView, ViewGroup parent) {
			final List_ViewHold hold;
			// The bean's type and like_mark must be integer strings, because both are parsed
			// below.
			final HomeDataBean homeDataBean = homeDataBeans.get(i);
			final int type = Integer.parseInt(homeDataBean.type);
			// A new view is inflated and its child views looked up only once; recycled views reuse
			// the holder stored in their tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.home_list_item_layout, null);
				hold = new List_ViewHold();
				hold.iv_like_mark = (ImageView) convertView
						.findViewById(R.id.home_list_item_iv_like_mark);
				hold.iv_home_pic = (SmartImageView) convertView
						.findViewById(R.id.home_list_iv_home_headpic);
				hold.iv_name_pic = (SmartImageView) convertView
						.findViewById(R.id.home_list_item_iv_pic);
				hold.tv_title = (TextView) convertView
						.findViewById(R.id.home_list_item_tv_title);
				hold.tv_distance = (TextView) convertView
						.findViewById(R.id.home_list_item_tv_distance);
				hold.tv_description = (TextView) convertView
						.findViewById(R.id.home_list_item_tv_description);
				hold.tv_name = (TextView) convertView
						.findViewById(R.id.home_list_item_tv_name);
				hold.tv_price = (TextView) convertView
						.findViewById(R.id.home_list_item_tv_price);
				hold.tv_like = (TextView) convertView
						.findViewById(R.id.home_list_item_tv_like_number);
				hold.tv_note = (TextView) convertView
						.findViewById(R.id.home_list_item_tv_note);
				hold.iv_home_pic.setLayoutParams(iv_home_layoutparams);// 设置imageview 长宽大小
				convertView.setTag(hold);
			} else {
				hold = (List_ViewHold) convertView.getTag();
			}
			// The avatar is rounded on every bind, whether the view is new or recycled.
			hold.iv_name_pic.setRoundRect(true);
			hold.iv_home_pic.setImageUrl(homeDataBean.img,
					new SmartImageTask.OnCompleteListener() {
						@Override
						public void onComplete(Bitmap result) {
							if (result != null) {
								// Any picture not 500 px high is scaled to 500x500 first, so the
								// badge overlay lands on a picture of fixed size.
								if (result.getHeight() != 500) {
									result = BitmapUtils.createBitmapBySize(
											result, 500, 500);
								}
								// 类型 1~3 时叠加租房类型角标
								if (type <= 3 && type >= 1) {
									// Types 1 to 3 get the badge at index type - 1; any other type
									// shows the picture without one.
									Bitmap newBitmap = mergeBitmap(
											result,
											rent_type_bitmap.get(type - 1));
									hold.iv_home_pic.setImageBitmap(newBitmap);
								} else {
									hold.iv_home_pic.setImageBitmap(result);
								}
							}
						}

					});
			hold.iv_name_pic.setImageUrl(homeDataBean.user_img);
			hold.tv_title.setText(homeDataBean.title);
			hold.tv_distance.setText(getDistance(homeDataBean.distance));
			hold.tv_description.setText(homeDataBean.description);
			hold.tv_name.setText(homeDataBean.user_name);
			hold.tv_price.setText(getPrice(homeDataBean.sale));
			hold.tv_like.setText(homeDataBean.like_total);
			hold.tv_note.setText(homeDataBean.user_sign);
			// A new listener is made on every bind, so a recycled view always carries the current
			// row's position and id.
			hold.iv_like_mark.setEnabled(false);
			hold.iv_like_mark.setOnClickListener(new Iv_like_onClickListener(i,
					homeDataBean.id, hold.tv_like));
			// like_mark 1 shows a red, disabled heart; any other number shows a grey heart that
			// can be tapped.
			if (Integer.parseInt(homeDataBean.like_mark) == 1) {
				hold.iv_like_mark.setImageDrawable(getActivity().getResources().getDrawable(
						R.drawable.hongxin_2x));
				hold.iv_like_mark.setEnabled(false);
			} else {
				hold.iv_like_mark.setImageDrawable(getActivity().getResources().getDrawable(
						R.drawable.qianhuixin_2x));
				hold.iv_like_mark.setEnabled(true);
			}
			return convertView;
		}

	}

	/**
	 * Holds the child views of one row so binding avoids repeated findViewById lookups.
	 */
	static class List_ViewHold {
	
		/** 喜欢标记 */
		ImageView iv_like_mark;
		
		/** 用户头像 */
		SmartImageView iv_name_pic;
		
		/** 标题 */
		TextView tv_title;
		
		/** 距离 */
		TextView tv_distance;
		
		/** 描述 */
		TextView tv_description;
		
		/** 名字 */
		TextView tv_name;
		
		/** 个人宣言 */
		TextView tv_note;
		
		/** 大图 */
		SmartImageView iv_home_pic;
		
		/** 喜欢数 */
		TextView tv_like;
		
		/** 价格 */
		TextView tv_price;
	}

	/**
	 * Carries the position, listing id and count view of the row it was made for, and passes them
	 * to isEnjoy together with the tapped heart.
	 */
	class Iv_like_onClickListener implements View.OnClickListener {

		String homeInfoId;
		TextView tv_like_num;
		int position;

		public Iv_like_onClickListener(int position, String homeInfoId,
				TextView tv_like_num) {
			this.homeInfoId = homeInfoId;
			this.tv_like_num = tv_like_num;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			isEnjoy(position, homeInfoId, (ImageView) v, tv_like_num);
		}
	}

	/**
	 * Each call creates and shows a new dialog for the current activity, replacing the stored
	 * reference.
	 */
	public void showLoadDialog(String msg) {
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(msg);
		progressDialog.show();
	}

	/**
	 * Expects showLoadDialog to have run first, since progressDialog starts out null.
	 */
	public void hideLoadDialog() {
		progressDialog.dismiss();
	}

}
