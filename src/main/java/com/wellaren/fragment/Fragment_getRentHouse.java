/*
 * Shows rental listings in a paged pull-to-refresh list, first filling it from the locally stored
 * copy and then from the server. The first location event with status 1 triggers the first server
 * load; pulling down reloads page 1, and pulling up appends the next page. The saved filter row
 * decides whether the request is a plain listing or a filtered search, and building the view
 * resets that row to the plain mode. Each successful load replaces or extends homeDataBeans and
 * rewrites the local table. The adapter reads that same field, and event-bus handlers reload,
 * replace or trim it.
 */
package com.wellaren.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wellaren.activity.ChooseActivity4Home;
import com.wellaren.activity.HomeInfoContext;
import com.wellaren.application.HomeApplication;
import com.wellaren.bean.HomeDataBean;
import com.wellaren.database.ChooseInfoDB;
import com.wellaren.database.HomeInfoBeanDB;
import com.wellaren.eventbusBean.EventBusNotice;
import com.wellaren.eventbusBean.EventBus_HomeReleaseInfoCancelBean;
import com.wellaren.eventbusBean.EventBus_LocationInfo;
import com.wellaren.utils.AppUtils;
import com.wellaren.utils.Constants;
import com.wellaren.utils.DisplayUtils;
import com.wellaren.utils.ToastUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.jalmetec.wellaren.R;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * class: 主界面Fragment
 */
public class Fragment_getRentHouse extends BaseFragment implements View.OnClickListener {

    private PullToRefreshListView pullToRefreshListView;
    private AbsListView.LayoutParams layoutParams;
    private View footer, actionbar;
    private TextView fragment_home_listview_tv_footer;
    private MyListBaseAdapter listBaseAdapter;
    /**
     * Shared by the adapter, the item click handler, the load callbacks and the event handlers. It
     * is sometimes reassigned rather than changed in place, which the adapter sees because it
     * reads the field on every call.
     */
    private List<HomeDataBean> homeDataBeans = new ArrayList<>();

    /**
     * A 1-based page number, read when the request is built. Pull-down, the reload notice and a
     * non-empty replacement list set it back to 1.
     */
    private int cur_page = 1; //  当前页码

    /**
     * Side length in pixels of the square house picture in each row.
     */
    private int pic_width;
    /**
     * One params object shared by every row's picture view, so each picture is pic_width by
     * pic_width.
     */
    RelativeLayout.LayoutParams iv_home_layoutparams;
    /**
     * Lets only the first location event with status 1 start the initial load; later ones are
     * ignored.
     */
    boolean isFristTime_entry = true;

