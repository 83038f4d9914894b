/*
 * Shows place search results in a swipe list whose row menu offers follow or unfollow, and leaves
 * the search operation and the sent coordinates to subclasses. getHomeInfo posts the keyword with
 * getParams, parses the reply's data array into homeInfos and refreshes ListAdapter, which reads
 * that shared list for its row count, its rows and its view types. Each row's follow field picks
 * its view type, and the view type picks which swipe item the menu creator makes visible.
 * try2followOrUnfollow posts the change and, on success code 1, flips follow and refreshes, so
 * that row's menu swaps. initView must run before either request, because it sets dbHelper and the
 * list.
 */
package com.example.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.baoyz.swipemenulistview.SwipeMenuView;
import com.example.activity.HomeInfoList;
import com.example.bean.SearchHomeInfo;
import com.example.database.DBHelper;
import com.example.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.jalmetec.wellaren.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * TYPE_UNFOLLOW, TYPE_IS_FOLLOW and TYPE_ERROR serve as adapter view types, while TYPE_TRY_FOLLOW
 * and TYPE_TRY_UNFOLLOW only choose the request sent by try2followOrUnfollow.
 */
public abstract class Fragment_BaseSearch extends BaseFragment {
	/**
	 * 查询类型：未关注状态
	 */
	public static final int TYPE_UNFOLLOW = 0;
	/**
	 * 查询类型：已关注状态
	 */
	public static final int TYPE_IS_FOLLOW = 1;
	/**
	 * 查询类型：尝试关注状态
	 */
	public static final int TYPE_TRY_FOLLOW = 2;
	/**
	 * 查询类型：尝试取消关注状态
	 */
	public static final int TYPE_TRY_UNFOLLOW = 3;
	/**
	 * 查询类型：错误类型
	 */
	public static final int TYPE_ERROR = 4;

	/**
	 * Set in initView; getParams and try2followOrUnfollow read the user id and access token from
	 * it, so they fail if initView has not run.
	 */
	protected DBHelper dbHelper;
	protected ListAdapter mAdapter;

