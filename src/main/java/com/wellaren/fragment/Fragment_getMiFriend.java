/*
 * Shows a paged list of posts from the server, with the last loaded list cached in the local
 * database. onCreateView registers for EventBus events, sets up the pull-to-refresh list, resets
 * the stored filter record, shows the cached rows at once, and then posts for page 1. Server
 * replies replace both the list and the cache on first load or pull-down, and are appended on
 * pull-up; an empty pull-up turns off further pull-up and shows the footer. The adapter reads the
 * friendInfoBeans field on every call, so each reassignment of that field is followed by
 * notifyDataSetChanged. Two EventBus handlers can replace the list from an event, the server or
 * the cache.
 */
package com.wellaren.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.wellaren.activity.MiFriend_comment_page;
import com.wellaren.bean.MiFriendListInfo;
import com.wellaren.database.ChooseFriendInfoDB;
import com.wellaren.database.MiFriendListInfoDB;
import com.wellaren.eventbusBean.EventBusNotice;
import com.wellaren.eventbusBean.EventBus_MiFriendInfoListBean;
import com.wellaren.utils.ToastUtils;
import com.wellaren.widget.CircleImageView;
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

public class Fragment_getMiFriend extends BaseFragment {


    /**
     * Request kinds passed to loadDataFromInternet; they decide whether a reply replaces the list
     * (INIT, PULLDOWN) or is appended to it (PULLUP).
     */
    public static final int INIT = 3;
    public static final int PULLDOWN = 1;
    public static final int PULLUP = 0;


    /***********
     * view
     ********************/
    // 下拉刷新Listview
    private PullToRefreshListView mFriend_list_listview;


    boolean isFristTime_entry = true;
    // 自定义的BaseAdapter类
    private ListViewBaseAdapter listViewBaseAdapter;
    // 当前列表项的ViewHolder
    ViewHolder viewHolder = null;

    // 为true时请求会带上初始化的查询参数
    private boolean isLoadInitData = true;

    /**
     * 添加一个footer
     */

    private View footer;
    private TextView fragment_friend_listview_tv_footer;
    private AbsListView.LayoutParams layoutParams;
    private int click_no;


    /**
     * The adapter, item clicks and both event handlers all read this list through the field, so it
     * may be swapped for a new list rather than changed in place.
     */
    private List<MiFriendListInfo> friendInfoBeans = new LinkedList<MiFriendListInfo>();
    /**
     * One-based page number sent as the "page" parameter; pull-down and the refresh notice reset
     * it to 1, and pull-up raises it before requesting.
     */
    private int cur_page = 1;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroyView. Both onEventMainThread handlers depend
        // on it.
        EventBus.getDefault().register(Fragment_getMiFriend.this);

        View view = inflater.inflate(R.layout.fragment_mifriend_listpage, null);


        // The order matters: initView needs the list view from bindViews and creates the adapter
        // that loadDataFromDB notifies. initRequestParam must write the filter record before
        // getInitRequestParams reads it.
        bindViews(view);
        initView();
        initRequestParam();
        loadDataFromDB();

        loadDataFromInternet(INIT);


        return view;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void bindViews(View view) {
        // 下拉刷新
        mFriend_list_listview = (PullToRefreshListView) view.findViewById(R.id.friend_list_listview);
    }


    /**
     * 查询服务器需要的筛选条件.
     */
    private void initRequestParam() {

        //没有筛选记录就新建一个默认的(性别0,区域0),有的话清除已搜索标记.
        ChooseFriendInfoDB select = dbHelper.read_chooseFriendInfo();
        // With no stored record, a default one is made, with sex 0, region 0 and has_search false.
        if (select == null) {
            select = new ChooseFriendInfoDB(null, 0, 0, false);
        } else {
            // Clearing has_search makes the first request of this view send the default "0"
            // filters even if an earlier search was stored.
            if (select.getHas_search()) {
                select.setHas_search(false);
            }
        }
        // The record is written back in both cases, so getInitRequestParams later finds a non-null
        // record and builds parameters.
        dbHelper.addto_ChooseFriendInfoTable_forOne(select);
    }


