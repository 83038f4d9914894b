/*
 * Shows a paged list of followed items fetched from the server and lets the user open any of them
 * in HomeInfoContext. Each load posts op my_follow_content with the user id, access token and a
 * page number to notice.php. Gson turns the response into Follow_info_list_item objects that go
 * into follow_info_list_items, the list that both the adapter and the click listener read. Pulling
 * down reloads page 1 and pulling up appends the next page. After a load that returns items, an
 * MD5 of the whole response body is compared with the one kept in shared preferences to decide
 * whether to post an EventBus_followInfoUpdate.
 */
package com.wellaren.fragment;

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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wellaren.activity.HomeInfoContext;
import com.wellaren.application.HomeApplication;
import com.wellaren.eventbusBean.EventBusNotice;
import com.wellaren.eventbusBean.EventBus_followInfoUpdate;
import com.wellaren.utils.GetTimeUtil;
import com.wellaren.utils.MD5Util;
import com.wellaren.utils.SharedPreferencesUtils;
import com.jalmetec.wellaren.R;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import com.wellaren.utils.Constants;

/**
 * The list mode, the footer visibility, cur_page and follow_info_list_items all change together
 * inside loadData's callbacks, so they should be edited as a group.
 */
public class Fragment_follow extends BaseFragment {
    PullToRefreshListView fragment_follow_lv;
    /**
     * The load type passed to loadData: INIT and PULLDOWN replace the list, and PULLUP appends to
     * it.
     */
    public static final int INIT = 3;
    private TextView fragment_home_listview_tv_footer;
    public static final int PULLUP = 0;
    public static final int PULLDOWN = 1;
    private View footer;
    private AbsListView.LayoutParams layoutParams;
    MyListBaseAdapter baseAdapter;
    /**
     * Starts true and is only ever set to false, by a pull-down or a refresh notice, so the update
     * event can fire only until one of those has happened for this fragment instance.
     */
    public boolean isLoadDataAuto = true;
    List<Follow_info_list_item> follow_info_list_items = new LinkedList<>();
    /**
     * The last page requested; it is 1 after a reset and goes up by one for each pull-up.
     */
    private int cur_page = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_follow, null);
        fragment_follow_lv = (PullToRefreshListView) view.findViewById(R.id.fragment_follow_lv);
        baseAdapter = new MyListBaseAdapter(getActivity());
        // This registration is paired with unregister in onDestroyView.
        EventBus.getDefault().register(this);

        //点击跳转到所对应ID所对应的合租房详情
        fragment_follow_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), HomeInfoContext.class);
                // The click position is one higher than the list index, so position 1 opens
                // follow_info_list_items.get(0).
                intent.putExtra("homeId", follow_info_list_items.get(position - 1).fang_id);
                intent.putExtra("rentType", "1");
                intent.putExtra("userId", follow_info_list_items.get(position - 1).user_id);
                startActivity(intent);
            }
        });
        //实现上拉下拉刷新事件监听
        fragment_follow_lv.setMode(PullToRefreshBase.Mode.BOTH);
        fragment_follow_lv.setScrollbarFadingEnabled(true);
        layoutParams = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT);
        footer = LayoutInflater.from(getActivity()).inflate(R.layout.footer_hasnot_more, null);
        fragment_home_listview_tv_footer = (TextView) footer.findViewById(R.id.listview_tv_footer);
        fragment_follow_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                isLoadDataAuto = false;
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(getString(R.string.string_homeinfo4search_last_time) + label);
                cur_page = 1;
                loadData(PULLDOWN, cur_page);
                // Sets the mode back to BOTH so pull-up works again after an empty page had
                // limited it to PULL_FROM_START.
                fragment_follow_lv.setMode(PullToRefreshBase.Mode.BOTH);
                hideFooter();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page number is raised before the request is sent, so an empty pull-up
                // still leaves it raised; a failed one lowers it again.
                ++cur_page;
                loadData(PULLUP, cur_page);
            }
        });
        // The arguments (false, true) pick only the pull-up end's loading layout, so these labels
        // leave the pull-down labels unchanged.
        ILoadingLayout endLabels = fragment_follow_lv.getLoadingLayoutProxy(
                false, true);
        endLabels.setPullLabel(getString(R.string.string_homeinfo4search_load_more));
        endLabels.setRefreshingLabel(getString(R.string.string_homeinfo4search_refreshing));
        endLabels.setReleaseLabel(getString(R.string.string_homeinfo4search_reflex2refresh));
        footer.setLayoutParams(layoutParams);
        ListView lv = fragment_follow_lv.getRefreshableView();       // 注意这里，需要拿到你的listview，然后就可以进行添加footer了
        // The footer is added as not selectable and stays attached; only its TextView is shown or
        // hidden. It is added before setAdapter, which older ListView versions require.
        lv.addFooterView(footer, null, false);
        hideFooter();
        fragment_follow_lv.setAdapter(baseAdapter);
        // The first load is page 1 as INIT, with isLoadDataAuto still true, so it is the load that
        // can post the update event.
        loadData(INIT, cur_page);
        return view;
    }

    /**
     * The cur_page parameter hides the field of the same name, which is why onFailure changes
     * Fragment_follow.this.cur_page and not the parameter.
     */
    private void loadData(final int type, int cur_page) {
        RequestParams params = new RequestParams();
        params.add("op", "my_follow_content");
        params.add("id", dbHelper.getUID());
        params.add("token", dbHelper.getAccessToken());
        params.add("page", "" + cur_page);
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.post(getActivity(), Constants.SERVER + "/notice.php", params,
                new AsyncHttpResponseHandler() {


                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        String content = new String(responseBody);
                        // Ends the pull indicator for every response, including INIT loads where
                        // no pull was in progress.
                        fragment_follow_lv.onRefreshComplete();
                        // Stays true when code is not 1 or the JSON cannot be parsed, so those
                        // responses never post the update event.
                        boolean isNodata = true;
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(content);
                            hideProgressDialog();
                            int code = jsonObject.optInt("code");
                            if (code == 1) {
                                String data = jsonObject.getJSONArray("data").toString();
                                // The four branches are: non-empty INIT or PULLDOWN replaces the
                                // list; non-empty PULLUP appends; empty PULLUP locks the mode and
                                // shows the footer; any other empty result only locks the mode and
                                // keeps the current items.
                                if (getFollowInfoList_from_json(data).size() != 0 && (type == INIT || type == Fragment_follow.PULLDOWN)) {
                                    follow_info_list_items = getFollowInfoList_from_json(data);
                                    isNodata = false;
                                } else if (getFollowInfoList_from_json(data).size() != 0 && type == PULLUP) {
                                    follow_info_list_items.addAll(getFollowInfoList_from_json(data));
                                    isNodata = false;
                                } else if (getFollowInfoList_from_json(data).size() == 0 && type == PULLUP) {
                                    // For example, with pages 1 and 2 loaded, a pull-up for page 3
                                    // that comes back empty leaves cur_page at 3, turns pull-up
                                    // off and shows the "no more" footer until a pull-down resets
                                    // cur_page to 1.
                                    fragment_follow_lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                    showFooter();
                                    isNodata = true;
                                } else if (getFollowInfoList_from_json(data).size() == 0) {
                                    fragment_follow_lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                    isNodata = true;
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Runs even after a JSON error, so the adapter always redraws from
                        // whatever list is current.
                        baseAdapter.notifyDataSetChanged();
                        //通知查看是否有新的通知信息
                        if (isNewFollowData(content) && !isNodata && isLoadDataAuto) {
                            // The count sent is the size of the whole list, which after a pull-up
                            // includes the pages loaded earlier.
                            EventBus.getDefault().post(new EventBus_followInfoUpdate(follow_info_list_items.size()));
                            // Saving the new hash means the same response body will not post the
                            // event again on a later load.
                            SharedPreferencesUtils.saveString(getActivity(), "sp_info_md5", MD5Util.MD5(content));
                        }


                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        fragment_follow_lv.onRefreshComplete();
                        hideProgressDialog();
                        // Only a pull-up raised cur_page before sending, so only a pull-up lowers
                        // it again.
                        if (type == PULLUP) {
                            Fragment_follow.this.cur_page--;
                        }
                    }

                });
    }

    private List<Follow_info_list_item> getFollowInfoList_from_json(String json) {
        // The anonymous TypeToken subclass keeps the generic List element type so Gson can build
        // Follow_info_list_item objects.
        Type listType = new TypeToken<List<Follow_info_list_item>>() {
        }.getType();
        List<Follow_info_list_item> follow_info_list_items = new Gson().fromJson(json, listType);
        return follow_info_list_items;
    }

    /**
     * 校验是否是新通知消息
     */
    private boolean isNewFollowData(String json) {
        // Counts as new when no hash has been stored yet or the stored hash differs from the hash
        // of this response body.
        boolean isNew = true;
        String new_info_md5 = MD5Util.MD5(json);
        String old_info_md5 = SharedPreferencesUtils.getString(getActivity(), "sp_info_md5");
        if (old_info_md5 != null) {
            if (old_info_md5.equals(new_info_md5)) {
                isNew = false;
            } else if (old_info_md5.equals(new_info_md5)) {
                isNew = false;
            }
        }
        return isNew;
    }


    /**
     * Reads the outer follow_info_list_items field on every call, so replacing or extending that
     * list followed by notifyDataSetChanged is enough to refresh the rows.
     */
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
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row on every call and does not reuse convertView.
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_listview_follow, null);
            Follow_info_list_item follow_info_list_item = follow_info_list_items.get(position);
            ImageView headpic = (ImageView) itemView.findViewById(R.id.item_iv_headpic);
            TextView name = (TextView) itemView.findViewById(R.id.item_follow_name);
            TextView msg = (TextView) itemView.findViewById(R.id.item_follow_msg);
            TextView time = (TextView) itemView.findViewById(R.id.item_follow_time);
            imageLoader.displayImage(follow_info_list_item.img, headpic, HomeApplication.getCircleImageOptions());
            name.setText(follow_info_list_item.name);
            msg.setText(follow_info_list_item.title);
            int addTime = 0;
            try {
                // If add_time is not an integer, the time view is made INVISIBLE so it keeps its
                // space, and the row is returned without a time.
                addTime = Integer.parseInt(follow_info_list_item.add_time);
            } catch (NumberFormatException e) {
                time.setVisibility(View.INVISIBLE);
                return itemView;
            }
            time.setText(GetTimeUtil.getTime(addTime));
            return itemView;
        }

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Gson fills these fields by matching JSON keys to the field names, so renaming a field stops
     * that key from being read.
     */
    static class Follow_info_list_item {
        String img;
        String name;
        String title;
        String fang_id;
        String add_time;
        String user_id;
    }

    /**
     * Notice code 14 reloads from page 1 as INIT, so a non-empty result replaces the list.
     */
    public void onEventMainThread(EventBusNotice eventBusNotice) {
        if (eventBusNotice.getNoticeCode() == EventBusNotice.REFRESH_FOLLOW_LIST) {
            Log.e("Fragment_follow", "REFRESH_FOLLOW_LIST");
            // The dialog is closed by hideProgressDialog in either loadData callback.
            showProgressDialog(getString(R.string.string_loaddataing));
            // Setting this to false keeps a notice-driven reload from posting the update event or
            // saving a new hash.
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
        // GONE removes the footer text from the layout, unlike INVISIBLE, which would keep its
        // space.
        fragment_home_listview_tv_footer.setVisibility(View.GONE);
    }


}