	/**
	 * Shared by the adapter, both click listeners and the request callbacks; positions from list
	 * events index straight into it, and getHomeInfo swaps in a whole new list.
	 */
	List<SearchHomeInfo> homeInfos;
	SwipeMenuListView search_all_listView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_basesearch, null);
		search_all_listView = (SwipeMenuListView) view.findViewById(R.id.search_all_listView);
		// initView runs after the list view is found because it attaches the adapter, menu creator
		// and listeners to it.
		initView();
		return view;
	};

	public void initView() {
		Log.e("BaseSearchFragment", "initView");
		dbHelper = DBHelper.getInstance(getActivity());

		homeInfos = new ArrayList<SearchHomeInfo>();
		mAdapter = new ListAdapter();
		search_all_listView.setAdapter(mAdapter);
		// The creator runs once per view type, so every row with the same follow state gets the
		// same menu.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {

		        // Both items are always added and only their visibility differs, so index 0 is
		        // always follow and index 1 unfollow; a TYPE_ERROR row gets no items at all.
		        switch (menu.getViewType()) {
		            case TYPE_UNFOLLOW: //未关注
		                createMenu_follow(menu,true);
		                createMenu_unfollow(menu,false);
		                break;
		            case TYPE_IS_FOLLOW: //已关注
		                createMenu_follow(menu,false);
		                createMenu_unfollow(menu,true);
		                break;
		                default:
		        }
			}

			
			/**
			 * 创建关注menu
			 * @param menu
			 * @param isVisible
			 */
			private void createMenu_follow(SwipeMenu menu,boolean isVisible){
				SwipeMenuItem item1 = new SwipeMenuItem(getActivity().getApplicationContext());
				item1.setBackground(new ColorDrawable(Color.rgb(0xE5, 0x18, 0x5E)));				
				// Width and title size are given in dp; on a screen of density 2.0, 90 dp becomes
				// 180 px and 6 dp becomes 12 px.
				item1.setWidth(dp2px(90));
				item1.setTitle("关注");
				item1.setTitleSize(dp2px(6));
				item1.setTitleColor(Color.WHITE);								
				item1.setBackground(android.R.color.holo_red_light);
				item1.setVisible(isVisible);

				menu.addMenuItem(item1);
			}
			
			/**
			 * 创建取消关注menu
			 * @param menu
			 * @param isVisible
			 */
			private void createMenu_unfollow(SwipeMenu menu,boolean isVisible){
				SwipeMenuItem item2 = new SwipeMenuItem(getActivity().getApplicationContext());
				item2.setTitle("取消关注");
				item2.setTitleSize(dp2px(6));
				item2.setTitleColor(Color.WHITE);
				item2.setBackground(android.R.color.darker_gray);	
				item2.setWidth(dp2px(90));
				item2.setVisible(isVisible);
				menu.addMenuItem(item2);				
			}
		};
		
		search_all_listView.setMenuCreator(creator);
		
		search_all_listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				// The index matches the order in which the creator added the items: follow first,
				// then unfollow.
				switch (index) {
				case 0:
					try2followOrUnfollow(TYPE_TRY_FOLLOW,homeInfos.get(position),position);
					break;
				case 1:
					try2followOrUnfollow(TYPE_TRY_UNFOLLOW,homeInfos.get(position),position);
					break;

				default:
					break;
				}
				return false;
			}
		});
		search_all_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

				// arg2 is the clicked position, which matches the index in homeInfos because the
				// adapter builds its rows from that list in order.
				SearchHomeInfo searchHomeInfo = homeInfos.get(arg2);
				Intent intent = new Intent(getActivity(), HomeInfoList.class);
				intent.putExtra("title", searchHomeInfo.name);
				// Coordinates go as strings, built by concatenation, while id and type go as
				// stored.
				intent.putExtra("longitude", searchHomeInfo.longitude + "");
				intent.putExtra("latitude", searchHomeInfo.latitude + "");
				intent.putExtra("search_id", searchHomeInfo.id);
				intent.putExtra("search_type", searchHomeInfo.type);
				startActivity(intent);
			}

		});
	}
	
	/**
	 *根据小区的类型，设置相应图片
	 * @param type
	 * @param iv
	 */
	public void setImagViewDrawable(int type,ImageView iv) {

		// Types 1 to 3 each pick a drawable; any other type leaves the image view's current
		// drawable unchanged.
		if (type == 1) {
			iv.setImageDrawable(getResources().getDrawable(R.drawable.xiaoqu_2x));
		} else if (type == 2) {
			iv.setImageDrawable(getResources().getDrawable(R.drawable.ditie_2x));
		} else if (type == 3) {
			iv.setImageDrawable(getResources().getDrawable(R.drawable.gongjiao_2x));
		}

	}
	
	/**
	 * 单位dp转像素
	 * @param dp
	 * @return
	 */
	private int dp2px(int dp) {
		// The scaled float is truncated to an int, so a fractional pixel value is dropped.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	/**
	 * 获取对应的策略操作(请求数据)
	 * 
	 * @param keyWord
	 */
	public void getHomeInfo(String keyWord) {
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

		// The parameters are built right away; the callback runs later, once the server replies or
		// the request fails.
		asyncHttpClient.post("https://api.rental.example/search.php", getParams(keyWord), new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				ToastUtils.showMsg(getActivity(), R.string.netWorkError);

			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				// The body is decoded with the platform default charset.
				String context = new String(arg2);
				System.out.println(context);
				Log.e("Fragment_BaseSearch", context);
				homeInfos.clear();
				// The field is replaced with a new list, and the adapter reads the field, so the
				// refresh shows the new rows; a reply that fails to parse leaves an empty list.
				homeInfos = generHomeBeanList(context);
				mAdapter.notifyDataSetChanged();

			}

		});
	}

	/**
	 * 获取对应的策略操作
	 * 
	 * @return
	 */
	abstract String setOPValue();

	/**
	 * 配置网络请求参数
	 * 
	 * @param keyWord
	 * @return
	 */
	public RequestParams getParams(String keyWord) {
		RequestParams params = new RequestParams();
		// The op value comes from the subclass, which picks the kind of search.
		params.add("op", setOPValue());
		params.add("id", dbHelper.getUID());
		params.add("token", dbHelper.getAccessToken());
		params.add("keyword", keyWord);
		params.add("page", "1");
		params.add("system_info", "android");
		params.add("system_version", "1.0");
		// Both coordinates are truncated to their integer part before the check, so latitude 0.5
		// becomes 0 and neither coordinate is sent, while 31.2 and 121.5 pass and both are sent.
		if ((int) getLatitude() != 0 && (int) getLongitude() != 0) {
			params.add("longitude", getLongitude() + "");
			params.add("latitude", getLatitude() + "");
			Log.e("Fragment_BaseSearch", "longitude" + getLongitude());
			Log.e("Fragment_BaseSearch", "latitude" + getLatitude());
			Log.e("Fragment_BaseSearch", "id" + dbHelper.getUID());
			Log.e("Fragment_BaseSearch", "keyword" + keyWord);
		}

		params.add("info", "1");
		return params;
	}

	/**
	 * 获取经度
	 * 
	 * @return
	 */
	abstract double getLongitude();

	/**
	 * 获取纬度
	 * 
	 * @return
	 */
	abstract double getLatitude();

	/**
	 * 尝试关注或取消关注
	 * 
	 * @param type
	 * @param searchHomeInfo
	 * @param position
	 */
	public void try2followOrUnfollow(final int type, final SearchHomeInfo searchHomeInfo,final int position) {
		RequestParams params = new RequestParams();
		// Any type other than TYPE_TRY_FOLLOW sends unfollow.
		params.add("op", (type == TYPE_TRY_FOLLOW ? "follow" : "unfollow"));
		params.add("id", dbHelper.getUID());
		params.add("token", dbHelper.getAccessToken());
		params.add("type_id", searchHomeInfo.id);
		// Only a follow request carries the place's coordinates.
		if (type == TYPE_TRY_FOLLOW) {
			// 关注请求添加经纬度参数
			params.add("follow_longitude", searchHomeInfo.longitude + "");
			params.add("follow_latitude", searchHomeInfo.latitude + "");
		}

		params.add("type", searchHomeInfo.type);

		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.post("https://api.rental.example/fang.php", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String context = new String(arg2);
				System.out.println(context);
				int code;
				try {
					// optInt gives 0 when code is missing, so that counts as failure; a body that
					// is not JSON goes to the catch and changes nothing.
					code = new JSONObject(context).optInt("code");
					if (code == 1) {
						// 更新关注状态，列表按新的类型重绘该行的menu
						searchHomeInfo.follow = type == TYPE_TRY_FOLLOW ? "1" : "0";
						mAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				ToastUtils.showMsg(getActivity(), R.string.netWorkError);

			}
		});

	}

	class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			return homeInfos.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public int getViewTypeCount() {
			// 类型从TYPE_UNFOLLOW(0)到TYPE_ERROR(4)
			return TYPE_ERROR + 1;
		}

		@Override
		public int getItemViewType(int position) {
	        // follow must be an integer string, since parseInt throws otherwise; "1" maps to
	        // TYPE_IS_FOLLOW, "0" to TYPE_UNFOLLOW, and any other number such as "2" maps to
	        // TYPE_ERROR, which gets no menu.
	        int follow = Integer.parseInt(homeInfos.get(position).follow);
	        return follow == 1 ? TYPE_IS_FOLLOW
	        						: follow == 0 ? TYPE_UNFOLLOW
	        								: TYPE_ERROR;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// The ViewHolder constructor stores itself as the view's tag, so the getTag below
			// works for new and recycled views alike.
			if (convertView == null) {
				convertView = View.inflate(getActivity().getApplicationContext(), R.layout.item_list, null);
				holder = new ViewHolder(convertView);
			}
			holder = (ViewHolder) convertView.getTag();
			// type must also be an integer string for parseInt.
			int type = Integer.parseInt(homeInfos.get(position).type);
			setImagViewDrawable(type,holder.iv_pic);

			holder.tv_locale.setText(homeInfos.get(position).name);
			// The badge is hidden for "0" and shows any other count as written; visibility is set
			// in both branches because a recycled view keeps its last state.
			if(homeInfos.get(position).count.equals("0")){
				holder.tv_infoCount.setVisibility(View.GONE);
			}else{
				holder.tv_infoCount.setVisibility(View.VISIBLE);
				holder.tv_infoCount.setText(homeInfos.get(position).count);
			}
			return convertView;
		}

		class ViewHolder {

			ImageView iv_pic;
			TextView tv_locale;
			TextView tv_infoCount;

			public ViewHolder(View view) {
				iv_pic = (ImageView) view.findViewById(R.id.list_item_iv_pic);
				tv_locale = (TextView) view.findViewById(R.id.list_item_tv_locale);
				tv_infoCount = (TextView)view.findViewById(R.id.list_item_tv_count);
				view.setTag(this);
			}

		}

	}

	/**
	 * 生成策略列表beanlist
	 * 
	 * @param jsonString
	 * @return
	 */
	public List<SearchHomeInfo> generHomeBeanList(String jsonString) {
		List<SearchHomeInfo> homeInfos = new ArrayList<SearchHomeInfo>();
		Gson gson = new Gson();
		JSONArray jsonArray;
		try {
			// The reply must be an object with a "data" array; if the array is missing or the JSON
			// is malformed, the method returns the empty list made above.
			jsonArray = new JSONObject(jsonString).getJSONArray("data");
			homeInfos = gson.fromJson(jsonArray.toString(), new TypeToken<List<SearchHomeInfo>>() {
			}.getType());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return homeInfos;
	}

	/**
	 * 获取当前滑出的swipe menu中的各menu view
	 * @param listView
	 * @return 返回menu集合，无menu时返回null
	 */
    private LinkedList<View> getListViewMenuItem(SwipeMenuListView listView) {
        LinkedList<View> menuViewList = null;
        SwipeMenuView swipeMenuView=(SwipeMenuView)listView.getSwipeMenuLayout().getChildAt(1);
        if(swipeMenuView == null) {
            return null;
        }
        menuViewList = new LinkedList<View>();
        for (int j = 0; j < swipeMenuView.getChildCount(); j++) {
            menuViewList.add(swipeMenuView.getChildAt(j));
        }
        return menuViewList;
    }

}
