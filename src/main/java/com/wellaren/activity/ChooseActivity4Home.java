/*
 * Home-screen filter for rent type (four options), a price range on a RangeSeekBar from 0.1 to
 * 6.0, and a search distance on a SeekBar from 0 to 10. setView reads the last saved ChooseInfoDB
 * record, restores the widgets from it, and installs listeners that keep rent_type, price_min,
 * price_max and distance current. On confirm, if every filter is still at its default, the
 * defaults are stored with type "-1", a refresh notice is posted and the screen closes with no
 * request. Otherwise a search is posted to index.php, and a code 1 reply sends the parsed
 * HomeDataBean list over EventBus, saves the widget values and closes the screen. EventBus logout
 * and conflict notices are also handled here.
 */
package com.wellaren.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wellaren.bean.HomeDataBean;
import com.wellaren.database.ChooseInfoDB;
import com.wellaren.eventbusBean.EventBusNotice;
import com.wellaren.utils.AppUtils;
import com.wellaren.utils.ToastUtils;
import com.wellaren.widget.RangeSeekBar;
import com.jalmetec.wellaren.R;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.wellaren.utils.Constants;

/**
 * 首页筛选
 */
public class ChooseActivity4Home extends BaseActionBarActivity implements View.OnClickListener {

    /**
     * These rent-type values double as indices into imageViews, so the add order in setView must
     * stay unrestricted, joint, entire, short.
     */
    public static final int UMLIMITED = 0;//不限
    public static final int JOINT_RENT = 1;//合租
    public static final int ENTIRE_RENT = 2;//整租
    public static final int SHORT_RENT = 3;//短租

    private RangeSeekBar mChoose_rangeSeekBar_range;

    //初始设置
    private final float INIT_PRICE_MIN = 0.1f; //（区间值）最小值-最大值
    /**
     * Bounds of the price slider in its own units; loadData multiplies by 1000 before sending, so
     * 0.1 becomes 100.0.
     */
    private final float INIT_PRICE_MAX = 6f;
    /**
     * Matches the seek bar maximum of 10 set in setView, so the default is the farthest distance.
     */
    private final int INIT_DISTANCE = 10;

    private TextView mChoose_tv_cur_prix;//设置--> 当前价格区间
    private TextView mChoose_tv_search_range;//设置搜索距离区间；
    private SeekBar mChoose_sb_search;//搜索距离滑条
    private TextView mChoose_tv_cur_range;//当前搜索距离：几千米内

    /**不限*/
    private RelativeLayout mChoose_rl_unlimited;
    private ImageView mChoose_iv_unlimited;
    /**合租*/
    private RelativeLayout mChoose_rl_joint_rent;
    private ImageView mChoose_iv_joint_rent;

    /**整租*/
    private RelativeLayout mChoose_rl_entire_rent;
    private ImageView mChoose_iv_entire_rent;

    /**短租*/
    private RelativeLayout mChoose_rl_short_rent;
    private ImageView mChoose_iv_short_rent;

    /**
     * Index equals the rent-type constant that the mark stands for.
     */
    private LinkedList<ImageView> imageViews = new LinkedList<ImageView>();
    /**出租方式*/
    private int rent_type;

    /**价格最小值*/
    private float price_min = INIT_PRICE_MIN;
    /**价格最大值*/
    private float price_max = INIT_PRICE_MAX;
    /**搜索距离*/
    private int distance = INIT_DISTANCE; // 单位: km

    /**最新一条筛选记录*/
    ChooseInfoDB chooseInfoDB;

    /**当前筛选结果*/
    private List<HomeDataBean> homeDataBeans = new ArrayList<>();

    @Override
    void initView() {
        super.initView();
        bindViews();
        // Runs after bindViews, since setView uses every bound view.
        setView();
    }

