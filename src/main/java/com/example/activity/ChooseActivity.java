/*
 * Lets the user pick a rental type, a price range and a search distance, restores the last saved
 * choice from the local table, and on confirm either saves the defaults or posts a search. The
 * four type rows drive a list of check-mark images whose index equals the type constant, so
 * rent_type doubles as a list index. The chooseInfoDB record read at startup is the one changed
 * and written back. A default confirm broadcasts a notice. A successful search posts the parsed
 * result list through EventBus and then finishes.
 */
package com.example.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.bean.EventBusNotice;
import com.example.bean.HomeDataBean;
import com.example.database.ChooseInfoDB;
import com.example.database.DBHelper;
import com.example.utils.ToastUtils;
import com.example.widget.RangeSeekBar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.jalmetec.wellaren.R;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.NoTitle;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 详情搜索设置界面
 * */
@EActivity(R.layout.activity_choose)
@NoTitle
public class ChooseActivity extends BaseActivity implements View.OnClickListener {
    /**
     * These constants are also indices into imageViews, so they must stay 0..3 in the order the
     * images are added in initView.
     */
    public static final int UMLIMITED = 0;//无限制
    public static final int JOINT_RENT = 1;//联合出租
    public static final int ENTIRE_RENT = 2;//整租出租
    public static final int SHORT_RENT = 3;//短租出租
    private int rent_type;//租房类型，默认为无限制
    /**
     * Holds the last saved choice, read in initView; its fields are stored as strings and written
     * back on confirm.
     */
    ChooseInfoDB chooseInfoDB;
    @ViewById
    RelativeLayout choose_rl_unlimited, choose_rl_joint_rent, choose_rl_entire_rent, choose_rl_short_rent;
    @ViewById
    ImageView choose_iv_unlimited, choose_iv_joint_rent, choose_iv_entire_rent, choose_iv_short_rent,
            actionbar_iv_rightBtn;
    @ViewById
    LinearLayout actionbar_ll_rightText;
    @ViewById
    TextView choose_tv_cur_prix, choose_tv_prix_range, choose_tv_search_range, choose_tv_cur_range, actionbar_tv_title, actionbar_tv_rightText;
    @ViewById
    RangeSeekBar<Float> choose_rangeSeekBar_range;
    @ViewById
    SeekBar choose_sb_search;

    /**
     * Holds the check marks ordered so that index == type constant; it is filled in initView
     * before any row click can use it.
     */
    private LinkedList<ImageView> imageViews = new LinkedList<ImageView>();
    /**
     * These defaults match the range bar bounds set in initView (0.1 to 6); confirm compares
     * against them to detect an unchanged filter.
     */
    private final float INIT_PRICE_MIN = (float) 0.1;
    private final float INIT_PRICE_MAX = (float) 6;
    /**
     * Also used as the seek bar max, so the distance slider runs 0..10.
     */
    private final int INIT_DISTANCE = 10;
    private float price_min = INIT_PRICE_MIN;
    private float price_max = INIT_PRICE_MAX;
    private int distance = INIT_DISTANCE;

