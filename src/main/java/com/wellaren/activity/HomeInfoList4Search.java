/*
 * Shows a paginated list of rental home listings returned by a server search, using the title,
 * coordinates, search id and search type passed in the launching Intent. initView reads those
 * extras, builds the pull-to-refresh list and adapter, then calls loadData, whose callback parses
 * the JSON reply into homeDataBeans and tells the adapter to redraw. Pulling down reloads page 1
 * and replaces the list, while pulling up increments cur_page and appends; an empty page on
 * pull-up turns off pull-up and shows the no-more footer. The adapter draws each listing, laying a
 * rent-type badge (decoded once into rent_type_bitmap) over the downloaded photo. Event bus
 * notices can close the screen or open MainActivity.
 */
package com.wellaren.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.wellaren.application.HomeApplication;
import com.wellaren.bean.HomeDataBean;
import com.wellaren.eventbusBean.EventBusNotice;
import com.wellaren.utils.BitmapUtils;
import com.wellaren.utils.Constants;
import com.wellaren.utils.DisplayUtils;
import com.wellaren.utils.ToastUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.jalmetec.wellaren.R;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页面带搜索的listview
 */
public class HomeInfoList4Search extends BaseActionBarActivity implements View.OnClickListener {
    /**
     * Text inside the footer row; it is made visible only after a pull-up returns no rows and the
     * list is not empty.
     */
    private TextView fragment_home_listview_tv_footer;
    private PullToRefreshListView pullToRefreshListView;
    private String title;
    private String latitude;
    private String longitude;
    private MyListBaseAdapter listBaseAdapter;
    private AbsListView.LayoutParams layoutParams;
    private View footer;
    /**
     * Request modes passed to loadData; the mode decides whether a result replaces homeDataBeans,
     * is appended, or ends paging.
     */
    public static final int PULLUP = 0;
    public static final int PULLDOWN = 1;
    public static final int INIT = 3;

    //图片宽度
    private int pic_width;

    /**
     * Forwarded unchanged as search_id and search_type in every request made by this screen.
     */
    private String search_id;
    private String search_type;

    @Override
    void initView() {
        super.initView();
        // The list is built and loaded only inside this branch, so without an Intent the screen
        // stays empty.
        if (getIntent() != null){
            title = getIntent().getStringExtra("title");
            longitude = getIntent().getStringExtra("longitude");
            latitude = getIntent().getStringExtra("latitude");
            search_id = getIntent().getStringExtra("search_id");
            search_type = getIntent().getStringExtra("search_type");

            // initView2 must run first because it looks up pullToRefreshListView, and pic_width
            // must be set before iv_home_layoutparams, which getView applies to every photo.
            initView2();
            pic_width = get_bitmap_new_width();
            iv_home_layoutparams = new RelativeLayout.LayoutParams(pic_width, pic_width);
            listBaseAdapter = new MyListBaseAdapter(this);
            pullToRefreshListView.setAdapter(listBaseAdapter);
            // The first request uses INIT with cur_page still at its initial value of 1.
            loadData(INIT,dbHelper.getUID(),dbHelper.getAccessToken(),longitude,latitude,cur_page+"",search_id,search_type);
        }
    }

    public void initView2(){
        layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT);
        // Inflated with no parent, so its layout params are set explicitly further down before it
        // is added to the list.
        footer = LayoutInflater.from(this)
                .inflate(R.layout.footer_hasnot_more, null);
        fragment_home_listview_tv_footer = (TextView) footer.findViewById(R.id.listview_tv_footer);
        //region actionbar
        if (title != null)
            setActionBar_Title(title);

