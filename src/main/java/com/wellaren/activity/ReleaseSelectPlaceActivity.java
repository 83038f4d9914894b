/*
 * Lets the user pick a place from server search results, or submit the typed text as a custom
 * place, and returns the choice to the calling activity as its result. On start it reads the
 * stored coordinates, binds the list to a SimpleAdapter backed by hashMaps, and sends a search
 * with no keyword. Each later text change sends a new search. Only non-empty responses replace
 * homeInfos and the rows, and they replace them together, so a row's position indexes the matching
 * SearchHomeInfo. data_isEmpty_flag records whether the latest response was empty and, with the
 * typed text, decides whether the action-bar item that submits the typed text is shown.
 */
package com.wellaren.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wellaren.bean.SearchHomeInfo;
import com.wellaren.eventbusBean.EventBusNotice;
import com.wellaren.utils.ToastUtils;
import com.jalmetec.wellaren.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.wellaren.utils.Constants;

public class ReleaseSelectPlaceActivity extends BaseActivity implements View.OnClickListener {
    private ListView mActivity_release_select_place_lv_select;
    private EditText mSearch_ed_input;
    private ImageView mSearch_iv_del;
    /**
     * Row data behind simpleAdapter, one map per row holding its name under the key "place";
     * loadData2ListView refills this same list so the adapter keeps seeing it.
     */
    List<HashMap<String, String>> hashMaps = new LinkedList<HashMap<String, String>>();
    /**
     * Parsed from the stored location in initView2 and sent with searches only when both truncate
     * to a nonzero int.
     */
    double latitude, longitude;
    SimpleAdapter simpleAdapter;
    /**
     * Latest non-empty search result, indexed by row position; it stays null until such a response
     * arrives.
     */
    List<SearchHomeInfo> homeInfos;
    private LinearLayout mActionbar_ll_rightText;
    private boolean data_isEmpty_flag = false;//为true表示没有数据，否则表示有数据

    @Override
    void initView() {
        bindViews();
        initView2();
    }

    private void bindViews() {
        mActivity_release_select_place_lv_select = (ListView) findViewById(R.id.activity_release_select_place_lv_select);
        mSearch_ed_input = (EditText) findViewById(R.id.search_ed_input);
        mSearch_iv_del = (ImageView) findViewById(R.id.search_iv_del);
        mActionbar_ll_rightText = (LinearLayout) findViewById(R.id.actionbar_ll_rightText);
        mSearch_iv_del.setOnClickListener(this);
        mActionbar_ll_rightText.setOnClickListener(this);
    }

