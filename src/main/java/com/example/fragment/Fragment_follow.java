/*
 * Shows the signed-in user's followed-listing notices as a paged pull-to-refresh list, and opens a
 * listing's detail screen when a row is tapped. loadData posts the page number with the stored
 * user id and token, parses the returned data array through Gson, and then either replaces or
 * appends to follow_info_list_items depending on the request type. The adapter reads that field
 * directly, so the list can be reassigned. Pull-down, the initial load and refresh notices
 * arriving over EventBus all restart at page 1, while pull-up advances cur_page. An MD5 of the
 * last automatic response is kept in shared preferences so an update count is only broadcast when
 * the content changed.
 */
package com.example.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.activity.HomeInfoContext_;
import com.example.bean.EventBusNotice;
import com.example.database.DBHelper;
import com.example.eventbusBean.EventBus_followInfoUpdate;
import com.example.utils.GetTimeUtil;
import com.example.utils.MD5Util;
import com.example.utils.SharedPreferencesUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.image.SmartImageView;
import com.jalmetec.wellaren.R;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_follow extends BaseFragment {
	MyListBaseAdapter baseAdapter;

	DBHelper dbHelper;

	/**
	 * Gson fills these fields by matching JSON keys, so each field name must match the key the
	 * server sends for the item.
	 */
	static class Follow_info_list_item {
		String add_time;
		String fang_id;
		String title;
		String name;
		String img;
		String user_id;
	}

	/**
	 * Replaced wholesale on INIT and PULLDOWN and appended to on PULLUP; the adapter always reads
	 * this field, so reassigning it is picked up on the next notifyDataSetChanged.
	 */
	List<Follow_info_list_item> follow_info_list_items = new LinkedList<Follow_info_list_item>();

	/**
	 * Request type codes passed to loadData; they decide whether a page replaces or extends the
	 * list and how an empty page is handled.
	 */
	public final static int PULLUP = 0;
	public final static int PULLDOWN = 1;
	public final static int INIT = 3;

	PullToRefreshListView fragment_follow_lv;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_follow, null);