        //endregion
        //region pullToRefreshListview
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_listview);
        // Opens the detail screen for the tapped listing, passing its id, type and owner id.
        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(HomeInfoList4Search.this,HomeInfoContext.class);
                // The refreshable list reports a leading header row, so the click position is one
                // higher than the index in homeDataBeans.
                intent.putExtra("homeId",homeDataBeans.get(position -1).id);
                intent.putExtra("rentType",homeDataBeans.get(position - 1).type);
                intent.putExtra("userId",homeDataBeans.get(position - 1).user_id);
                startActivity(intent);
            }
        });
        // Both pull directions start enabled; a pull-up that finds no more rows switches to
        // PULL_FROM_START, and a pull-down switches back.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListView.setScrollbarFadingEnabled(true);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Builds the last-updated label from the current time as an abbreviated date and
                // time.
                String label = DateUtils.formatDateTime(HomeInfoList4Search.this, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(getString(R.string.string_homeinfo4search_last_time) + label);
                // A pull-down always restarts from page 1, and its result replaces the list.
                cur_page = 1;
                loadData(PULLDOWN, dbHelper.getUID(), dbHelper.getAccessToken(),longitude,latitude, cur_page + "",search_id,search_type);
                // Hidden because a fresh first page may have further pages again.
                hideFooter();
                pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page is advanced before the request; onFailure steps it back for PULLUP so a
                // failed load can be retried for the same page.
                cur_page++;
                loadData(PULLUP, dbHelper.getUID(), dbHelper.getAccessToken(),longitude,latitude, cur_page + "",search_id,search_type);
            }
        });
        // The (false, true) arguments select only the bottom loading layout, so these labels apply
        // to pull-up.
        ILoadingLayout endLabels = pullToRefreshListView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel(getString(R.string.string_homeinfo4search_load_more));
        endLabels.setRefreshingLabel(getString(R.string.string_homeinfo4search_refreshing));
        endLabels.setReleaseLabel(getString(R.string.string_homeinfo4search_reflex2refresh));
        footer.setLayoutParams(layoutParams);
        ListView lv = pullToRefreshListView.getRefreshableView();
        // The footer is added as non-selectable, so tapping it triggers no item click.
        lv.addFooterView(footer, null, false);
        hideFooter();
        //endregion
        for (int i = 0; i < 3; i++) {
            rent_type_bitmap.add(getBitmapFormRes(i));
        }
    }



    @Override
    int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    boolean hasEventBus() {
        // Returning true makes this screen receive onEventMainThread notices.
        return true;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_ll_leftBtn:
                finish();
                break;
        }
    }


    //region ListAdapter
    class MyListBaseAdapter extends BaseAdapter {
        Context context;

        public MyListBaseAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // The count follows homeDataBeans directly, so notifyDataSetChanged must follow any
            // change to that list.
            return homeDataBeans.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself rather than the bean; nothing here uses getItem.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View convertView, ViewGroup viewGroup) {
            final HomeDataBean homeDataBean = homeDataBeans.get(i);
            // type arrives as a string; a non-numeric value throws NumberFormatException while the
            // row is drawn.
            final int type = Integer.parseInt(homeDataBean.type);
            List_ViewHold holder;
            // Views are inflated and looked up only once per recycled row; reused rows get their
            // holder back from the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_listview_renthomeinfo, null);
                holder = new List_ViewHold();
                holder.iv_like_mark = (ImageView) convertView.findViewById(R.id.home_list_item_iv_like_mark);
                holder.iv_home_pic = (ImageView) convertView.findViewById(R.id.home_list_iv_home_headpic);
                holder.iv_name_pic = (ImageView) convertView.findViewById(R.id.home_list_item_iv_pic);
                holder.tv_title = (TextView) convertView.findViewById(R.id.home_list_item_tv_title);
                holder.tv_distance = (TextView) convertView.findViewById(R.id.home_list_item_tv_distance);
                holder.tv_description = (TextView) convertView.findViewById(R.id.home_list_item_tv_description);
                holder.tv_name = (TextView) convertView.findViewById(R.id.home_list_item_tv_name);
                holder.tv_price = (TextView) convertView.findViewById(R.id.home_list_item_tv_price);
                holder.tv_like = (TextView) convertView.findViewById(R.id.home_list_item_tv_like_number);
                holder.tv_note = (TextView) convertView.findViewById(R.id.home_list_item_tv_note);
                // Makes the photo a square of pic_width pixels.
                holder.iv_home_pic.setLayoutParams(iv_home_layoutparams);
                convertView.setTag(holder);
            } else {
                holder = (List_ViewHold) convertView.getTag();
            }

            // Final copy of the holder, so the asynchronous listener below can reach it.
            final List_ViewHold hold = holder;
            imageLoader.displayImage(homeDataBean.img, holder.iv_home_pic, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // A photo whose height is not 500 is rescaled to 500 by 500 before the badge
                    // is drawn, so the badge sits on the same size image every time.
                    if (loadedImage != null) {
                        if (loadedImage.getHeight() != (500)) {
                            loadedImage = BitmapUtils.createBitmapBySize(loadedImage, 500, 500);
                        }
                        // overlay the rent type badge for types 1..3
                        if (type <= 3 && type >= 1) {
                            // Types 1, 2 and 3 map to badge indexes 0, 1 and 2, the order in which
                            // initView2 decoded them.
                            Bitmap bitmap = mergeBitmap(loadedImage, rent_type_bitmap.get(type - 1));
                            hold.iv_home_pic.setImageBitmap(bitmap);
                        } else {
                            hold.iv_home_pic.setImageBitmap(loadedImage);
                        }
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
            // The owner's avatar is loaded with the application's circular image options.
            imageLoader.displayImage(homeDataBean.user_img, holder.iv_name_pic, HomeApplication.getCircleImageOptions());
            holder.tv_title.setText(homeDataBean.title);
            holder.tv_distance.setText(getDistance(homeDataBean.distance));
            holder.tv_description.setText(homeDataBean.description);
            holder.tv_name.setText(homeDataBean.user_name);
            holder.tv_price.setText(getPrice(homeDataBean.sale));
            holder.tv_like.setText(homeDataBean.like_total);
            holder.tv_note.setText(homeDataBean.user_sign);
            holder.iv_like_mark.setEnabled(false);
            // like_mark 1 shows the filled heart and leaves the mark disabled; any other number
            // shows the empty heart and enables it.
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

    /**
     * Caches the child views of one row so getView skips repeated findViewById calls.
     */
    static class List_ViewHold {
        ImageView iv_name_pic;
        ImageView iv_home_pic;
        TextView tv_title;
        TextView tv_distance;
        TextView tv_description;
        TextView tv_name;
        TextView tv_price;
        TextView tv_like;
        TextView tv_note;
        ImageView iv_like_mark;
    }
    //endregion


    private List<HomeDataBean> homeDataBeans = new ArrayList<>();
    private List<Bitmap> rent_type_bitmap = new LinkedList<>();
    /**
     * Returns a new bitmap with the first bitmap's size and config, drawing the first one and then
     * the second one unscaled at the top-left corner; the inputs are not changed.
     */
    private Bitmap mergeBitmap(Bitmap firstBitmap, Bitmap secondBitmap) {
        Bitmap bitmap = Bitmap.createBitmap(firstBitmap.getWidth(),
                firstBitmap.getHeight(), firstBitmap.getConfig());
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(firstBitmap, new Matrix(), null);
        canvas.drawBitmap(secondBitmap, 0 , 0, null);

        return bitmap;
    }

    /**
     * Only 0, 1 and 2 open a resource; any other value leaves the stream null before decoding.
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
        }
        Bitmap mBitmap = BitmapFactory.decodeStream(is);
        return mBitmap;
    }

    /**
     * Form fields for the search request; every value is sent as a string, including the page
     * number.
     */
    private com.loopj.android.http.RequestParams getParams(String uid, String token, String longitude, String latitude, String page,String search_id,String search_type) {
        com.loopj.android.http.RequestParams requestParams = new com.loopj.android.http.RequestParams();
        requestParams.add("op", "search");
        requestParams.add("id", uid);
        requestParams.add("token", token);
        requestParams.add("longitude", longitude);
        requestParams.add("latitude", latitude);
        requestParams.add("page", page);
        requestParams.add("search_type",search_type);
        requestParams.add("search_id", search_id);
        return requestParams;
    }

    /**
     * A new client is created for each call; type is captured so the callback knows whether to
     * replace, append or end paging.
     */
    private void loadData(final int type, String uid, String token, String longitude, String latitude, String page,String search_id, String search_type) {
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.post(Constants.SERVER + "/index.php", getParams(uid, token, longitude, latitude, page,search_id,search_type), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] responseBody) {
                String context = new String(responseBody);
                System.out.println(context);
                Log.e("fragment_home", context);
                // Stopping the refresh indicator before parsing means it stops even when the reply
                // is not valid JSON.
                pullToRefreshListView.onRefreshComplete();
                try {
                    JSONObject jsonObject = new JSONObject(context);
                    // optInt yields 0 when code is missing, which is handled as an error reply.
                    int code = jsonObject.optInt("code");
                    if (code == 1) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // Example: a non-empty page with INIT or PULLDOWN replaces the list, a
                        // non-empty page with PULLUP is appended, and an empty page with PULLUP
                        // ends paging. An empty page with INIT or PULLDOWN matches no branch and
                        // leaves the old rows in place.
                        if (getDataList(jsonArray).size() != 0 && (type == INIT || type == PULLDOWN)) {
                            homeDataBeans = getDataList(jsonArray);
                        } else if (getDataList(jsonArray).size() != 0 && type == PULLUP) {
                            homeDataBeans.addAll(getDataList(jsonArray));
                        } else if (getDataList(jsonArray).size() == 0 && type == PULLUP) {
                            pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            ToastUtils.showMsg(HomeInfoList4Search.this, R.string.string_homeinfo4search_notmore);
                            showFooter();
                        }
                        listBaseAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.showMsg(HomeInfoList4Search.this, R.string.string_homeinfo4search_getHomeInfo_error);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] responseBody, Throwable error) {
                // The indicator is stopped on failure too, otherwise the list would stay in its
                // refreshing state.
                pullToRefreshListView.onRefreshComplete();
                if (type == PULLUP)
                    cur_page--;
                ToastUtils.showMsg(HomeInfoList4Search.this, HomeInfoList4Search.this.getString(R.string.netWorkError));
            }
        });
    }

    /**
     * The TypeToken keeps the generic element type, so Gson builds HomeDataBean objects rather
     * than maps.
     */
    private ArrayList<HomeDataBean> getDataList(JSONArray jsonArray) {
        Type listType = new TypeToken<ArrayList<HomeDataBean>>() {
        }.getType();
        Gson gson = new Gson();
        return gson.fromJson(jsonArray.toString(), listType);
    }

    /**
     * Rounds to one decimal with a US decimal point, e.g. "3.46" becomes "3.5" and "0.04" becomes
     * ".0", which parses to 0.0; the value is then filled into the localized distance string. A
     * non-numeric distance throws NumberFormatException.
     */
    private String getDistance(String distance) {
        DecimalFormat df = new DecimalFormat("#.0", new DecimalFormatSymbols(Locale.US));
        Double double_distance = Double.parseDouble(df.format(Double.parseDouble(distance)));
        String sAgeFormat1 = getResources().getString(R.string.str_home_item_distance);
        String str_distance = String.format(sAgeFormat1, (double_distance * 10.0 / 10.0) + "");
        return str_distance;
    }

    /**
     * The raw price string is inserted unchanged into the localized price string.
     */
    private String getPrice(String price) {
        String sAgeFormat1 = getResources().getString(R.string.str_home_item_price);
        String str_price = String.format(sAgeFormat1, price);
        return str_price;
    }

    RelativeLayout.LayoutParams iv_home_layoutparams;
    boolean isFristTime_entry = true;

    /**
     * Screen width minus twice the pixel size of 10dp; for example, a 1080-pixel screen where 10dp
     * is 30px gives 1020.
     */
    public int get_bitmap_new_width() {
        int item_width = Constants.screenWidth - DisplayUtils.dip2px(this, 10) * 2;
        return item_width;
    }

    /**
     * LOGOUT closes this screen; CONFICT opens MainActivity without finishing this one.
     */
    public void onEventMainThread(EventBusNotice eventBusNotice) {
        if (eventBusNotice.getNoticeCode() == EventBusNotice.LOGOUT){
            finish();
        } else if (eventBusNotice.getNoticeCode() == EventBusNotice.CONFICT){
            Intent intent = new Intent(this,MainActivity.class);
            startActivity(intent);
        }
    }


    /**
     * The page is counted from 1. It is reset by pull-down, raised by pull-up and lowered again
     * when a pull-up request fails.
     */
    private int cur_page = 1;
    /**
     * Only shown when some rows exist, so an empty result never shows just the footer.
     */
    private void showFooter(){
        if (homeDataBeans.size() != 0)
            fragment_home_listview_tv_footer.setVisibility(View.VISIBLE);
    }

    private void hideFooter(){
        fragment_home_listview_tv_footer.setVisibility(View.GONE);
    }
}