    private void bindViews() {

        mChoose_rangeSeekBar_range = (RangeSeekBar) findViewById(R.id.choose_rangeSeekBar_range);
        mChoose_tv_cur_prix = (TextView) findViewById(R.id.choose_tv_cur_prix);
        mChoose_tv_search_range = (TextView) findViewById(R.id.choose_tv_search_range);
        mChoose_sb_search = (SeekBar) findViewById(R.id.choose_sb_search);
        mChoose_tv_cur_range = (TextView) findViewById(R.id.choose_tv_cur_range);


        //不限
        mChoose_rl_unlimited = (RelativeLayout) findViewById(R.id.choose_rl_unlimited);
        mChoose_iv_unlimited = (ImageView) findViewById(R.id.choose_iv_unlimited);
        //合租
        mChoose_rl_joint_rent = (RelativeLayout) findViewById(R.id.choose_rl_joint_rent);
        mChoose_iv_joint_rent = (ImageView) findViewById(R.id.choose_iv_joint_rent);
        //整租
        mChoose_rl_entire_rent = (RelativeLayout) findViewById(R.id.choose_rl_entire_rent);
        mChoose_iv_entire_rent = (ImageView) findViewById(R.id.choose_iv_entire_rent);
        //短租
        mChoose_rl_short_rent = (RelativeLayout) findViewById(R.id.choose_rl_short_rent);
        mChoose_iv_short_rent = (ImageView) findViewById(R.id.choose_iv_short_rent);

    }

    @Override
    int getLayoutId() {
        return R.layout.activity_choose_home;
    }

    @Override
    boolean hasEventBus() {
        // Enables delivery of EventBusNotice events to onEventMainThread.
        return true;
    }