// Must be set before loadData runs, because every request reads the user id and access token from
// it.
dbHelper = DBHelper.getInstance(getActivity());
		fragment_follow_lv = (PullToRefreshListView) view
				.findViewById(R.id.fragment_follow_lv);

		baseAdapter = new MyListBaseAdapter(getActivity());

		// Paired with the unregister in onDestroyView so refresh notices only reach a fragment
		// whose views exist.
		EventBus.getDefault().register(this);

		fragment_follow_lv
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(getActivity(),
								HomeInfoContext_.class);
						// Click positions count the pull-to-refresh header row, so position 1 maps
						// to index 0 of the data list.
						intent.putExtra("homeId",
								follow_info_list_items.get(position - 1).fang_id);
						intent.putExtra("rentType", "1");
						intent.putExtra("userId",
								follow_info_list_items.get(position - 1).user_id);
						startActivity(intent);
					}
				});

		// BOTH enables pull-down refresh and pull-up paging; an empty pull-up page later narrows
		// this to PULL_FROM_START.
		fragment_follow_lv.setMode(PullToRefreshBase.Mode.BOTH);
		fragment_follow_lv.setScrollbarFadingEnabled(true);

		layoutParams = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT);
		footer = LayoutInflater.from(getActivity()).inflate(
				R.layout.listview_footer, null);
		fragment_home_listview_tv_footer = (TextView) footer
				.findViewById(R.id.fragment_home_listview_tv_footer);

		fragment_follow_lv
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						isLoadDataAuto = false;

						String label = DateUtils.formatDateTime(
								getActivity(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						// 更新下拉标签
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel("上次更新时间:" + label);

						// Pull-down always restarts from the first page, and the INIT/PULLDOWN
						// path then replaces the whole list.
						cur_page = 1;

						loadData(PULLDOWN, cur_page);

						// Re-enables pull-up and hides the end-of-list footer that an earlier
						// empty page may have turned on.
						fragment_follow_lv.setMode(PullToRefreshBase.Mode.BOTH);
						hideFooter();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Advanced before the request; if the request fails, onFailure steps it
						// back, so a failed load of page 3 leaves cur_page at 2.
						cur_page = cur_page + 1;
						loadData(PULLUP, cur_page);
					}
				});

		// 修改“上拉”的文字显示
		ILoadingLayout endLabels = fragment_follow_lv.getLoadingLayoutProxy(
				false, true);
		endLabels.setPullLabel("上拉加载更多");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("正在刷新");// 刷新时
		endLabels.setReleaseLabel("放开加载");// 上拉达到一定距离时，显示的提示

		footer.setLayoutParams(layoutParams);
		ListView lv = fragment_follow_lv.getRefreshableView();
		// Added once as a non-selectable row; only its text view is toggled afterwards, so the
		// footer stays attached for the fragment's lifetime.
		lv.addFooterView(footer, null, false);
		// The footer text stays hidden until a pull-up returns an empty page.
		hideFooter();

		fragment_follow_lv.setAdapter(baseAdapter);

		// cur_page is still 1 here, so the first request fetches page 1 and fills the list.
		loadData(INIT, cur_page);
		return view;
	}

	private int cur_page = 1;
	private View footer;
	private AbsListView.LayoutParams layoutParams;
	private TextView fragment_home_listview_tv_footer;
	/**
	 * While true, a changed response is broadcast and its hash stored; the pull-down listener and
	 * refresh notices set it to false, and the shown code never sets it back.
	 */
	public boolean isLoadDataAuto = true;
	/**
	 * Response handling: code 1 with items sets the list and clears isNodata; an empty pull-up
	 * page disables pull-up and shows the footer; any other empty page only disables pull-up. A
	 * non-1 code or bad JSON leaves the list unchanged.
	 */
	private void loadData(final int type, int page) {
		RequestParams params = new RequestParams();
		params.add("op", "my_follow_content");
		params.add("id", dbHelper.getUID());
		params.add("token", dbHelper.getAccessToken());
		params.add("page", page + "");
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.post(getActivity(),
				"https://api.rental-app.example/notice.php", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String content = new String(responseBody);
						/*
						 * { "code":1, "msg":"获取成功", "data":[ { "img", "title",
						 * "fang_id", "name", "add_time" }, ... ] }
						 */
						fragment_follow_lv.onRefreshComplete();
						// Stays true unless a non-empty page was applied, which blocks the update
						// broadcast for empty or failed responses.
						boolean isNodata = true;
						try {
							JSONObject jsonObject = new JSONObject(content);
							hideProgressDialog();
							int code = jsonObject.optInt("code");
							if (code == 1) {
								String data = jsonObject.getJSONArray("data")
										.toString();
								if (getFollowInfoList_from_json(data).size() != 0
										&& (type == INIT || type == PULLDOWN)) {
									follow_info_list_items = getFollowInfoList_from_json(data);
									isNodata = false;
								} else if (getFollowInfoList_from_json(data)
										.size() != 0
										&& (type == PULLUP)) {
									follow_info_list_items
											.addAll(getFollowInfoList_from_json(data));
									isNodata = false;
								} else if (getFollowInfoList_from_json(data)
										.size() == 0
										&& (type == PULLUP)) {
									// An empty pull-up page means the end was reached, so pull-up
									// is turned off and the footer is shown until the next
									// pull-down.
									fragment_follow_lv
											.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
									showFooter();
									isNodata = true;
								} else if (getFollowInfoList_from_json(data)
										.size() == 0) {
									fragment_follow_lv
											.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
									isNodata = true;
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Runs on every successful HTTP reply, even when the code is not 1, so the
						// list view always matches the current data.
						baseAdapter.notifyDataSetChanged();
						// The hash covers the whole response body, so a change in any field or in
						// the page content counts as new data.
						if (isNewFollowData(content) && !isNodata) {
							if (isLoadDataAuto) {
								EventBus.getDefault()
										.post(new EventBus_followInfoUpdate(
												follow_info_list_items
														.size()));
								// Stores the hash only after broadcasting, so the next identical
								// response is treated as already seen.
								SharedPreferencesUtils.saveString(
										getActivity(), "sp_info_md5",
										MD5Util.MD5(content));
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						fragment_follow_lv.onRefreshComplete();
						hideProgressDialog();
						// Only pull-up changed cur_page before the request, so only that case is
						// rolled back.
						if (type == PULLUP) {
							cur_page--;
						}
					}
				});
	}

	/**
	 * 将json数据转换成 info_list_item对象的list
	 * 
	 * @param json_info_list
	 * @return
	 */
	private List<Follow_info_list_item> getFollowInfoList_from_json(
			String json_info_list) {
		// The anonymous TypeToken subclass keeps the generic element type, so Gson builds
		// Follow_info_list_item objects instead of maps.
		Type listType = new TypeToken<List<Follow_info_list_item>>() {
		}.getType();
		Gson gson = new Gson();
		List<Follow_info_list_item> info_list_item = gson.fromJson(
				json_info_list, listType);
		return info_list_item;
	}

	/**
	 * 与上次保存的数据md5值比较，判断数据是否有更新
	 * 
	 * @param saveJson_followInfoData
	 */
	private boolean isNewFollowData(String saveJson_followInfoData) {
		// Returns true when no hash is stored yet or the stored hash differs from the MD5 of the
		// given content; it returns false only when the two hashes match.
		boolean flag = true;
		String new_info_md5 = MD5Util.MD5(saveJson_followInfoData);
		String old_info_md5 = SharedPreferencesUtils.getString(getActivity(),
				"sp_info_md5");
		if (old_info_md5 != null) {
			if (old_info_md5.equals(new_info_md5)) {
				flag = false;
			} else {
				if (old_info_md5.equals(new_info_md5)) {
					flag = false;
				}
			}
		}

		return flag;
	}

	class MyListBaseAdapter extends BaseAdapter {
		Context context;

		public MyListBaseAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return follow_info_list_items.size();
		}

		@Override
		public Object getItem(int arg0) {
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			// Inflates a fresh row on every call instead of reusing a recycled view, so nothing
			// set on an earlier row carries over.
			View view = LayoutInflater.from(context).inflate(
					R.layout.list_item_chart_follow, null);
			Follow_info_list_item follow_info_list_item = follow_info_list_items
					.get(arg0);

			SmartImageView headpic = ((SmartImageView) view
					.findViewById(R.id.item_iv_headpic));
			TextView name = ((TextView) view
					.findViewById(R.id.item_follow_name));
			TextView msg = ((TextView) view.findViewById(R.id.item_follow_msg));
			TextView time = ((TextView) view.findViewById(R.id.item_follow_time));

			headpic.setImageUrl(follow_info_list_item.img);
			name.setText(follow_info_list_item.name);
			msg.setText(follow_info_list_item.title);

			int long_time;
			try {
				// add_time must parse as an int; any non-numeric value hides the time field for
				// this row and returns early.
				long_time = Integer.parseInt(follow_info_list_item.add_time);
			} catch (NumberFormatException e) {
				time.setVisibility(View.INVISIBLE);
				return view;
			}
			time.setText(GetTimeUtil.getTime(long_time));

			return view;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	// 刷新列表
	public void onEventMainThread(EventBusNotice eventBusNotice) {
		// Only the refresh_follow_list notice type triggers a reload; other notice types are
		// ignored.
		if (eventBusNotice.getNoticeType().equals("refresh_follow_list")) {
			Log.e("Fragment_follow", "refresh_follow_list");
			showProgressDialog("加载中...");
			// Turned off so a reload requested through this notice does not broadcast or store a
			// hash; the progress dialog is closed in both response callbacks.
			isLoadDataAuto = false;
			cur_page = 1;
			loadData(INIT, cur_page);
		}
	}

	private void showFooter() {
		fragment_home_listview_tv_footer.setVisibility(View.VISIBLE);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}

	private void hideFooter() {
		fragment_home_listview_tv_footer.setVisibility(View.GONE);
	}
}