    private void initView() {

        // Full-width, content-height params for the footer row, which sits inside the ListView.
        layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        //初始化footer
        footer = LayoutInflater.from(getActivity()).inflate(R.layout.footer_hasnot_more, null);
        fragment_friend_listview_tv_footer = (TextView) footer.findViewById(R.id.listview_tv_footer);


        //1个模式
        mFriend_list_listview.setMode(PullToRefreshBase.Mode.BOTH);
        mFriend_list_listview.setScrollbarFadingEnabled(true);

        listViewBaseAdapter = new ListViewBaseAdapter(getActivity());

        //2增加footer
        footer.setLayoutParams(layoutParams);



        ListView lv = mFriend_list_listview.getRefreshableView();
        // The footer is not selectable, so taps on it produce no item click. Only its text is
        // shown or hidden later; the footer row stays in the list.
        lv.addFooterView(footer, null, false);
        hideFooter();


        //3设置adapter
        mFriend_list_listview.setAdapter(listViewBaseAdapter);


        mFriend_list_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            // 下拉刷新
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {


                // Builds the "last updated" label from the current time, with the abbreviated date
                // and time, before the refresh starts.
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(getString(R.string.string_homeinfo4search_last_time) + label);


                // Starting again from page 1 makes the reply replace the list, and BOTH re-enables
                // pull-up in case an empty page had disabled it.
                cur_page = 1;
                loadDataFromInternet(PULLDOWN);
                mFriend_list_listview.setMode(PullToRefreshBase.Mode.BOTH);
                hideFooter();

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page is raised before the request, so getInitRequestParams sends the next
                // page; for example, after pages 1 and 2, this asks for page 3.
                cur_page++;
                loadDataFromInternet(PULLUP);

            }

        });


        //设置去评论页面
        mFriend_list_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent to_comment_page = new Intent(getActivity(), MiFriend_comment_page.class);
                // The click position is one ahead of the list index, so position 1 opens the post
                // at friendInfoBeans index 0; its id is passed as "message_id".
                to_comment_page.putExtra("message_id", friendInfoBeans.get(position - 1).getId());
                startActivity(to_comment_page);
            }
        });


        // getLoadingLayoutProxy(false, true) returns only the end-side (pull-up) labels, so the
        // pull-down labels keep the library's own text.
        ILoadingLayout endLabels = mFriend_list_listview.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel(getString(R.string.string_homeinfo4search_load_more));
        endLabels.setRefreshingLabel(getString(R.string.string_homeinfo4search_refreshing));
        endLabels.setReleaseLabel(getString(R.string.string_homeinfo4search_reflex2refresh));

    }


    /**
     * Used when the row background is a picture or an "r,g,b" colour, so the texts stay readable
     * on it.
     */
    private void setContentTextColor2White(ViewHolder holder) {
        holder.mItem_friend_tv_date.setTextColor(getResources()
                .getColor(R.color.white));
        holder.mItem_friend_tv_name.setTextColor(getResources()
                .getColor(R.color.white));
        holder.mItem_friend_tv_context.setTextColor(getResources()
                .getColor(R.color.white));
        holder.mItem_tv_city.setTextColor(getResources()
                .getColor(R.color.white));
        holder.mItem_tv_like_num.setTextColor(getResources()
                .getColor(R.color.white));
        holder.mItem_tv_comment_num.setTextColor(getResources()
                .getColor(R.color.white));
    }


    /**
     * Because rows are recycled, every background branch in getView sets one of the two text
     * colour sets.
     */
    private void setContentTextColor2Default(ViewHolder holder) {
        // The colours item_friend_info gives these texts, for a recycled row that had white text.
        int dark = Color.parseColor("#222222"), gray = Color.parseColor("#777777");
        holder.mItem_friend_tv_date.setTextColor(gray);
        holder.mItem_friend_tv_name.setTextColor(dark);
        holder.mItem_friend_tv_context.setTextColor(dark);
        holder.mItem_tv_city.setTextColor(gray);
        holder.mItem_tv_like_num.setTextColor(gray);
        holder.mItem_tv_comment_num.setTextColor(gray);
    }


    private void loadDataFromDB() {
        // The cached rows replace the list so the screen shows the last saved data before the
        // network reply arrives.
        friendInfoBeans = getFriendInfoFromDB();
        listViewBaseAdapter.notifyDataSetChanged();   //此时数据就显示啦,

    }

    /**
     * 从服务器加载数据
     * 初始化或下拉时替换列表和数据库中的数据,上拉时追加下一页的数据.
     */

    private void loadDataFromInternet(final int type) {


        // Parameters stay null unless isLoadInitData is set and a filter record exists; in those
        // cases the post is sent without page, filter or account fields.
        RequestParams requestParams = null;
        if (isLoadInitData) {
            requestParams = getInitRequestParams();
        }

        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.post(Constants.SERVER + "/message.php", requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // The spinner is stopped first in both callbacks, so it ends even if the reply is
                // not code 1 or fails to parse.
                mFriend_list_listview.onRefreshComplete();
                String load_data = new String(bytes);
                Log.e("Fragment_getMiFriend", load_data);
                try {
                    JSONObject obj = new JSONObject(load_data);
                    // Only code 1 changes anything; any other code leaves the list, the cache and
                    // the pull mode as they were.
                    int status = obj.optInt("code");
                    if (status == 1) {
                        // 请求成功
                        JSONArray data = obj.optJSONArray("data");

                        int len = data.length();
                        // For a non-empty first page, the list and the cache are replaced
                        // together, so the cache then holds exactly this page.
                        if (len != 0 && (type == INIT || type == PULLDOWN)) {//初始化和下拉所得结果一样
                            friendInfoBeans = json2Bean(data);
                            updateFriendInfo2DB(friendInfoBeans);
                        } else if (len != 0 && type == PULLUP) {//如果上拉的情况下,接着往下面加内容
                            List<MiFriendListInfo> moreBeans = json2Bean(data);
                            // Appended pages are only added to the cache, so after pulling up to
                            // page 3 the cache holds pages 1 to 3 until the next replace.
                            friendInfoBeans.addAll(moreBeans);
                            addFriendInfo2DB(moreBeans);
                        } else if (len == 0 && type == PULLUP) {
                            mFriend_list_listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            //显示没有更多了
                            ToastUtils.showMsg(getActivity(), R.string.string_homeinfo4search_notmore);
                            showFooter();

                        }
                        listViewBaseAdapter.notifyDataSetChanged();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                mFriend_list_listview.onRefreshComplete();
            }
        });
    }

    /**
     * Only the text inside the footer changes visibility; the footer row itself stays in the list.
     */
    private void showFooter() {
        fragment_friend_listview_tv_footer.setVisibility(View.VISIBLE);
    }

    private void hideFooter() {
        fragment_friend_listview_tv_footer.setVisibility(View.GONE);
    }

    /**
     * 发布数据从数据库读出来
     *
     * @return
     */
    private List<MiFriendListInfo> getFriendInfoFromDB() {
        // Converts each cached row into a display bean, taking the post id from getMifriend_id;
        // addFriendInfo2DB stores it in that slot in the other direction.
        List<MiFriendListInfoDB> miFriendListInfoDB = dbHelper.read_MiFriendListDB();
        List<MiFriendListInfo> miFriendListInfos = new LinkedList<MiFriendListInfo>();
        for (MiFriendListInfoDB miFriendListInfo : miFriendListInfoDB) {
            MiFriendListInfo info = new MiFriendListInfo(miFriendListInfo.getMifriend_id(),
                    miFriendListInfo.getUser_id(), miFriendListInfo.getState(),
                    miFriendListInfo.getShow_type(), miFriendListInfo.getContent(),
                    miFriendListInfo.getLongitude(), miFriendListInfo.getLatitude(), miFriendListInfo.getAdd_time(),
                    miFriendListInfo.getCity(), miFriendListInfo.getLike_total(),
                    miFriendListInfo.getImg(), miFriendListInfo.getSex(),
                    miFriendListInfo.getUser_name(), miFriendListInfo.getUser_img(), miFriendListInfo.getUser_sign(),
                    miFriendListInfo.getComment_count(), miFriendListInfo.getBg_color());
            miFriendListInfos.add(info);
        }
        return miFriendListInfos;

    }


    /**
     * 增加数据 add new to DB
     * 这里没有删除数据的情况.
     */
    private void addFriendInfo2DB(List<MiFriendListInfo> friendInfoBeans) {

        for (MiFriendListInfo miFriendInfoBean : friendInfoBeans) {
            // The first constructor argument is passed null, and the post id goes into the second
            // slot, which getFriendInfoFromDB reads back.
            MiFriendListInfoDB miFriendInfoDB = new MiFriendListInfoDB(null, miFriendInfoBean.getId(),
                    miFriendInfoBean.getUser_id(), miFriendInfoBean.getState(),
                    miFriendInfoBean.getShow_type(), miFriendInfoBean.getContent(),
                    miFriendInfoBean.getLongitude(), miFriendInfoBean.getLatitude(), miFriendInfoBean.getAdd_time(),
                    miFriendInfoBean.getCity(), miFriendInfoBean.getLike_total(),
                    miFriendInfoBean.getImg(), miFriendInfoBean.getSex(),
                    miFriendInfoBean.getUser_name(), miFriendInfoBean.getUser_img(), miFriendInfoBean.getUser_sign(),
                    miFriendInfoBean.getComment_count(), miFriendInfoBean.getBg_color());

            dbHelper.addto_MiFriendInfo(miFriendInfoDB);


        }
    }

    /**
     * 先清空数据库中的列表,再全部重新写入.
     */
    private void updateFriendInfo2DB(List<MiFriendListInfo> friendInfoBeans) {

        // Deleting first means a shorter new list leaves no old rows behind; it is called on first
        // load, pull-down and the list-replacing event.
        dbHelper.delete_miFriendList();

        for (MiFriendListInfo miFriendInfoBean : friendInfoBeans) {
            MiFriendListInfoDB miFriendInfoDB = new MiFriendListInfoDB(null, miFriendInfoBean.getId(),
                    miFriendInfoBean.getUser_id(), miFriendInfoBean.getState(),
                    miFriendInfoBean.getShow_type(), miFriendInfoBean.getContent(),
                    miFriendInfoBean.getLongitude(), miFriendInfoBean.getLatitude(), miFriendInfoBean.getAdd_time(),
                    miFriendInfoBean.getCity(), miFriendInfoBean.getLike_total(),
                    miFriendInfoBean.getImg(), miFriendInfoBean.getSex(),
                    miFriendInfoBean.getUser_name(), miFriendInfoBean.getUser_img(), miFriendInfoBean.getUser_sign(),
                    miFriendInfoBean.getComment_count(), miFriendInfoBean.getBg_color());

            dbHelper.addto_MiFriendInfo(miFriendInfoDB);


        }

    }


    /**
     * 初始化请求参数.这里有个人信息的id ,token之类的.
     */
    private RequestParams getInitRequestParams() {
        RequestParams params = null;
        ChooseFriendInfoDB chooseFriendInfoDB = dbHelper.read_chooseFriendInfo();


        // With no filter record, the method returns null and the caller posts without parameters.
        if (chooseFriendInfoDB == null) {

        } else {
            params = new RequestParams();

            //查询过就需要拼上筛选的参数,否则使用默认值
            if (chooseFriendInfoDB.getHas_search()) {
                int sex_type = chooseFriendInfoDB.getSex_type();
                int region_select = chooseFriendInfoDB.getRegion_select();
                params.add("sex", sex_type + "");
                params.add("type", region_select + "");
            } else {
                params.add("sex", "0");
                params.add("type", "0");
            }

            // The page comes from cur_page at call time, so callers must set it before
            // loadDataFromInternet.
            params.add("page", cur_page + "");
            params.add("op", "index");
            params.add("id", dbHelper.getUID());
            params.add("token", dbHelper.getAccessToken());
        }
        return params;
    }


    /**
     * json 2 bean
     *
     * @param array
     * @return
     */
    private List<MiFriendListInfo> json2Bean(JSONArray array) {
        List<MiFriendListInfo> friendInfoBeans;
        // The TypeToken keeps the generic type at runtime, so Gson builds a LinkedList of
        // MiFriendListInfo, matching JSON keys to bean fields by name.
        Type type = new TypeToken<LinkedList<MiFriendListInfo>>() {
        }.getType();
        friendInfoBeans = new Gson().fromJson(array.toString(), type);

        return friendInfoBeans;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here pairs with the registration in onCreateView, so events stop once the
        // view is gone.
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(EventBus_MiFriendInfoListBean event) {
        // The old list is emptied, then replaced by the event's list. The view jumps to the top
        // and the cache is rewritten to match.
        friendInfoBeans.clear();
        friendInfoBeans = event.getFriendInfoBeans();
        listViewBaseAdapter.notifyDataSetChanged();
        mFriend_list_listview.getRefreshableView().setSelection(0); //回到列表顶部
        updateFriendInfo2DB(friendInfoBeans);
    }


    public void onEventMainThread(EventBusNotice eventBusNotice) {
        // Notice 15 reloads page 1 from the server with the spinner shown.
        if (eventBusNotice.getNoticeCode() == EventBusNotice.REFRESH_MIFRIENDLIST) {
            // The page is reset so the INIT reply replaces the list and the cache with page 1;
            // setRefreshing shows the spinner that onRefreshComplete later ends.
            cur_page = 1;
            mFriend_list_listview.setRefreshing(true);
            loadDataFromInternet(INIT);
        } else if (eventBusNotice.getNoticeCode() == EventBusNotice.REFRESH_MIFRIENDLIST_LOCAL) {
            // This reloads only from the local cache, without a network request, for example after
            // another screen has changed the stored rows.
            friendInfoBeans.clear();
            loadDataFromDB();
            listViewBaseAdapter.notifyDataSetChanged();
        }
    }



    class ZanOnClickLister implements View.OnClickListener {

        @Override
        public void onClick(View v) {
        }
    }


    /**
     * Row data always comes from the outer friendInfoBeans field, so getCount and getItem follow
     * any reassignment once notified.
     */
    class ListViewBaseAdapter extends BaseAdapter {
        Context context;

        LayoutInflater inflater = null;

        public ListViewBaseAdapter(Context context) {

            inflater = LayoutInflater.from(context);
            this.context = context;
        }


        @Override
        public int getCount() {
            return friendInfoBeans.size();
        }

        @Override
        public Object getItem(int i) {
            return friendInfoBeans.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            MiFriendListInfo bean = (MiFriendListInfo) getItem(position);

            // A new row is inflated only when there is no recycled view; its child views are
            // cached in a ViewHolder through setTag, so findViewById runs once per row view.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_friend_info,
                        null);
                viewHolder = new ViewHolder();
                viewHolder.item_iv_background = (ImageView) convertView.findViewById(R.id.item_iv_background);
                viewHolder.mItem_userheadpic = (CircleImageView) convertView.findViewById(R.id.item_userheadpic);
                viewHolder.mItem_friend_tv_date = (TextView) convertView.findViewById(R.id.item_friend_tv_date);
                viewHolder.mItem_friend_tv_name = (TextView) convertView.findViewById(R.id.item_friend_tv_name);
                viewHolder.mItem_friend_tv_context = (TextView) convertView.findViewById(R.id.item_friend_tv_context);
                viewHolder.mItem_tv_city = (TextView) convertView.findViewById(R.id.item_tv_city);

                viewHolder.mItem_iv_content = (ImageView) convertView.findViewById(R.id.item_iv_content);
                viewHolder.mItem_tv_like_num = (TextView) convertView.findViewById(R.id.item_tv_like_num);
                viewHolder.mItem_tv_comment_num = (TextView) convertView.findViewById(R.id.item_tv_comment_num);
                viewHolder.mItem_iv_like = (ImageView) convertView.findViewById(R.id.item_iv_like);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();

            }
            //背景: 图片地址或者 "r,g,b" 色号
            String color_str = bean.getBg_color();
            // like_total must be a decimal integer string. A non-zero count shows icon_like, and
            // zero shows the other icon, for example "0" shows icon_mifriend_list_zan.
            int like_total = Integer.parseInt(bean.getLike_total());
            if (like_total != 0) {
                viewHolder.mItem_iv_like.setImageDrawable(getResources().getDrawable(R.drawable.icon_like));
            } else {
                viewHolder.mItem_iv_like.setImageDrawable(getResources().getDrawable(R.drawable.icon_mifriend_list_zan));
            }
            // The loading drawable is set before any branch, so a recycled row does not keep the
            // previous post's picture while the new one loads.
            viewHolder.item_iv_background.setTag(color_str);
            //设置loading icon
            viewHolder.item_iv_background.setImageDrawable(getResources().getDrawable(R.drawable.loading));
            //4分支情况
            if (!TextUtils.isEmpty(color_str)) {// 不为空
                if (color_str.startsWith("http://") || color_str.startsWith("HTTP:// ")) {
                    Log.e("ListViewBaseAdapter", "pic");
                    // 解析图片
                    imageLoader.displayImage(color_str, viewHolder.item_iv_background);
                    viewHolder.item_iv_background.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                    imageLoader.displayImage(color_str, viewHolder.item_iv_background);


                    setContentTextColor2White(viewHolder);
                } else {
                    Log.e("ListViewBaseAdapter", "bg_color");
                    //色号的处理方式.
                    String[] bg_color = bean.getBg_color().split(",");
                    viewHolder.item_iv_background.setImageBitmap(null);
                    // Each of the three parts must parse as an integer; for example, "255,128" has
                    // two parts and takes the white-background branch instead.
                    if (bg_color.length == 3) {
                        //背景色
                        int r, g, b;
                        r = Integer.parseInt(bg_color[0]);
                        g = Integer.parseInt(bg_color[1]);
                        b = Integer.parseInt(bg_color[2]);
                        viewHolder.item_iv_background.setBackgroundColor(Color.rgb(r, g, b));
                        setContentTextColor2White(viewHolder);
                    } else {
                        //设置背景白色,并不为空
                        viewHolder.item_iv_background.setImageBitmap(null);
                        viewHolder.item_iv_background.setBackgroundColor(getResources()
                                .getColor(R.color.white));
                        setContentTextColor2Default(viewHolder);
                    }

                }
            } else {
                Log.e("color_str", "empty");
                viewHolder.item_iv_background.setImageBitmap(null);
                viewHolder.item_iv_background.setBackgroundColor(getResources()
                        .getColor(R.color.white));
                setContentTextColor2Default(viewHolder);
            }

            // The avatar is loaded for every row, whatever the background case.
            imageLoader.displayImage(bean.getUser_img(), viewHolder.mItem_userheadpic);

            //以下的配图,用戶名,时间,地址,留言
            String img_url = bean.getImg();
            Log.e("img_url", "img_url:" + img_url);
            Log.e("img_url", "img_url empty:" + TextUtils.isEmpty(img_url));
            // The content image is hidden when there is no URL, so a recycled row does not show a
            // stale picture.
            if (!TextUtils.isEmpty(img_url)) {
                viewHolder.mItem_iv_content.setVisibility(View.VISIBLE);
                imageLoader.displayImage(img_url, viewHolder.mItem_iv_content);
            } else {
                viewHolder.mItem_iv_content.setVisibility(View.GONE);
            }


            viewHolder.mItem_friend_tv_date.setText(bean.getAdd_time());
            viewHolder.mItem_friend_tv_name.setText(bean.getUser_name());
            String content = bean.getContent();
            // Empty content hides the text view and leaves no blank line in the row.
            if (!TextUtils.isEmpty(content)) {
                viewHolder.mItem_friend_tv_context.setVisibility(View.VISIBLE);
                viewHolder.mItem_friend_tv_context.setText(content);
            } else {
                viewHolder.mItem_friend_tv_context.setVisibility(View.GONE);
            }

            viewHolder.mItem_tv_city.setText(bean.getCity());
            // The like and comment counts are shown as the server sent them, as strings.
            viewHolder.mItem_tv_like_num.setText(bean.getLike_total());
            viewHolder.mItem_tv_comment_num.setText(bean.getComment_count());
            return convertView;
        }
    }


    /**
     * Holds one row's child views, stored as the row view's tag and fetched back from it when the
     * row is recycled.
     */
    static class ViewHolder {

        public ImageView item_iv_background;   //整体布局的背景
        public CircleImageView mItem_userheadpic;  //发布者的头像
        public TextView mItem_friend_tv_date;  //发布时间
        public TextView mItem_friend_tv_name;   //发布者的名字
        public TextView mItem_friend_tv_context;   //发布的信息内容
        public TextView mItem_tv_city; //发布者地址
        public ImageView mItem_iv_content; //发布者配图
        public TextView mItem_tv_like_num; //点赞结果次数
        public TextView mItem_tv_comment_num; //留言次数
        public ImageView mItem_iv_like;//点赞图片

    }
}
