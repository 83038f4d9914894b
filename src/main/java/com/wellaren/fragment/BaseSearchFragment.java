/*
 * Abstract search page that lists places from a server search and lets each row be followed or
 * unfollowed by swiping. A subclass supplies the search op value and a location. getHomeInfo posts
 * the keyword, parses the reply's data array and swaps the result into homeInfos, which the
 * adapter, click listeners and callbacks all read. Each row's follow field picks its view type,
 * and that type decides which swipe menu item shows; a successful follow request flips the field
 * and redraws the list. Tapping a row opens HomeInfoList4Search for that place.
 */
package com.wellaren.fragment;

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
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wellaren.activity.HomeInfoList4Search;
import com.wellaren.bean.SearchHomeInfo;
import com.wellaren.utils.AppUtils;
import com.wellaren.utils.ToastUtils;
import com.jalmetec.wellaren.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.wellaren.utils.Constants;

/**
 * ClassName: BaseSearchFragment
 */
public abstract class BaseSearchFragment extends BaseFragment {
    SwipeMenuListView search_all_listView;
    /**
     * Replaced by each successful search rather than refilled; the adapter and listeners read the
     * field when they run, so they see the latest list.
     */
    List<SearchHomeInfo> homeInfos;
    protected ListAdapter mAdapter;
    /**
     * 0 and 1 are row view types taken from the follow field, 2 and 3 name the request that
     * try2followOrUnfollow sends, and 4 marks any other follow value.
     */
    public static final int TYPE_IS_FOLLOW = 1;
    public static final int TYPE_UNFOLLOW = 0;
    public static final int TYPE_TRY_FOLLOW = 2;
    public static final int TYPE_TRY_UNFOLLOW = 3;
    public static final int TYPE_ERROR = 4;
    /**
     * Supplies the op parameter of the search request; the two methods below give the location
     * sent with it.
     */
    abstract String  setOPValue();
    abstract double  getLongitude();
    abstract double  getLatitude();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_basepage,null);
        search_all_listView = (SwipeMenuListView) view.findViewById(R.id.search_all_listView);
        // Runs only after the list view is found, since it sets the adapter and listeners on it.
        initView();
        return view ;
    }

    public void initView() {
        Log.e("BaseSearchFragment", "initView");
        // Starts empty, so the adapter shows no rows until getHomeInfo succeeds.
        homeInfos = new ArrayList<SearchHomeInfo>();
        mAdapter = new ListAdapter();
        search_all_listView.setAdapter(mAdapter);

        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // Both items are added in the same order, follow first and unfollow second, and
                // only which one is visible depends on the row type; rows of TYPE_ERROR get no
                // items.
                switch (menu.getViewType()) {
                    case TYPE_UNFOLLOW:
                        createMenu_follow(menu, true);
                        createMenu_unfollow(menu, false);
                        break;
                    case TYPE_IS_FOLLOW:
                        createMenu_follow(menu, false);
                        createMenu_unfollow(menu, true);
                        break;
                }
            }

            private void createMenu_follow(SwipeMenu menu, boolean isVisible) {
                SwipeMenuItem item1 = new SwipeMenuItem(
                        getActivity().getApplicationContext());
                item1.setBackground(new ColorDrawable(Color.rgb(0xE5, 0x18,
                        0x5E)));
                // Width and title size go through dp2px, so they scale with screen density; for
                // example, at density 2.0 the item is 180 px wide.
                item1.setWidth(dp2px(90));
                item1.setTitle(R.string.string_search_item_follow);
                item1.setTitleSize(dp2px(6));
                item1.setTitleColor(Color.WHITE);
                item1.setBackground(android.R.color.holo_red_light);
                item1.setVisible(isVisible);
                menu.addMenuItem(item1);
            }

            private void createMenu_unfollow(SwipeMenu menu, boolean isVisible) {
                SwipeMenuItem item2 = new SwipeMenuItem(
                        getActivity().getApplicationContext());
                item2.setTitle(R.string.string_search_item_unfollow);
                item2.setTitleSize(dp2px(6));
                item2.setTitleColor(Color.WHITE);
                item2.setBackground(android.R.color.darker_gray);
                item2.setWidth(dp2px(90));
                item2.setVisible(isVisible);
                menu.addMenuItem(item2);
            }

        };
        // set creator
        search_all_listView.setMenuCreator(creator);

        // step 2. listener item click event
        search_all_listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu,
                                           int index) {
                // The index follows the order in which create adds the items: 0 is the follow
                // item, 1 the unfollow item.
                switch (index) {
                    case 0:
                        try2followOrUnfollow(TYPE_TRY_FOLLOW, homeInfos.get(position), position);
                        break;
                    case 1:
                        try2followOrUnfollow(TYPE_TRY_UNFOLLOW, homeInfos.get(position), position);
                        break;
                }
                // false : close the menu; true : not close the menu
                return false;
            }
        });

        search_all_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The tapped row's place is passed on, with its coordinates turned into strings by
                // concatenation.
                SearchHomeInfo searchHomeInfo = homeInfos.get(arg2);
                Intent intent = new Intent(getActivity(), HomeInfoList4Search.class);
                intent.putExtra("title",searchHomeInfo.name);
                intent.putExtra("longitude",searchHomeInfo.longitude+"");
                intent.putExtra("latitude",searchHomeInfo.latitude+"");
                intent.putExtra("search_id",searchHomeInfo.id );
                intent.putExtra("search_type", searchHomeInfo.type);
                startActivity(intent);
            }

        });

    }
    /**
     * Types 1, 2 and 3 each pick one icon; any other value leaves the image view's current
     * drawable in place.
     */
    public void setImagViewDrawable(int type,ImageView iv) {
        if (type == 1) {
            iv.setImageDrawable(getResources().getDrawable(R.drawable.xiaoqu_2x));
        } else if (type == 2) {
            iv.setImageDrawable(getResources().getDrawable(R.drawable.ditie_2x));
        } else if (type == 3) {
            iv.setImageDrawable(getResources().getDrawable(R.drawable.gongjiao_2x));
        }
    }
    private int dp2px(int dp) {
        // applyDimension multiplies dp by the display density, and the cast truncates: 6 dp at
        // density 1.5 gives 9.0, so 9 px, and at 2.75 gives 16.5, so 16 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }
    /**
     * Row adapter over homeInfos; it builds rows straight from the list rather than through
     * getItem.
     */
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
            // Types run from TYPE_UNFOLLOW (0) to TYPE_ERROR (4).
            return TYPE_ERROR + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // follow must be a numeric string: "1" maps to TYPE_IS_FOLLOW, "0" to TYPE_UNFOLLOW
            // and any other number to TYPE_ERROR, while a non-numeric or null value makes parseInt
            // throw.
            int follow = Integer.parseInt(homeInfos.get(position).follow);
            if (follow == 1) {        //1-->已关注
                return TYPE_IS_FOLLOW;
            } else if (follow == 0) {    //0-->未关注
                return TYPE_UNFOLLOW;
            }
            return TYPE_ERROR;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // A new row inflates the layout, and its ViewHolder stores itself as the view's
                // tag, so the getTag call below finds a holder for both new and recycled rows.
                convertView = View.inflate(getActivity().getApplicationContext(), R.layout.item_listview_search, null);
                holder = new ViewHolder(convertView);

            }
            holder = (ViewHolder) convertView.getTag();
            //从数据源中取出数据并设置到界面


            int type = Integer.parseInt(homeInfos.get(position).type);
            // The icon comes from the row's type string parsed as an int, which throws on a
            // non-numeric value.
            setImagViewDrawable(type, holder.iv_pic);
            holder.tv_locale.setText(homeInfos.get(position).name);
            // A count of exactly "0" hides the count label; any other count is shown as it is.
            if (homeInfos.get(position).count.equals("0")) {
                holder.tv_infoCount.setVisibility(View.GONE);
            } else {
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
                tv_infoCount = (TextView) view.findViewById(R.id.list_item_tv_count);
                view.setTag(this);
            }

        }
    }
    public void  getHomeInfo(String keyWord) {

        // A new client is made for every search, and the reply bytes are decoded with the
        // platform's default charset.
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.post(Constants.SERVER + "/search.php", getParams(keyWord), new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                ToastUtils.showMsg( getActivity(),R.string.netWorkError);
            }

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String context = new String(arg2);
                System.out.println(context);
                Log.e("Fragment_BaseSearch",context);
                // The parsed list replaces the field as a whole, so rows from the previous search
                // disappear; a reply without a data array leaves an empty list.
                homeInfos.clear();
              homeInfos = generHomeBeanList(context);
               mAdapter.notifyDataSetChanged();
            }
        });
    }

    public RequestParams getParams(String keyWord) {
        RequestParams params = new RequestParams();
        params.add("op",setOPValue());
        params.add("id", dbHelper.getUID());
        params.add("token",dbHelper.getAccessToken());
        params.add("keyword",keyWord);
        // Always asks for the first page, with info set to 1.
        params.add("page","1");
        params.add("system_info","android");
        params.add("system_version", AppUtils.getVerName(getActivity()));
        // Location is sent only when both values have a non-zero integer part: 31.2 and 121.4 are
        // sent, but a latitude of 0.5 casts to 0, so both values are left out.
        if((int)getLatitude() != 0 && (int)getLongitude() != 0){
            params.add("longitude",getLongitude()+"");
            params.add("latitude",getLatitude()+"");
            Log.e("Fragment_BaseSearch","longitude"+getLongitude());
            Log.e("Fragment_BaseSearch","latitude"+getLatitude());
            Log.e("Fragment_BaseSearch","id"+dbHelper.getUID());
            Log.e("Fragment_BaseSearch","keyword"+keyWord);
        }
        params.add("info","1");

        return params;
    }
    /**
     * 网络请求  提交关注或取消关注请求
     * @param type
     * @param searchHomeInfo
     */
    public void try2followOrUnfollow(final int type,final SearchHomeInfo searchHomeInfo,final int position) {

        //构造请求参数
        RequestParams params = new RequestParams();
        // TYPE_TRY_FOLLOW sends op follow; any other type, including TYPE_TRY_UNFOLLOW, sends
        // unfollow.
        params.add("op",type == TYPE_TRY_FOLLOW?"follow":"unfollow");
        params.add("id",dbHelper.getUID());
        params.add("token",dbHelper.getAccessToken());
        params.add("type_id",searchHomeInfo.id );
        // Coordinates are sent only when following.
        if (type == TYPE_TRY_FOLLOW) {
            params.add("follow_longitude",searchHomeInfo.longitude+"");
            params.add("follow_latitude",searchHomeInfo.latitude+"");
        }
        params.add("type",searchHomeInfo.type);


        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.post(Constants.SERVER + "/fang.php", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String context = new String(arg2);
                System.out.println(context);
                try {
                    // Only code 1 counts as success; other codes, and replies that are not JSON,
                    // leave the row as it was and show no message.
                    int code = new JSONObject(context).optInt("code");
                    if (code == 1) {
                        // On success the place's follow field changes, and the list redraws its
                        // row with the swipe menu of the new view type.
                        searchHomeInfo.follow = type == TYPE_TRY_FOLLOW ? "1" : "0";
                        mAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                // A network failure only shows a toast; the row keeps its follow state.
                ToastUtils.showMsg( getActivity(),R.string.netWorkError);
            }
        });

    }
    /***
     * 将Json数据解析成相应的映射对象
     * @param jsonString
     * @return
     */
    public List<SearchHomeInfo> generHomeBeanList(String jsonString) {
        // This local list shadows the field; it stays empty if the reply lacks a data array or is
        // not valid JSON.
        List<SearchHomeInfo> homeInfos = new ArrayList<SearchHomeInfo>();
        Gson gson = new Gson();
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONObject (jsonString).getJSONArray("data");
            // Gson maps each element of the data array to a SearchHomeInfo by field name.
            homeInfos = gson.fromJson(jsonArray.toString(), new TypeToken<List<SearchHomeInfo>>() {}.getType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return homeInfos;
    }

    /**
     * 获取item的menuView
     *
     * @param listView
     * @return
     */
    private LinkedList<View> getListViewMenuItem(SwipeMenuListView listView) {
        // 获取SwipeMenuLayout中的菜单View
        SwipeMenuView swipeMenuView=((SwipeMenuView) listView.getSwipeMenuLayout().getChildAt(1));
        // Child 1 of the swipe layout is taken as its menu view; when it is absent the method
        // returns null rather than an empty list.
        if(swipeMenuView==null)return null;
        // 收集菜单项View
        LinkedList<View> subViewList = new LinkedList<View>();
        // Menu item views are collected in the order they sit in the menu view.
        for(int i=0;i<swipeMenuView.getChildCount();i++){
            subViewList.add(swipeMenuView.getChildAt(i));
        }
        return subViewList;
    }
}