    public void setView() {
        // The record's type field is parsed as an int; "-1" is what the default branch of the
        // confirm handler stores, and it is shown as unrestricted.
        chooseInfoDB = dbHelper.read_ChooseInfoTable_From_LastNote();

        imageViews.add(mChoose_iv_unlimited);
        imageViews.add(mChoose_iv_joint_rent);
        imageViews.add(mChoose_iv_entire_rent);
        imageViews .add(mChoose_iv_short_rent);

        // All marks start hidden; the saved type's mark is shown further down.
        clearMark();

        mChoose_rl_unlimited.setOnClickListener(this);
        mChoose_rl_entire_rent.setOnClickListener(this);
        mChoose_rl_joint_rent.setOnClickListener(this);
        mChoose_rl_short_rent.setOnClickListener(this);

        setActionBar_Title(R.string.select_title);
        setActionBar_RightText(R.string.string_choose4ActivityHome_confirm);
        // The fixed 0–10 text matches the setMax(10) call below.
        mChoose_tv_search_range.setText(setDistance(0, 10));
        mChoose_tv_cur_range.setText(setCurDistance(distance));


        mChoose_sb_search.setMax(10);
        // Starts at the default; a saved scope further down overrides it.
        mChoose_sb_search.setProgress(distance);

        rent_type = Integer.parseInt(chooseInfoDB.getType());
        // Maps the stored "-1" back to UMLIMITED so that later comparisons and indexing use 0.
        rent_type = (rent_type == -1) ? 0 : rent_type;

        //设置最小、最大可调区间值
        mChoose_rangeSeekBar_range.setRangeValues(INIT_PRICE_MIN, INIT_PRICE_MAX);
        mChoose_rangeSeekBar_range.setNotifyWhileDragging(true);
        mChoose_rangeSeekBar_range.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Float>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Float minValue, Float maxValue) {
                // Rounds through a one-decimal string and back, for example 2.37 becomes "2.4" and
                // then 2.4f, so the text and the fields agree.
                price_min = Float.parseFloat(getFloat2Number(minValue));
                price_max = Float.parseFloat(getFloat2Number(maxValue));
                //设置显示text
                mChoose_tv_cur_prix.setText(setPriceText(price_min, price_max));
            }
        });

        mChoose_sb_search.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs for programmatic changes as well as user ones, so distance follows every
                // setProgress call.
                distance = progress;
                mChoose_tv_cur_range.setText(setCurDistance(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        //最新一条记录更新view
        chooseInfoDB = dbHelper.read_ChooseInfoTable_From_LastNote();
        // The record is read again and its type mapped the same way; the matching mark is then
        // shown, with -1 giving index 0.
        int saved_type = Integer.parseInt(chooseInfoDB.getType());
        int shown_type = saved_type == -1 ? 0 : saved_type;
        imageViews.get(shown_type).setVisibility(View.VISIBLE);
        // A null field keeps the default price bound for that side.
        if (chooseInfoDB.getSale_begin() != null) {
            mChoose_rangeSeekBar_range.setSelectedMinValue(Float.parseFloat(chooseInfoDB.getSale_begin()));
            price_min = Float.parseFloat(chooseInfoDB.getSale_begin());
        }
        if (chooseInfoDB.getSale_end() != null) {
            mChoose_rangeSeekBar_range.setSelectedMaxValue(Float.parseFloat(chooseInfoDB.getSale_end()));
            price_max = Float.parseFloat(chooseInfoDB.getSale_end());
        }

        if (chooseInfoDB.getScope() != null) {
            mChoose_sb_search.setProgress(Integer.parseInt(chooseInfoDB.getScope()));
            distance = Integer.parseInt(chooseInfoDB.getScope());

        }

        // Shows the restored range, or the default one, once all restoring is done.
        mChoose_tv_cur_prix.setText(setPriceText(price_min, price_max));

    }


    /**
     * 当前价格范围区间
     * @param min
     * @param max
     * @return
     */
    private String setPriceText(float min, float max) {
        // The resource format takes two string arguments, each a one-decimal price.
        String sAgeFormat1 = getResources().getString(R.string.current_prix_range);
        return String.format(sAgeFormat1, getFloat2Number(min), getFloat2Number(max));
    }

    /**
     * 搜索距离的范围区间
     * @param min
     * @param max
     * @return
     */
    private String setDistance(int min, int max) {
        String sAgeFormat1 = getResources().getString(R.string.search_range);
        return String.format(sAgeFormat1, min, max);
    }

    /**
     * 当前搜索的距离
     * @param i
     * @return
     */
    private String setCurDistance(int i) {
        String sAgeFormat1 = getResources().getString(R.string.current_distance_range);
        return String.format(sAgeFormat1, i);
    }

    /**
     * 不限、合租、整租、短租
     */
    private void clearMark() {
        // Hides all four rent-type marks.
        for (ImageView imageView : imageViews) {
            imageView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 点击完成
     * @param view
     */
    @Override
    protected void onActionbar_RightText_Click(View view) {
        super.onActionbar_RightText_Click(view);
        // The tolerance comparison treats the prices as unchanged after float rounding, for
        // example price_max 6.0 versus INIT_PRICE_MAX. Only when all four filters are at their
        // defaults is the request skipped; any change falls through to loadData.
        if (rent_type == UMLIMITED && float_equals(price_max, INIT_PRICE_MAX) && float_equals(price_min, INIT_PRICE_MIN) && distance == INIT_DISTANCE) {
            // Defaults are stored as strings matching the constants, with "-1" as the type meaning
            // no rent filter.
            chooseInfoDB.setSale_begin("0.1");
            chooseInfoDB.setSale_end("6.0");
            chooseInfoDB.setScope("10");
            chooseInfoDB.setType("-1");
            Log.e("ChooseActivity", "setType(0)");
            dbHelper.addto_ChooseInfoTable_forOne(chooseInfoDB);
            // Only a refresh notice is posted here; no network request is made on this path.
            EventBus.getDefault().post(new EventBusNotice(EventBusNotice.RELEASEHOMEINFO_CHANGE));//刷新筛选记录列表

            finish();
            return;
        }

        //get Data from Server

        loadData(price_min,price_max,distance,rent_type);
    }



    /**
     * 点击不限、合租、整租、短租
     * @param view
     */
    @Override
    public void onClick(View view) {
        // Each case clears every mark and then shows the one whose index equals the chosen
        // constant.
        switch (view.getId()) {
            case R.id.choose_rl_unlimited:
                clearMark();
                rent_type = UMLIMITED;
                imageViews.get(rent_type).setVisibility(View.VISIBLE);
                break;
            case R.id.choose_rl_joint_rent:
                clearMark();
                rent_type = JOINT_RENT;
                imageViews.get(rent_type).setVisibility(View.VISIBLE);
                break;
            case R.id.choose_rl_entire_rent:
                clearMark();
                rent_type = ENTIRE_RENT;
                imageViews.get(rent_type).setVisibility(View.VISIBLE);
                break;
            case R.id.choose_rl_short_rent:
                clearMark();
                rent_type = SHORT_RENT;
                imageViews.get(rent_type).setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

    }

    public static boolean float_equals(float src,float des){
        // True when src lies strictly within 0.000001 of des; 0.1f compared with 0.1f passes.
        return src < des + 0.000001f && src > des - 0.000001f;
    }

    //上传请求网络
    private void loadData(float sale_begin,float sale_end ,int scope,int type ) {
        RequestParams params = new RequestParams();

        params.add("op", "search");
        params.add("id", dbHelper.getUID());
        params.add("token", dbHelper.getAccessToken());
        params.add("longitude", dbHelper.getlongitude());
        params.add("latitude", dbHelper.getlatitude());
        params.add("type", type + "");
        // Float concatenation gives strings such as "100.0" for 0.1 and "6000.0" for 6.0; the int
        // scope 10 becomes "10000".
        params.add("sale_begin", sale_begin * 1000 + "");//转换为元
        params.add("sale_end", sale_end * 1000 + "");
        params.add("scope", scope * 1000 + "");
        // Only the first results page is requested.
        params.add("page","1");
        params.add("system_info", "android");
        params.add("system_version", AppUtils.getVerName(this));

        System.out.println(scope);
        // 创建一个httpClient
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(Constants.SERVER + "/index.php", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // 得到解析之后的内容
                hideProgressDialog();
                // The body is decoded with the platform default charset.
                String s = new String(responseBody);
                System.out.println(s);
                JSONObject jsonobj;
                try {
                    jsonobj = new JSONObject(s);

                    //code
                    int code = jsonobj.optInt("code");
                    if (code == 1) {
                        // A missing data field throws here, is caught below, and the screen stays
                        // open.
                        JSONArray jsonArray = jsonobj.getJSONArray("data");

                        homeDataBeans = getDataList(jsonArray);
                        // The list itself is posted as the event, with no wrapping bean.
                        EventBus.getDefault().post(homeDataBeans);

                        //保存当前筛选条件
                        chooseInfoDB.setType(rent_type + "");
                        // The saved values are read from the widgets directly, not from the
                        // rounded fields that were sent.
                        chooseInfoDB.setScope(mChoose_sb_search.getProgress()+"");
                        chooseInfoDB.setSale_begin(String.valueOf(mChoose_rangeSeekBar_range.getSelectedMinValue()));
                        chooseInfoDB.setSale_end(mChoose_rangeSeekBar_range.getSelectedMaxValue() + "");
                        dbHelper.addto_ChooseInfoTable_forOne(chooseInfoDB);
                        Log.e("ChooseActivity", rent_type + "");

                        // Only a code 1 reply closes the screen; other codes leave it open with no
                        // message.
                        finish();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                hideProgressDialog();
                // Failure shows a network error toast and keeps the screen and its choices open.
                ToastUtils.showMsg(ChooseActivity4Home.this, R.string.string_error_network);
            }

            @Override
            public void onStart() {
                super.onStart();
                showProgressDialog(R.string.string_getData);
            }

        });
    }

    /**
     * 0.1数字格式化
     * @param f
     * @return
     */
    private String getFloat2Number(float f) {

        // The "0.0" pattern keeps one fraction digit, so 0.1f gives "0.1" and 6f gives "6.0".
        DecimalFormat fnum = new DecimalFormat("0.0");
        return fnum.format(f);
    }


    private ArrayList<HomeDataBean> getDataList(JSONArray jsonArray) {
        Type listType = new TypeToken<ArrayList<HomeDataBean>>() {
        }.getType(); // 指定要解析的数据类型
        Gson gson = new Gson();
        // Gson reads the re-serialised data array as an ArrayList of HomeDataBean.
        ArrayList<HomeDataBean> dataList = gson.fromJson(jsonArray.toString(), listType);
        return dataList;

    }

    public void show(List<HomeDataBean> homeDataBeans) {
        for (HomeDataBean homeDataBean : homeDataBeans) {
            // Prints each bean's sale and type to standard output.
            System.out.println("homeDataBean.sale:" + homeDataBean.sale);
            System.out.println("homeDataBean.type:" + homeDataBean.type);
        }
    }

    /**
     * 更改筛选条件… Event_Bus
     *
     * @param notice
     */
    public void onEventMainThread(EventBusNotice notice) {
        // Logout closes this screen. A conflict notice starts MainActivity without finishing this
        // one.
        if (notice.getNoticeCode() == EventBusNotice.LOGOUT) {
            finish();
        } else if (notice.getNoticeCode() == EventBusNotice.CONFICT) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