    /**
     * Load kinds passed to loadData: PULLUP appends a page and steps cur_page back on failure,
     * while PULLDOWN and INIT replace the list.
     */
    public static final int PULLUP = 0;
    public static final int PULLDOWN = 1;
    public static final int INIT = 3;
    private ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, null);
        // Registered here and unregistered in onDestroyView; the onEventMainThread handlers below
        // run on the main thread.
        EventBus.getDefault().register(this);
        initView(view);
        pic_width = get_bitmap_new_width();
        // Built before the adapter exists so that getView can apply it to newly inflated rows.
        iv_home_layoutparams = new RelativeLayout.LayoutParams(pic_width, pic_width);
        //   获取当前fragment_home的db数据填充到homeDataBeans， 并更新列表
        homeDataBeans = getHomeDataBean_fromDB();
        listBaseAdapter = new MyListBaseAdapter(getActivity());
        footer.setLayoutParams(layoutParams);
        ListView lv = pullToRefreshListView.getRefreshableView();
        // The footer is added before setAdapter, which older ListView versions require, and it is
        // passed as not selectable.
        lv.addFooterView(footer, null, false);
        lv.setSelection(0);
        hideFooter();
        pullToRefreshListView.setAdapter(listBaseAdapter);
        return view;
    }




    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * 初始化页面的列表、底部提示和actionbar
     *
     * @param view
     */
    @Override
    public void initView(View view) {
        // Runs first so that the saved filter row has type "-1" and getParams builds the plain
        // listing request.
        initLoadParam();
        layoutParams = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT);
        footer = LayoutInflater.from(getActivity()).inflate(R.layout.footer_hasnot_more,
                null);
        fragment_home_listview_tv_footer = (TextView) footer.findViewById(R.id.listview_tv_footer);
        pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_to_refresh_listview);
        //  listView的每个item的点击事件
        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), HomeInfoContext.class);
                // The click position counts the list's leading header row, so position 1 maps to
                // index 0 of homeDataBeans.
                intent.putExtra("homeId", homeDataBeans.get(position - 1).id);
                intent.putExtra("rentType", homeDataBeans.get(position - 1).type);
                intent.putExtra("userId", homeDataBeans.get(position - 1).user_id);
                getActivity().startActivity(intent);
            }
        });
        // BOTH allows pull-down refresh and pull-up paging; an empty pull-up page later narrows
        // this to PULL_FROM_START.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListView.setScrollbarFadingEnabled(true);
        // Set a listener to be invoked when the list should be refreshed.
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Do work to refresh the list here.
                String sContextTime4LastUpdateTime = getString(R.string.string_homeinfo4search_last_time);

                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(sContextTime4LastUpdateTime + label);
               // Must be reset before loadData, because getParams reads cur_page when the request
               // is built.
               cur_page = 1;
               //   加载最新数据
                loadData(PULLDOWN);
               // An earlier empty page may have turned off pull-up and shown the footer, so a
               // fresh reload turns pull-up back on and hides the footer.
               pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                hideFooter();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Advanced before loading so the request asks for the next page; a failed load
                // steps it back.
                cur_page++;
                // Do work to refresh the list here.
                loadData(PULLUP);
            }
        });

        // The arguments (false, true) select only the bottom (pull-up) loading layout, so these
        // labels do not change the pull-down header.
        ILoadingLayout endLabels = pullToRefreshListView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel(getString(R.string.string_homeinfo4search_load_more));// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel(getString(R.string.string_homeinfo4search_refreshing));// 刷新时
        endLabels.setReleaseLabel(getString(R.string.string_homeinfo4search_reflex2refresh));// 上拉达到一定距离时，显示的提示


         /*
         * 最上一行actionbar
         */
        actionbar = view.findViewById(R.id.actionbar);
        actionbar.setVisibility(View.GONE);

    }

    /**
     * Reads the last saved filter row; if there is none, it creates one with type "-1", and
     * otherwise it clears sale range and scope and sets type "-1". The row is then written back.
     * As a result, each new view starts in plain listing mode and not in a filtered search.
     */
    private void initLoadParam() {
        //  判断当前ChooseInfoDB是否有数据
        ChooseInfoDB chooseInfoDB = dbHelper.read_ChooseInfoTable_From_LastNote();
        if (chooseInfoDB == null) {
            chooseInfoDB = new ChooseInfoDB(null, null, null, "-1", null, null, null, null);
        } else {
            chooseInfoDB.setSale_begin(null);
            chooseInfoDB.setSale_end(null);
            chooseInfoDB.setScope(null);
            chooseInfoDB.setType("-1");
        }
        dbHelper.addto_ChooseInfoTable_forOne(chooseInfoDB);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_ll_rightbtn:
                Intent intent = new Intent(getActivity(), ChooseActivity4Home.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }


    /**
     * Makes a new bitmap with the first bitmap's size and config, draws the first one unchanged
     * and then the second at the top-left corner. Any part of the second bitmap outside that size
     * is clipped.
     */
    private Bitmap mergeBitmap(Bitmap firstBitmap, Bitmap secondBitmap) {
        Bitmap bitmap = Bitmap.createBitmap(firstBitmap.getWidth(),
                firstBitmap.getHeight(), firstBitmap.getConfig());
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(firstBitmap, new Matrix(), null);
        canvas.drawBitmap(secondBitmap, 0, 0, null);
        return bitmap;
    }



    /*
    * 加载房源数据列表参数
    * */
    private RequestParams getParamsSearch() {
        RequestParams requestParams = new RequestParams();
        ChooseInfoDB chooseInfoDB = dbHelper.read_ChooseInfoTable_From_LastNote();
        requestParams.add("op", "search");
        requestParams.add("id", dbHelper.getUID());
        requestParams.add("token", dbHelper.getAccessToken());
        requestParams.add("longitude", dbHelper.getlongitude());
        requestParams.add("latitude", dbHelper.getlatitude());
        requestParams.add("type", chooseInfoDB.getType());
        requestParams.add("sale_begin", Double.parseDouble(chooseInfoDB.getSale_begin())* 1000 + "");
        requestParams.add("sale_end", Double.parseDouble(chooseInfoDB.getSale_end())* 1000 + "");
        requestParams.add("scope", Double.parseDouble(chooseInfoDB.getScope())* 1000 + "");
        requestParams.add("page", "" + cur_page);
        requestParams.add("system_info", "android");
        requestParams.add("system_version", AppUtils.getVerName(getActivity()));
        System.out.println("page:" + cur_page);
        return requestParams;
    }

    /*
    * 加载房源数据列表参数(首页)
    * */
    private RequestParams getParamsHome() {
        RequestParams requestParams = new RequestParams();
        requestParams.add("op", "plist");
        requestParams.add("id", dbHelper.getUID());
        requestParams.add("token", dbHelper.getAccessToken());
        requestParams.add("longitude", dbHelper.getlongitude());
        requestParams.add("latitude", dbHelper.getlatitude());
        requestParams.add("page", "" + cur_page);
        requestParams.add("system_info", "android");
        requestParams.add("system_version", AppUtils.getVerName(getActivity()));
        return requestParams;
    }

    /**
     * 加载房源数据列表参数
     * @return
     */
    private RequestParams getParams() {
        RequestParams requestParams = null;
        ChooseInfoDB chooseInfoDB = dbHelper.read_ChooseInfoTable_From_LastNote();
        if (chooseInfoDB == null) {
            requestParams = null;
        } else {
            int rentType = Integer.parseInt(chooseInfoDB.getType());
            Log.e("fragment_home", rentType + "");
            if (rentType == -1) {
               requestParams = getParamsHome();
            } else {
                requestParams = getParamsSearch();
            }
        }
        return requestParams;

    }

    /**
     * Posts to index.php with parameters built at call time, so cur_page must already hold the
     * wanted page. The type argument decides whether a result replaces or extends the list.
     */
    private void loadData(final int type) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(Constants.SERVER + "/index.php", getParams(), new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            /**
             * 返回状态码和返回的数据
             *
             * @param statusCode 响应状态码
             * @param bytes      返回的数据，通过字符串输出
             */
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                String text = new String(bytes);
                System.out.println(text);
                // Called before parsing so the refresh spinner stops whatever the body contains.
                pullToRefreshListView.onRefreshComplete();
                try {
                    JSONObject jsonObject = new JSONObject(text);
                    int code = jsonObject.optInt("code");
                    // A code other than 1 is treated as an error, and a pull-up steps cur_page
                    // back so that the next pull-up asks for the same page again.
                    if (code != 1) {
                        if (type == PULLUP) cur_page--;
                        ToastUtils.showMsg(pullToRefreshListView.getContext(), R.string.string_getRentHouse_getInfo_error);
                    } else {
                        JSONArray array = jsonObject.getJSONArray("data");
                        int len = array.length();
                        // An empty array on INIT or PULLDOWN matches no branch, so the current
                        // list stays as it is.
                        if (len != 0 && (type == INIT || type == PULLDOWN)) {
                            homeDataBeans = getDataList(array);
                            saveHomeDataBeans2DB(homeDataBeans);
                        } else if (len != 0 && type == PULLUP) {
                            homeDataBeans.addAll(getDataList(array));
                            saveHomeDataBeans2DB(homeDataBeans);
                        } else if (len == 0 && type == PULLUP){
                            //   加载房源数据为空，关闭上拉加载，显示已经到底部
                            pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            ToastUtils.showMsg(pullToRefreshListView.getContext(), R.string.string_homeinfo4search_notmore);
                            showFooter();
                        }
                        // Runs for every code-1 response, including the cases where the list did
                        // not change.
                        listBaseAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    // Also covers a missing "data" array or a body that is not JSON, so a failed
                    // pull-up can be retried on the same page.
                    if (type == PULLUP) cur_page--;
                    e.printStackTrace();
                }

            }

            /**
             * 错误的输出和返回的异常信息
             * @param i 错误的状态码
             * @param headers
             * @param bytes
             * @param throwable 输出异常信息
             */
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                pullToRefreshListView.onRefreshComplete();
                // Network or HTTP failure: the spinner is stopped and the pull-up page number is
                // stepped back, as in the error branches above.
                if (type == PULLUP) cur_page--;
                ToastUtils.showMsg(pullToRefreshListView.getContext(), R.string.netWorkError);
            }
        });
    }

    /**
     * The TypeToken carries the element type that Java erases from generics, so Gson can build
     * HomeDataBean objects. The array is serialised back to a string and its JSON keys are matched
     * to the bean's field names.
     */
    private ArrayList<HomeDataBean> getDataList(JSONArray array) {
        Type listType = new TypeToken<ArrayList<HomeDataBean>>() {
        }.getType();
        Gson gson = new Gson();
        return gson.fromJson(array.toString(), listType);
    }

    /**
     * Rounds the distance to one decimal place with a US-format decimal point, so that parseDouble
     * can read the text on any device locale. For example, "2.36" becomes "2.4" and then 2.4;
     * "0.47" is formatted as ".5" and read back as 0.5. Multiplying by 10 and dividing by 10
     * leaves the value as it is before it goes into the template.
     */
    private String getDistance(String number) {
        //  保留一位小数
        DecimalFormat df = new DecimalFormat("#.0", new DecimalFormatSymbols(Locale.US));
        Double double_distance = Double.parseDouble(df.format(Double.parseDouble(number)));
        String sAgeFormat1 = getResources().getString(R.string.str_home_item_distance);

        String str_distance = String.format(sAgeFormat1, double_distance * 10 / 10 + "");
        return str_distance;
    }

    /**
     * Puts the raw sale string into the price template without any formatting.
     */
    private String getPrice(String number) {
        String sAgeFormat1 = getResources().getString(R.string.str_home_item_price);
        String str_price = String.format(sAgeFormat1, number);
        return str_price;
    }

    /**
     * @return 返回数为根据布局算出的正方形边长
     */
    public int get_bitmap_new_width() {
        return Constants.screenWidth - DisplayUtils.dip2px(getActivity(), 10) * 2;
    }

    /**
     * Reads homeDataBeans on every call, so it needs no copy of the list. getItem returns the
     * position, not the bean.
     */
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
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            List_ViewHold hold;
            final HomeDataBean homeDataBean = homeDataBeans.get(position);
            // The listing type is parsed once per row and captured by the image listener to choose
            // the badge.
            final int type = Integer.parseInt(homeDataBean.type);
            // A new row finds its views once and stores them in a tag holder; recycled rows reuse
            // that holder.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_listview_renthomeinfo, null);
                hold = new List_ViewHold();

                hold.iv_rentHouse_Type = (ImageView) convertView.findViewById(R.id.iv_rentHouse_Type);
                hold.iv_like_mark = (ImageView) convertView.findViewById(R.id.home_list_item_iv_like_mark);
                hold.iv_home_pic = (ImageView) convertView.findViewById(R.id.home_list_iv_home_headpic);
                hold.iv_name_pic = (ImageView) convertView.findViewById(R.id.home_list_item_iv_pic);
                hold.tv_title = (TextView) convertView.findViewById(R.id.home_list_item_tv_title);
                hold.tv_distance = (TextView) convertView.findViewById(R.id.home_list_item_tv_distance);
                hold.tv_description = (TextView) convertView.findViewById(R.id.home_list_item_tv_description);
                hold.tv_name = (TextView) convertView.findViewById(R.id.home_list_item_tv_name);
                hold.tv_price = (TextView) convertView.findViewById(R.id.home_list_item_tv_price);
                hold.tv_like = (TextView) convertView.findViewById(R.id.home_list_item_tv_like_number);
                hold.tv_note = (TextView) convertView.findViewById(R.id.home_list_item_tv_note);
                // Only newly inflated rows need the shared square params, since recycled rows keep
                // them.
                hold.iv_home_pic.setLayoutParams(iv_home_layoutparams);
                convertView.setTag(hold);
            } else {
                hold = (List_ViewHold) convertView.getTag();
            }
            final List_ViewHold finalHold = hold;
            // The type badge is hidden when loading starts and shown again only when a bitmap
            // arrives for types 1 to 3. A failed or cancelled load leaves it hidden.
            imageLoader.displayImage(homeDataBean.img, hold.iv_home_pic, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String s, View view) {
                    finalHold.iv_rentHouse_Type.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    if (bitmap != null) {
                        if (type <= 3 && type >= 1) {
                            Log.e("getView", type + "");
                            finalHold.iv_home_pic.setImageBitmap(bitmap);
                            //  1:合租 2:整租 3:短租
                            if (type == 1) {
                                finalHold.iv_rentHouse_Type.setImageResource(R.drawable.hezuzu_2x);
                                finalHold.iv_rentHouse_Type.setVisibility(View.VISIBLE);
                            } else if (type == 2) {
                                finalHold.iv_rentHouse_Type.setImageResource(R.drawable.zhengzu_2x);
                                finalHold.iv_rentHouse_Type.setVisibility(View.VISIBLE);
                            } else if (type == 3) {
                                finalHold.iv_rentHouse_Type.setImageResource(R.drawable.duanzu_2x);
                                finalHold.iv_rentHouse_Type.setVisibility(View.VISIBLE);
                            }
                        } else {
                            finalHold.iv_home_pic.setImageBitmap(bitmap);
                        }
                    }
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
            imageLoader.displayImage(homeDataBean.user_img, hold.iv_name_pic, HomeApplication.getCircleImageOptions());
            hold.tv_title.setText(homeDataBean.title);
            hold.tv_distance.setText(getDistance(homeDataBean.distance));
            hold.tv_description.setText(homeDataBean.description);
            hold.tv_name.setText(homeDataBean.user_name);
            hold.tv_price.setText(getPrice(homeDataBean.sale));
            hold.tv_like.setText(homeDataBean.like_total);
            hold.tv_note.setText(homeDataBean.user_sign);
            // The heart is disabled first and then enabled only when like_mark is not 1, so a
            // listing already liked cannot be liked again from this row.
            hold.iv_like_mark.setEnabled(false);
            // The listener holds this row's position, listing id and like count view, so its
            // callback can update both the row and its bean.
            hold.iv_like_mark.setOnClickListener(new Iv_like_onClickListener(position, homeDataBean.id, hold.tv_like));
            if (Integer.parseInt(homeDataBean.like_mark) == 1) {
                hold.iv_like_mark.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.hongxin_2x));
                hold.iv_like_mark.setEnabled(false);
            } else {
                hold.iv_like_mark.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.qianhuixin_2x));
                hold.iv_like_mark.setEnabled(true);
            }
            return convertView;
        }

    }

    /**
     * Holds the data of one bound row and passes the clicked view, as an ImageView, to isEnjoy.
     */
    class Iv_like_onClickListener implements View.OnClickListener {

        String homeInfoId;
        TextView tv_like_num;
        int position;

        public Iv_like_onClickListener(int position, String homeInfoId, TextView tv_like_num) {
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
     * Posts a like for the listing to enjoy.php. On code 1 it fills the heart, disables it, adds 1
     * to the shown count and updates the bean at position, so the row stays liked after it is
     * rebound. Other codes change nothing.
     */
    public void isEnjoy(final int position, String homeInfoId, final ImageView imageView, final TextView textView) {
        RequestParams requestParams = new RequestParams();
        requestParams.add("op", "add");
        requestParams.add("id", dbHelper.getUID());
        requestParams.add("token", dbHelper.getAccessToken());
        requestParams.add("fang_id", homeInfoId);
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(Constants.SERVER + "/enjoy.php", requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String text = new String(responseBody);
                System.out.println(text);
                try {
                    JSONObject jsonObject = new JSONObject(text);
                    int code = jsonObject.optInt("code");
                    if (code == 1) {
                        imageView.setImageDrawable(imageView.getResources().getDrawable(R.drawable.hongxin_2x));
                        imageView.setEnabled(false);
                        // Increments the number shown on screen, so "12" becomes "13".
                        textView.setText((Integer.parseInt(textView.getText().toString()) + 1) + "");
                        //   修改当前fragment内该mark的值
                        homeDataBeans.get(position).like_mark = "1";
                        homeDataBeans.get(position).like_total = (Integer.parseInt(homeDataBeans.get(position).like_total) + 1) + "";

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ToastUtils.showMsg(imageView.getContext(), R.string.netWorkError);
            }
        });


    }

    /**
     * Holder stored in each row's tag to avoid repeated findViewById lookups on recycled rows.
     */
    static class List_ViewHold {
        ImageView iv_home_pic, iv_name_pic, iv_rentHouse_Type, iv_like_mark;
        TextView tv_title, tv_distance, tv_description, tv_name, tv_price, tv_like, tv_note;
    }


    /**
     * For a release-change or push notice, it reloads page 1 as INIT, scrolls to the top, turns
     * pull-up back on and hides the footer. cur_page is reset before loadData because the request
     * reads it at once.
     */
    public void onEventMainThread(EventBusNotice event) {
        if (event.getNoticeCode() == EventBusNotice.RELEASEHOMEINFO_CHANGE || event.getNoticeCode() == EventBusNotice.PUSH2REFRESHMAINHOMEINFO) {
            cur_page = 1;
            loadData(INIT);
            listMove2Title();
            pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
            hideFooter();
        }
    }

    /**
     * Replaces the shown list with one delivered by the event. The previous list object is cleared
     * before the field is pointed at the new one. Paging and scroll are reset only when the new
     * list is not empty, and this list is not written to the local table.
     */
    public void onEventMainThread(List<HomeDataBean> homeDataBeansNew) {
        homeDataBeans.clear();
        homeDataBeans = homeDataBeansNew;
        listBaseAdapter.notifyDataSetChanged();
        if (homeDataBeansNew.size() != 0) {
            pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
            hideFooter();
            listMove2Title();
            cur_page = 1;
        }
    }



    private void listMove2Title() {
        pullToRefreshListView.getRefreshableView().setSelection(0);
    }

    /**
     * Maps rent types 1, 2 and 3 to their title strings; any other value gives an empty string.
     */
    private String setTitleText(int rentType) {
        String title = "";
        switch (rentType) {
            case 1:
                title = getString(R.string.string_releaseHome_rent_join);
                break;
            case 2:
                title = getString(R.string.string_releasehome_rent_entire);
                break;
            case 3:
                title = getString(R.string.string_releasehome_rent_short);
                break;
            default:
                break;
        }
        return title;
    }

    /**
     * Removes the cancelled listing from the list and local table, then redraws the list.
     */
    public void onEventMainThread(EventBus_HomeReleaseInfoCancelBean homeReleaseInfoCancelBean) {
        deleteHomeInfoInList(homeReleaseInfoCancelBean.getHomeId());
        listBaseAdapter.notifyDataSetChanged();
    }

    /**
     * Status 1 starts the first server load; isFristTime_entry makes sure this happens only once
     * per fragment instance.
     */
    public void onEventMainThread(EventBus_LocationInfo event) {
        if (event.getStatus() == 1) {
            if (isFristTime_entry) {
                isFristTime_entry = false;
                loadData(INIT);
            }
        }
    }

    /**
     * Deletes the whole stored table and inserts every bean in list order, so the table always
     * mirrors the given list.
     */
    private void saveHomeDataBeans2DB(List<HomeDataBean> homeDataBeans) {
        //  存储至本地
        dbHelper.delete_homeInfoList();
        for (HomeDataBean homeDataBean : homeDataBeans) {
            HomeInfoBeanDB homeInfoBeanDB = new HomeInfoBeanDB(null, homeDataBean.id, homeDataBean.user_id,
                    homeDataBean.type, homeDataBean.title, homeDataBean.description, homeDataBean.img,
                    homeDataBean.sale, homeDataBean.like_total, homeDataBean.distance,
                    homeDataBean.user_name, homeDataBean.user_img, homeDataBean.user_sign,
                    homeDataBean.like_mark);
            dbHelper.addto_HomeInfoList(homeInfoBeanDB);
        }
    }



    /**
     * Maps every stored row back into a HomeDataBean, keeping all values as strings as they were
     * stored.
     */
    public List<HomeDataBean> getHomeDataBean_fromDB() {
        //  读取本地存储的房源数据
        List<HomeInfoBeanDB> homeInfoBeanDBs = dbHelper.read_homeInfoList();
        ArrayList<HomeDataBean> homeDataBeans = new ArrayList<>();
        for (HomeInfoBeanDB beanDB : homeInfoBeanDBs) {
            HomeDataBean bean = new HomeDataBean();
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
     * Removes the first bean with a matching id and rewrites the table. The loop breaks at once
     * because going on with a for-each after remove would throw ConcurrentModificationException.
     */
    private void deleteHomeInfoInList(String homeId) {
        for (HomeDataBean homeDataBean : homeDataBeans) {
            if (homeDataBean.id.equals(homeId)) {
                homeDataBeans.remove(homeDataBean);
                saveHomeDataBeans2DB(homeDataBeans);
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
     * Only the footer's text view changes visibility; the footer itself stays attached to the
     * list.
     */
    private void showFooter() {
        fragment_home_listview_tv_footer.setVisibility(View.VISIBLE);
    }

    private void hideFooter() {
        fragment_home_listview_tv_footer.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the register call in onCreateView, so events stop reaching this fragment once
        // its view is gone.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Creates a new dialog on each call, and hideLoadDialog dismisses only the most recent one.
     */
    public void showLoadDialog(String msg) {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    public void hideLoadDialog() {
        // Needs showLoadDialog to have run first, since progressDialog stays null until then.
        progressDialog.dismiss();
    }
}
