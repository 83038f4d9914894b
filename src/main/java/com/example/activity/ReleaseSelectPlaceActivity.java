/*
 * Lets the user pick a residential area and returns the chosen name with its coordinates as the
 * activity result. initView reads latitude and longitude from DBHelper, binds hashMaps to the list
 * through simpleAdapter, and searches once with no keyword; each text change in the input triggers
 * a new search request carrying the stored location and the keyword. homeInfos and hashMaps are
 * kept in the same order, so a list position selects the matching SearchHomeInfo. When a search
 * returns nothing, the action-bar text button lets the typed text be returned as the place, with
 * coordinates "0".
 */
package com.example.activity;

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

import com.example.bean.EventBusNotice;
import com.example.bean.SearchHomeInfo;
import com.example.database.DBHelper;
import com.example.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.jalmetec.wellaren.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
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

/**
 * 选择所在小区界面<br>
 * 1.根据保存的经纬度和关键词，请求网络<br>
 * 2.输出所有的数据<br>
 * 3.没有数据时允许用户手动输入小区名称<br>
 */
@EActivity(R.layout.activity_release_select_place)
@NoTitle
public class ReleaseSelectPlaceActivity extends BaseActivity {
	@ViewById
	LinearLayout actionbar_ll_rightText;
	@ViewById
	ImageView search_iv_del;
	@ViewById
	EditText search_ed_input;
	@ViewById
	ListView activity_release_select_place_lv_select;
	/**
	 * Last non-empty search result; left unchanged when a search finds nothing, so the list keeps
	 * showing the previous matches.
	 */
	List<SearchHomeInfo> homeInfos;
	SimpleAdapter simpleAdapter;
	List<HashMap<String, String>> hashMaps=new LinkedList<>();
	double latitude, longitude;
	/**
	 * True after the latest completed search came back empty; decides whether the manual-entry
	 * button may appear.
	 */
	private boolean data_isEmpty_flag=false;
	@AfterViews
	public void initView() {
		// Paired with the unregister in onDestroy; needed for onEventMainThread to receive logout
		// and conflict notices.
		EventBus.getDefault().register(this);
		dbHelper=DBHelper.getInstance(getApplicationContext());
		// Double.parseDouble throws if the stored value is null or not a number, so this screen
		// depends on DBHelper holding a parsable coordinate.
		latitude=Double.parseDouble(dbHelper.getlatitude());
		longitude=Double.parseDouble(dbHelper.getlongitude());
		simpleAdapter=new SimpleAdapter(this,
				hashMaps,
				R.layout.item_release_select_place,
				new String[]{"place"},
				new int[]{R.id.item_release_select_tv_placeName});
		activity_release_select_place_lv_select.setAdapter(simpleAdapter);
		activity_release_select_place_lv_select.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent=new Intent();
				// position indexes homeInfos directly, which holds because loadData2ListView
				// builds hashMaps from homeInfos in the same order; coordinates are passed as
				// strings.
				intent.putExtra("placeName", homeInfos.get(position).name);
				intent.putExtra("longitude", homeInfos.get(position).longitude+"");
				intent.putExtra("latitude", homeInfos.get(position).latitude+"");
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		search_ed_input.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The flag still reflects the previous response, because the search started below
				// is asynchronous; onSuccess shows the button again if this search also comes back
				// empty while text is present.
				if (s.toString().length()==0||!data_isEmpty_flag) {
					actionbar_ll_rightText.setVisibility(View.GONE);
				} else {
					actionbar_ll_rightText.setVisibility(View.VISIBLE);
				}
				loadData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		loadData(null);
	}
	/**
	 * 根据关键词搜索
	 * @param keyWord
	 */
	private void loadData(String keyWord) {
		AsyncHttpClient asyncHttpClient=new AsyncHttpClient();
		asyncHttpClient.post("https://api.rental-app.example/search.php",getParams(keyWord), new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				ToastUtils.showMsg(ReleaseSelectPlaceActivity.this, R.string.netWorkError);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String context=new String(responseBody);
				System.out.println(context);
				List<SearchHomeInfo> found=generHomeBeanList(context);
				// Only a non-empty result replaces the list; the adapter has to be notified after
				// hashMaps is refilled in place.
				if (found.size()!=0) {
					homeInfos=found;
					loadData2ListView(homeInfos);
					simpleAdapter.notifyDataSetChanged();
					data_isEmpty_flag=false;
				} else {
					data_isEmpty_flag=true;
					ToastUtils.showMsg(getApplicationContext(),"没有数据！你可以手动输入");
					if (search_ed_input.getText().toString().length()!=0) {
						actionbar_ll_rightText.setVisibility(View.VISIBLE);
					}
				}
			}
		});

	}
	/**
	 * 将已经得到的数据加载到ListView上
	 * @param homeInfos
	 */
	public void loadData2ListView(List<SearchHomeInfo> homeInfos) {
		// The adapter holds this same list object, so it is cleared and refilled rather than
		// replaced.
		hashMaps.clear();
		for(SearchHomeInfo searchHomeInfo:homeInfos) {
			HashMap<String , String> hashMap=new HashMap<>();
			hashMap.put("place", searchHomeInfo.name);
			hashMaps.add(hashMap);
		}
	}
	/**
	 * 将网络请求的数据生成list<homeInfo>
	 * @param res
	 */
	public List<SearchHomeInfo> generHomeBeanList(String res) {
		// On a JSON error this empty list is returned, which the caller treats like a search with
		// no results.
		List<SearchHomeInfo> homeInfos=new ArrayList<>();
		Gson gson=new Gson();
		try {
			JSONObject jsonObject=new JSONObject(res);
			JSONArray jsonArray=jsonObject.getJSONArray("data");
			homeInfos=gson.fromJson(jsonArray.toString(), new TypeToken<List<SearchHomeInfo>>(){}.getType());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return homeInfos;
	}
	/**
	 * 设置网络请求的参数
	 */
	public RequestParams getParams(String keyWord) {
		RequestParams params=new RequestParams();
		params.add("op","village");
		params.add("id",dbHelper.getUID());
		params.add("token",dbHelper.getAccessToken());
		params.add("keyword",keyWord);
		params.add("page",null);
		// Coordinates are sent only if both truncate to a non-zero integer: a latitude of 0.7
		// becomes 0, so neither value is sent, while 31.2 and 121.5 are both sent.
		if((int)latitude!=0&&(int)longitude!=0) {
			params.add("longitude", longitude+"");
			params.add("latitude", latitude+"");
		}
		params.add("info", "1");
		return params;
	}
	/**
	 * 删除输入框的文字
	 */
	
	@Click
	public void search_iv_del() {
		search_ed_input.setText("");
	}
	/**
	 * 确定使用当前输入的地址
	 */
	@Click
	public void actionbar_ll_rightText() {
		Intent intent=new Intent();
		intent.putExtra("placeName", search_ed_input.getText().toString());
		// Manually typed places carry no coordinates, so "0" is returned for both.
		intent.putExtra("longitude", "0");
		intent.putExtra("latitude", "0");
		setResult(RESULT_OK, intent);
		finish();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	/**
	 * EventBus calls this on the main thread: "logout" closes the screen, and "confict" opens
	 * MainActivity_.
	 */
	public void onEventMainThread(EventBusNotice eventBusNotice) {
		if (eventBusNotice.getNoticeType().equals("logout")) {
			finish();
		} else if(eventBusNotice.getNoticeType().equals("confict")) {
			//其他地方登录提醒
			Intent intent=new Intent(ReleaseSelectPlaceActivity.this, MainActivity_.class);
			startActivity(intent);
		}
	}
}