    @AfterViews
    public void initView() {
        // Registered here and unregistered in onDestroy so onEventMainThread receives notices only
        // while the screen exists.
        EventBus.getDefault().register(this);
        dbHelper = DBHelper.getInstance(getApplicationContext());
        // The stored type is a numeric string; -1 is what a default confirm saves and means
        // unlimited.
        chooseInfoDB = dbHelper.read_ChooseInfoTable_From_LastNote();
        imageViews.add(choose_iv_unlimited);
        imageViews.add(choose_iv_joint_rent);
        imageViews.add(choose_iv_entire_rent);
        imageViews.add(choose_iv_short_rent);
        // Hides all marks so that only the saved type's mark is shown further down.
        clearMark();
        actionbar_ll_rightText.setOnClickListener(this);
        choose_rl_unlimited.setOnClickListener(this);
        choose_rl_entire_rent.setOnClickListener(this);
        choose_rl_joint_rent.setOnClickListener(this);
        choose_rl_short_rent.setOnClickListener(this);
        actionbar_iv_rightBtn.setVisibility(View.GONE);
        actionbar_ll_rightText.setVisibility(View.VISIBLE);
        actionbar_tv_title.setText(getString(R.string.select_title));
        actionbar_tv_rightText.setText("确定");
        actionbar_tv_rightText.setVisibility(View.VISIBLE);
        choose_tv_search_range.setText(setDistance(0, INIT_DISTANCE));
        choose_tv_cur_range.setText(setCurDistance(distance));
        // Progress is used directly as the distance, so the max must equal INIT_DISTANCE.
        choose_sb_search.setMax(INIT_DISTANCE);
        choose_sb_search.setProgress(distance);
        // Integer.parseInt throws if the saved type is null or not numeric.
        rent_type = Integer.parseInt(chooseInfoDB.getType());
        if (rent_type == -1) {
            rent_type = UMLIMITED;
        }

        //RangeSeekBar改变监听
        choose_rangeSeekBar_range.setRangeValues(0.1f, 6f);
        // Makes the listener fire during a drag, so the price label follows the thumbs live.
        choose_rangeSeekBar_range.setNotifyWhileDragging(true);//设置该属性在拖动时，移动
        choose_rangeSeekBar_range.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Float>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Float minValue,
                                                    Float maxValue) {
                // Rounds to one decimal by formatting and parsing back, e.g. 2.347 -> "2.3" ->
                // 2.3f.
                price_min = Float.parseFloat(getFloat2Number(minValue));
                price_max = Float.parseFloat(getFloat2Number(maxValue));
                choose_tv_cur_prix.setText(setPriceText(price_min, price_max));

            }
        });

        //Seekbar改变监听
        choose_sb_search.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // The slider value is the distance itself, from 0 to 10.
                distance = progress;
                choose_tv_cur_range.setText(setCurDistance(distance));

            }
        });

        //判断缓存，读取缓存里的type
        chooseInfoDB = dbHelper.read_ChooseInfoTable_From_LastNote();
        // The value chosen here picks the visible mark; anything outside 0..3 after the -1 mapping
        // makes get throw IndexOutOfBoundsException.
        int type = Integer.parseInt(chooseInfoDB.getType());
        if (type == -1) {
            type = UMLIMITED;
        }
        imageViews.get(type).setVisibility(View.VISIBLE);
        // Each saved field sets both the control and its field, so an untouched control still
        // holds the saved value at confirm; null fields keep the defaults.
        if (chooseInfoDB.getSale_begin() != null) {
            choose_rangeSeekBar_range.setSelectedMinValue(Float.parseFloat(chooseInfoDB.getSale_begin()));
            price_min = Float.parseFloat(chooseInfoDB.getSale_begin());
        }
        if (chooseInfoDB.getSale_end() != null) {
            choose_rangeSeekBar_range.setSelectedMaxValue(Float.parseFloat(chooseInfoDB.getSale_end()));
            price_max = Float.parseFloat(chooseInfoDB.getSale_end());
        }
        if (chooseInfoDB.getScope() != null) {
            choose_sb_search.setProgress(Integer
                    .parseInt(chooseInfoDB.getScope()));
            distance = Integer.parseInt(chooseInfoDB.getScope());
        }
        // Set here so the label shows the restored or default prices even if the user never drags.
        choose_tv_cur_prix.setText(setPriceText(price_min, price_max));
    }

    @Click
    public void actionbar_ll_back() {
        finish();
    }

    /**
     * Fills the current_prix_range format with both prices at one decimal, e.g. 0.1 and 6 -> "0.1"
     * and "6.0".
     */
    private String setPriceText(float min, float max) {
        String contentStr = getResources().getString(
                R.string.current_prix_range);
        return String.format(contentStr, getFloat2Number(min),
                getFloat2Number(max));
    }

    private String setDistance(int min, int max) {
        String contentStr = getResources().getString(R.string.search_range);
        return String.format(contentStr, min, max);
    }

    private String setCurDistance(int i) {
        String contentStr = getResources().getString(
                R.string.current_distance_range);
        return String.format(contentStr, i);
    }

    private void clearMark() {
        for (ImageView imageView : imageViews) {
            imageView.setVisibility(View.INVISIBLE);
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_ll_rightText:
                // All four values at their defaults means no filter. No request is sent: the
                // defaults are saved with type "-1", a notice goes out and the screen closes. The
                // prices come from parsing formatted text, so float_equals is used instead of ==.
                if ((rent_type == UMLIMITED && float_equals(price_max, INIT_PRICE_MAX)
                        && float_equals(price_min, INIT_PRICE_MIN) && distance == INIT_DISTANCE)) {
                    chooseInfoDB.setSale_begin("0.1");
                    chooseInfoDB.setSale_end("6.0");
                    chooseInfoDB.setScope("10");
                    chooseInfoDB.setType("-1");
                    Log.e("ChooseActivity", "setType(0)");
                    dbHelper.addto_ChooseInfoTable_forOne(chooseInfoDB);
                    EventBus.getDefault().post(new EventBusNotice("releaseHomeInfo_change"));
                    finish();
                } else {
                    // Any change sends a search, and the choice is saved only when the reply
                    // succeeds.
                    loadData(price_min, price_max, distance, rent_type);
                }

                break;
            case R.id.choose_rl_unlimited:
                // Each row hides every mark, then shows the one at the new rent_type index, so
                // exactly one mark stays visible.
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

    /**
     * Sends a page-1 search with the user's id, token and stored coordinates. Prices and distance
     * are scaled by 1000 before sending.
     */
    private void loadData(float sale_begin, float sale_end, int scope, int type) {
        RequestParams params = new RequestParams();
        params.add("op", "search");
        params.add("id", dbHelper.getUID());
        params.add("token", dbHelper.getAccessToken());
        params.add("longitude", dbHelper.getlongitude());
        params.add("latitude", dbHelper.getlatitude());
        params.add("type", "" + type);
        // String concatenation of a float keeps the decimal, e.g. 1.5f * 1000 -> "1500.0", while
        // scope stays integral, e.g. 10 -> "10000".
        params.add("sale_begin", "" + sale_begin * 1000);
        params.add("sale_end", "" + sale_end * 1000);
        params.add("scope", "" + scope * 1000);
        params.add("page", "1");
        params.add("system_info", "android");
        params.add("system_version", "1.0");

        System.out.println(scope);
        AsyncHttpClient client = new AsyncHttpClient();
        String url = "https://api.rental.example/index.php";
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                // Pairs with showProgressDialog in onStart and runs before parsing, so the dialog
                // closes even if the body is not valid JSON.
                hideProgressDialog();
                String context = new String(responseBody);
                System.out.println(context);
                try {
                    JSONObject jsonObject = new JSONObject(context);
                    // Only code 1 is handled; any other code leaves the screen open with no
                    // message.
                    if (jsonObject.optInt("code") == 1) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");

                        homeDataBeans = getDataList(jsonArray);
                        // Posts the list object itself as the event, so it reaches subscribers
                        // that accept that list type.
                        EventBus.getDefault().post(homeDataBeans);
                        chooseInfoDB.setType("" + rent_type);
                        // The saved values are read from the controls, not from the rounded
                        // fields, so the stored prices are the range bar's raw selections.
                        chooseInfoDB.setScope("" + choose_sb_search.getProgress());
                        chooseInfoDB.setSale_begin("" + choose_rangeSeekBar_range.getSelectedMinValue());
                        chooseInfoDB.setSale_end("" + choose_rangeSeekBar_range.getSelectedMaxValue());
                        dbHelper.addto_ChooseInfoTable_forOne(chooseInfoDB);
                        Log.e("ChooseActivity", rent_type + "");
                        finish();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                hideProgressDialog();
                // On network failure the screen stays open so the user can retry.
                ToastUtils.showMsg(ChooseActivity.this, getString(R.string.netWorkError));
            }

            @Override
            public void onStart() {
                super.onStart();
                // The dialog is shown before the request runs and is hidden in both the success
                // and failure callbacks.
                showProgressDialog("获取数据中...");
            }

        });
    }

    /**
     * Always formats with exactly one decimal, e.g. 6 -> "6.0" and 0.15 -> "0.2" under
     * DecimalFormat's half-even rounding.
     */
    private String getFloat2Number(float f) {
        DecimalFormat fnum = new DecimalFormat("0.0");
        return fnum.format(f);
    }

    /**
     * The TypeToken keeps the generic element type, so Gson builds HomeDataBean objects rather
     * than generic maps.
     */
    private ArrayList<HomeDataBean> getDataList(JSONArray jsonArray) {
        Type listType = new TypeToken<ArrayList<HomeDataBean>>() {
        }.getType();
        Gson gson = new Gson();
        return (ArrayList<HomeDataBean>) gson.fromJson(jsonArray.toString(),
                listType);

    }

    /**
     * Prints the sale and type of each bean to standard output.
     */
    public void show(List<HomeDataBean> dataBeans) {
        for (HomeDataBean homeDataBean : dataBeans) {
            System.out.println("homeDataBean.sale:" + homeDataBean.sale);
            System.out.println("homeDataBean.type:" + homeDataBean.type);
        }
    }

    /**
     * Replaced by each successful search result before it is posted.
     */
    private List<HomeDataBean> homeDataBeans = new ArrayList<HomeDataBean>();

    /**
     * "logout" closes this screen; "confict" starts MainActivity_ on top without finishing this
     * one. Both strings must match the posted notice exactly.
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
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Treats values within 0.000001 as equal, e.g. 0.1f against Float.parseFloat("0.1") passes.
     */
    public static boolean float_equals(float f1, float f2) {
        return f1 < f2 + 0.000001f && f1 > f2 - 0.000001f;
    }
}