    public void initView2() {
        // Double.parseDouble throws on a null or non-numeric value, so the stored coordinates must
        // hold numbers before this screen opens.
        latitude = Double.parseDouble(dbHelper.getlatitude());
        longitude= Double.parseDouble(dbHelper.getlongitude());
        // Maps the "place" entry of each map to the row's text view.
        simpleAdapter = new SimpleAdapter(ReleaseSelectPlaceActivity.this, hashMaps, R.layout.item_release_select_place, new String[]{"place"}, new int[]{R.id.item_release_select_tv_placeName});
        mActivity_release_select_place_lv_select.setAdapter(simpleAdapter);
        mActivity_release_select_place_lv_select.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The row position indexes homeInfos, which lines up because the rows were built
                // from it in the same order; coordinates are sent as strings.
                intent.putExtra("placeName",homeInfos.get(position).name);
                intent.putExtra("longitude",homeInfos.get(position).longitude+"");
                intent.putExtra("latitude",homeInfos.get(position).latitude+"");
                setResult(RESULT_OK,intent);
                finish();
            }
        });
        mSearch_ed_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The custom-place item shows only when the box has text and the previous response
                // was empty: typing "a" right after an empty result shows it even before the new
                // search returns.
                if (s.toString().length() == 0 ||!data_isEmpty_flag) {
                    mActionbar_ll_rightText.setVisibility(View.GONE);
                }else{
                    mActionbar_ll_rightText.setVisibility(View.VISIBLE);
                }
                // Searches on every change, including when the box is cleared.
                loadData(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // First search, sent before the user types anything.
        loadData(null);
    }
    /**
     * Every text change starts its own request. Responses can arrive in any order, and whichever
     * arrives last with results sets homeInfos and the rows.
     */
    private void loadData(String keyWord) {
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.post(Constants.SERVER + "/search.php", getParams(keyWord), new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On failure only a toast is shown; the rows and homeInfos keep their previous
                // contents.
                ToastUtils.showMsg(ReleaseSelectPlaceActivity.this,R.string.netWorkError);
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Decoded with the platform default charset.
                String context = new String(responseBody);
                System.out.println(context);
                // A JSONException while parsing yields an empty list, so malformed JSON takes the
                // no-results branch below.
                List<SearchHomeInfo> found = generHomeBeanList(context);
                // Rows and homeInfos are replaced and the flag cleared only when the response has
                // results. An empty response sets the flag and leaves both as they were.
                if (found.size() != 0) {
                    homeInfos = found;
                    loadData2ListView(homeInfos);
                    // loadData2ListView changes the adapter's list in place, so the adapter must
                    // be told to redraw.
                    simpleAdapter.notifyDataSetChanged();
                    data_isEmpty_flag = false;
                }else{
                    data_isEmpty_flag = true;
                    ToastUtils.showMsg(ReleaseSelectPlaceActivity.this.getApplicationContext(), R.string.string_release4search_place_noData);
                    // Shows the custom-place item only if the box still holds text when the empty
                    // response arrives.
                    if(mSearch_ed_input.getText().toString().length()!=0)
                    mActionbar_ll_rightText.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    /**
     * Clears and refills hashMaps rather than assigning a new list, because simpleAdapter holds
     * this list; one map per result in the same order keeps row positions matched to homeInfos.
     */
    public void loadData2ListView(List<SearchHomeInfo> homeInfos) {
        hashMaps.clear();
        for (SearchHomeInfo searchHomeInfo : homeInfos) {
            HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("place", searchHomeInfo.name);
            hashMaps.add(hashMap);
        }
    }

    /**
     * Takes the "data" array from the response object and lets Gson map it to SearchHomeInfo
     * beans; if the JSON is malformed or "data" is missing, the empty list created first is
     * returned.
     */
    public List<SearchHomeInfo> generHomeBeanList(String jsonString) {
        List<SearchHomeInfo> homeInfos = new ArrayList<SearchHomeInfo>();
        Gson gson = new Gson();
        try {
            JSONObject jsonObj = new JSONObject(jsonString);
            JSONArray jsonArray = jsonObj.getJSONArray("data");
            homeInfos = gson.fromJson(jsonArray.toString(), new TypeToken<List<SearchHomeInfo>>() {}.getType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return homeInfos;
    }
    public RequestParams getParams(String keyWord) {
        RequestParams params = new RequestParams();
        params.add("op", "village");
        params.add("id", dbHelper.getUID());
        params.add("token", dbHelper.getAccessToken());
        params.add("keyword", keyWord);
        params.add("page", null);
        // The (int) casts truncate, so a coordinate between -1 and 1 (for example 0.8) counts as
        // zero and both are left out.
        if((int)latitude!=0&&(int)longitude!=0){
            params.add("longitude", longitude + "");
            params.add("latitude", latitude + "");
        }
        params.add("info", "1");
        return params;
    }

    public void mSearch_iv_del() {
        mSearch_ed_input.setText("");
    }

    /**
     * Uses the same extras as a row tap, so the caller reads either result the same way; both
     * coordinates are "0" because typed text carries no location.
     */
    public void mActionbar_ll_rightText() {
        Intent intent=new Intent();
        intent.putExtra("placeName",mSearch_ed_input.getText().toString());
        intent.putExtra("longitude","0");
        intent.putExtra("latitude","0");
        setResult(RESULT_OK,intent);
        finish();
    }

    /**
     * EventBus handler (hasEventBus returns true): LOGOUT closes this screen, while CONFICT opens
     * MainActivity without finishing this one.
     */
    public void onEventMainThread(EventBusNotice eventBusNotice) {
        if (eventBusNotice.getNoticeCode() == EventBusNotice.LOGOUT) {
            finish();
        } else if (eventBusNotice.getNoticeCode() == EventBusNotice.CONFICT) {
            Intent intent=new Intent(this,MainActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_iv_del:
                mSearch_iv_del();
                break;
            case R.id.actionbar_ll_rightText:
                mActionbar_ll_rightText();
                break;
        }
    }
    @Override
    int getLayoutId() {
        return R.layout.activity_releasehome_select_village;
    }

    @Override
    boolean hasEventBus() {
        return true;
    }
    @Override
    public void finish() {
        super.finish();
        // Runs on each call to finish, including the two that return a result, so the keyboard
        // opened for the search box is hidden.
        closeKeyBoard(mSearch_ed_input);
    }
}
