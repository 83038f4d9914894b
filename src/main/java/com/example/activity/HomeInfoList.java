package com.example.activity;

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
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.bean.EventBusNotice;
import com.example.bean.HomeDataBean;
import com.example.database.DBHelper;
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
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeInfoList extends BaseActivity implements View.OnClickListener {
    private PullToRefreshListView pullToRefreshListView;// 主界面的list
    private MyListBaseAdapter listBaseAdapter;// 主界面的adapter
    private List<HomeDataBean> homeDataBeans = new ArrayList<HomeDataBean>();
    private List<Bitmap> rent_type_bitmap = new LinkedList<Bitmap>();
    private View footer;
    private TextView fragment_home_listview_tv_footer;
    private AbsListView.LayoutParams layoutParams;
    private int pic_width;
    RelativeLayout.LayoutParams iv_home_layoutparams;

    private LinearLayout action_ll_rightbtn;
    private LinearLayout actionbar_ll_back;
    private TextView tv_actionbar_title;
    public static final int PULLUP = 0;
    public static final int PULLDOWN = 1;
    private int cur_page = 1;
    /**
     * Set apart from PULLUP and PULLDOWN so the first load can be told from a refresh.
     */
    public static final int INIT = 3;

    private String title;
    private String longitude;
    private String latitude;
    private String search_type;
    private String search_id;

    private DBHelper dbHelper;
    boolean isFristTime_entry = true;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // This has to come before setContentView. Android rejects window features requested after
        // the content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.fragment_home);

        if (this.getIntent() != null) {
            title = this.getIntent().getStringExtra("title");
            longitude = this.getIntent().getStringExtra("longitude");
            latitude = this.getIntent().getStringExtra("latitude");
            search_id = this.getIntent().getStringExtra("search_id");
            search_type = this.getIntent().getStringExtra("search_type");

            this.initView();

            pic_width = get_bitmap_new_width();
            // A single square params object is shared by the picture view of every row, so all
            // rows use pic_width for both sides.
            iv_home_layoutparams = new RelativeLayout.LayoutParams(pic_width, pic_width);

            dbHelper = DBHelper.getInstance(this);

            EventBus.getDefault().register(this);

            listBaseAdapter = new MyListBaseAdapter(this);
            pullToRefreshListView.setAdapter(listBaseAdapter);

            // The first load uses INIT, which the reply handler treats like PULLDOWN.
            loadData(INIT, dbHelper.getUID(), dbHelper.getAccessToken(), longitude, latitude, cur_page + "", search_id, search_type);

        }
    }

    public void initView() {
        layoutParams = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);

        footer = LayoutInflater.from(this).inflate(
                R.layout.listview_footer, null);
        fragment_home_listview_tv_footer = (TextView) footer.findViewById(R.id.fragment_home_listview_tv_footer);

        action_ll_rightbtn = (LinearLayout) findViewById(R.id.action_ll_rightbtn);
        action_ll_rightbtn.setVisibility(View.GONE);

        actionbar_ll_back = (LinearLayout) findViewById(R.id.actionbar_ll_back);
        actionbar_ll_back.setVisibility(View.VISIBLE);
        actionbar_ll_back.setOnClickListener(this);

        tv_actionbar_title = (TextView) findViewById(R.id.actionbar_tv_title);
        if (title != null) {
            tv_actionbar_title.setText(title);
        }

        pullToRefreshListView = (PullToRefreshListView) this
                .findViewById(R.id.pull_to_refresh_listview);
        pullToRefreshListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        Intent intent = new Intent(HomeInfoList.this,
                                HomeInfoContext_.class);
                        // The pull-to-refresh list adds its loading layout as a header row, so
                        // ListView positions are one ahead of the adapter index, and position 1 is
                        // homeDataBeans index 0.
                        intent.putExtra("homeId",
                                homeDataBeans.get(position - 1).id);
                        intent.putExtra("rentType",
                                homeDataBeans.get(position - 1).type);
                        intent.putExtra("userId",
                                homeDataBeans.get(position - 1).user_id);
                        startActivity(intent);
                    }
                });

        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListView.setScrollbarFadingEnabled(true);

        pullToRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        String label = DateUtils.formatDateTime(
                                HomeInfoList.this, System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME
                                        | DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_ALL);

                        refreshView.getLoadingLayoutProxy()
                                .setLastUpdatedLabel("上次更新时间:" + label);

                        // A pull-down always starts again from page 1, and its result replaces the
                        // list.
                        cur_page = 1;
                        loadData(PULLDOWN, dbHelper.getUID(),
                                dbHelper.getAccessToken(),
                                longitude, latitude, cur_page + "", search_id, search_type);

                        hideFooter();

                        // Turns pull-up back on in case an earlier empty page limited the list to
                        // PULL_FROM_START.
                        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // The page number is raised before the request, so cur_page holds the last
                        // page asked for; a failed request lowers it again.
                        cur_page++;

                        loadData(PULLUP, dbHelper.getUID(),
                                dbHelper.getAccessToken(),
                                longitude, latitude, cur_page + "", search_id, search_type);

                    }
                });

        ILoadingLayout endLabels = pullToRefreshListView
                .getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉加载更多");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在刷新");// 刷新时
        endLabels.setReleaseLabel("放开加载");// 上拉达到一定距离时，显示的提示

        footer.setLayoutParams(layoutParams);

        ListView lv = pullToRefreshListView.getRefreshableView();

        // The footer is added as not selectable, so tapping it never reaches the item click
        // listener.
        lv.addFooterView(footer, null, false);

        hideFooter();

        // Index i here is read back in getView as rent_type_bitmap.get(type - 1), so the order
        // must stay hezuzu, zhengzu, duanzu for types 1, 2 and 3.
        for (int i = 0; i < 3; i++) {
            rent_type_bitmap.add(getBitmapFormRes(i));

        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // 返回
            case R.id.actionbar_ll_back:
                finish();
                break;
            default:
                break;
        }

    }

    class MyListBaseAdapter extends BaseAdapter {

        Context context;

        public MyListBaseAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return homeDataBeans.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the bean. Callers look beans up in homeDataBeans
            // themselves.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            List_ViewHold holder;

            HomeDataBean homeDataBean = homeDataBeans.get(position);

            // Parsed before the async image callback and held final, so the callback overlays this
            // row's type. A non-numeric type throws NumberFormatException here.
            final int type = Integer.parseInt(homeDataBean.type);

            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.home_list_item_layout, null);
                holder = new List_ViewHold();
                holder.iv_like_mark = (ImageView) convertView.findViewById(R.id.home_list_item_iv_like_mark);
                holder.iv_home_pic = (SmartImageView) convertView.findViewById(R.id.home_list_iv_home_headpic);
                holder.iv_name_pic = (SmartImageView) convertView.findViewById(R.id.home_list_item_iv_pic);
                holder.tv_title = (TextView) convertView.findViewById(R.id.home_list_item_tv_title);
                holder.tv_distance = (TextView) convertView.findViewById(R.id.home_list_item_tv_distance);
                holder.tv_description = (TextView) convertView.findViewById(R.id.home_list_item_tv_description);
                holder.tv_name = (TextView) convertView.findViewById(R.id.home_list_item_tv_name);
                holder.tv_price = (TextView) convertView.findViewById(R.id.home_list_item_tv_price);
                holder.tv_like = (TextView) convertView.findViewById(R.id.home_list_item_tv_like_number);
                holder.tv_note = (TextView) convertView.findViewById(R.id.home_list_item_tv_note);

                holder.iv_home_pic.setLayoutParams(iv_home_layoutparams);

                convertView.setTag(holder);
            } else {

                holder = (List_ViewHold) convertView.getTag();

            }

            // A final copy so the image callback can use the holder.
            final List_ViewHold hold = holder;
            holder.iv_home_pic.setImageUrl(homeDataBean.img, new SmartImageTask.OnCompleteListener() {
                @Override
                public void onComplete(Bitmap bitmap) {
                    if (bitmap != null) {
                        Bitmap newBitmap = bitmap;
                        // Pictures are brought to 500x500 before the badge goes on. Only the
                        // height is checked, so a 500-high picture of another width stays as it
                        // is.
                        if (bitmap.getHeight() != 500) {
                            newBitmap = BitmapUtils.createBitmapBySize(bitmap, 500, 500);
                        }

                        // 租房类型 1~3 时叠加对应的角标
                        if (type <= 3 && type >= 1) {
                            // Only types 1 to 3 get a badge; any other value shows the scaled
                            // picture alone.
                            Bitmap mergeBitmap = mergeBitmap(newBitmap, rent_type_bitmap.get(type - 1));
                            hold.iv_home_pic.setImageBitmap(mergeBitmap);
                        } else {
                            hold.iv_home_pic.setImageBitmap(newBitmap);
                        }

                    }
                }
            });

            holder.iv_name_pic.setImageUrl(homeDataBean.user_img);

            holder.tv_title.setText(homeDataBean.title);

            holder.tv_distance.setText(getDistance(homeDataBean.distance));

            holder.tv_description.setText(homeDataBean.description);

            holder.tv_name.setText(homeDataBean.user_name);

            holder.tv_price.setText(getPrice(homeDataBean.sale));

            holder.tv_like.setText(homeDataBean.like_total);

            holder.tv_note.setText(homeDataBean.user_sign);

            // Only liked rows (like_mark 1) keep the heart disabled. A non-numeric like_mark
            // throws NumberFormatException.
            holder.iv_like_mark.setEnabled(false);
            if (Integer.parseInt(homeDataBean.like_mark) == 1) {
                holder.iv_like_mark.setImageDrawable(getResources().getDrawable(R.drawable.hongxin_2x));
                holder.iv_like_mark.setEnabled(false);
            } else {
                holder.iv_like_mark.setImageDrawable(getResources().getDrawable(R.drawable.qianhuixin_2x));
                holder.iv_like_mark.setEnabled(true);
            }

            return convertView;

        }

    }

    private Bitmap mergeBitmap(Bitmap firstBitmap, Bitmap secondBitmap) {
        // The result takes the first bitmap's size and config. The badge is drawn unscaled at the
        // top-left corner, and anything past the edges is cut off.
        Bitmap bitmap = Bitmap.createBitmap(firstBitmap.getWidth(), firstBitmap.getHeight(), firstBitmap.getConfig());
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(firstBitmap, new Matrix(), null);

        canvas.drawBitmap(secondBitmap, 0, 0, null);

        return bitmap;
    }

    /**
     * Any type outside 0 to 2 leaves the stream null.
     */
    private Bitmap getBitmapFormRes(int type) {
        InputStream is = null;
        switch (type) {
            case 0:
                is = getResources().openRawResource(R.drawable.hezuzu_2x);
                break;
            case 1:
                is = getResources().openRawResource(R.drawable.zhengzu_2x);
                break;
            case 2:
                is = getResources().openRawResource(R.drawable.duanzu_2x);
                break;
            default:
                break;
        }
        Bitmap mBitmap = BitmapFactory.decodeStream(is);

        return mBitmap;

    }

    /**
     * All fields are sent as strings, and page is the decimal text of cur_page.
     */
    private RequestParams getParams(String uid, String token, String longitude, String latitude, String page, String search_id, String search_type) {
        RequestParams requestParams = new RequestParams();
        requestParams.add("op", "search");
        requestParams.add("id", uid);
        requestParams.add("token", token);
        requestParams.add("longitude", longitude);
        requestParams.add("latitude", latitude);
        requestParams.add("page", page);
        requestParams.add("search_type", search_type);
        requestParams.add("search_id", search_id);
        return requestParams;
    }

    private void loadData(final int type, final String uid, final String token, final String longitude, final String latitude, final String page, String search_id, String search_type) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://api.rental-app.example/index.php", getParams(uid, token, longitude, latitude, page, search_id, search_type), new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String context = new String(arg2);
                // The raw reply body is printed and logged in full.
                System.out.println(context);

                Log.e("fragment_home", context);

                // The refresh indicator stops before parsing, so it also stops when the body is
                // not valid JSON.
                pullToRefreshListView.onRefreshComplete();
                try {
                    JSONObject jsonObject = new JSONObject(context);
                    int code = jsonObject.optInt("code");
                    if (code != 1) {
                        ToastUtils.showMsg(HomeInfoList.this, "获取租房信息失败");
                    } else {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");

                        // An empty page on INIT or PULLDOWN keeps the current list. Only PULLUP
                        // treats an empty page as the end of the data.
                        if (getDataList(jsonArray).size() != 0
                                && (type == INIT || type == PULLDOWN)) {
                            // This replaces the list instead of clearing it. The adapter reads the
                            // field on every call, so it sees the new list.
                            homeDataBeans = getDataList(jsonArray);
                        } else if (getDataList(jsonArray).size() != 0
                                && type == PULLUP) {
                            homeDataBeans.addAll(getDataList(jsonArray));
                        } else if (getDataList(jsonArray).size() == 0
                                && type == PULLUP) {
                            // Pull-up stays off after an empty page until a pull-down restores
                            // BOTH.
                            pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            ToastUtils.showMsg(HomeInfoList.this, "没有更多了！");
                            showFooter();
                        }


                        // Runs after every code 1 reply, even when nothing changed.
                        listBaseAdapter.notifyDataSetChanged();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                  Throwable arg3) {
                pullToRefreshListView.onRefreshComplete();
                if (type == PULLUP)
                    cur_page--;
                ToastUtils.showMsg(HomeInfoList.this, getString(R.string.netWorkError));
            }

        });
    }

    private ArrayList<HomeDataBean> getDataList(JSONArray jsonArray) {
        Type listType = new TypeToken<ArrayList<HomeDataBean>>() {
        }.getType();
        Gson gson = new Gson();
        ArrayList<HomeDataBean> homeDataBeans = gson.fromJson(jsonArray.toString(), listType);
        return homeDataBeans;
    }

    private String getDistance(String distance) {
        // Rounds to one decimal with DecimalFormat's default half-even mode, e.g. "3.456" gives
        // 3.5 and "0.04" gives ".0", which is read back as 0.0. A null or non-numeric distance
        // throws.
        DecimalFormat df = new DecimalFormat("#.0");
        Double double_distance = Double.parseDouble(df.format(Double
                .parseDouble(distance)));
        String sAgeFormat = this.getResources().getString(R.string.str_home_item_distance);
        // Multiplying by 10 and dividing by 10 leaves the rounded value unchanged, e.g. 3.5 stays
        // "3.5".
        String str_distance = String.format(sAgeFormat, double_distance
                * 10 / 10 + "");

        return str_distance;
    }

    private String getPrice(String price) {
        String sAgeFormat = this.getResources().getString(R.string.str_home_item_price);
        String str_price = String.format(sAgeFormat, price);

        return str_price;
    }

    static class List_ViewHold {
        ImageView iv_like_mark;
        SmartImageView iv_home_pic;
        SmartImageView iv_name_pic;
        TextView tv_title;
        TextView tv_distance;
        TextView tv_description;
        TextView tv_name;
        TextView tv_price;
        TextView tv_note;
        TextView tv_like;
    }

    public int get_bitmap_new_width() {
        // Screen width minus a 10dp margin on each side, e.g. 1080px at density 3.0 gives 1080 -
        // 30 * 2 = 1020.
        int bitmap_new_width = getPhonewidth() - Dp2Px(10) * 2;
        return bitmap_new_width;
    }

    public int getPhonewidth() {
        int wdith = 0;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        wdith = dm.widthPixels;// 手机屏幕的宽度
        return wdith;

    }

    public int Dp2Px(float dp) {
        final float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel instead of truncating, e.g. 10dp at density 2.75
        // gives 27.5 + 0.5, which becomes 28.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * EventBus calls methods with this name on the main thread. "logout" closes the screen, and
     * "confict", matched exactly as spelled, opens MainActivity_.
     */
    public void onEventMainThread(EventBusNotice eventBusNotice) {
        if (eventBusNotice.getNoticeType().equals("logout")) {
            finish();
        } else if (eventBusNotice.getNoticeType().equals("confict")) {
            Intent intent = new Intent(this, MainActivity_.class);
            startActivity(intent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the register call in onCreate, so this activity gets no events after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }

    private void showFooter() {
        fragment_home_listview_tv_footer.setVisibility(View.VISIBLE);
    }

    private void hideFooter() {
        fragment_home_listview_tv_footer.setVisibility(View.GONE);
    }


}
