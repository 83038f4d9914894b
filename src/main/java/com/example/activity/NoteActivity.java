/*
 * Lets the user edit one free-text value whose purpose comes from the "type" extra. Types 1 and 2
 * hand the text back to the caller as an activity result. Type 3 posts the text to the server as
 * feedback. An optional "desc" extra pre-fills the editor. The activity registers with EventBus
 * once its views are bound and unregisters in onDestroy, so it can close on a "logout" notice
 * while open.
 */
package com.example.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.bean.EventBusNotice;
import com.example.database.DBHelper;
import com.example.utils.StringUtil;
import com.example.utils.ToastUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.jalmetec.wellaren.R;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.NoTitle;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_notes)
@NoTitle
public class NoteActivity extends BaseActivity {
	
	@ViewById ImageView actionbar_iv_back;
	@ViewById LinearLayout actionbar_ll_back;
	@ViewById EditText notes_ed_notes;
	@ViewById TextView notes_tv_empty;
	@ViewById LinearLayout actionbar_ll_rightText;
	@ViewById TextView actionbar_tv_rightText;
	@ViewById ImageView actionbar_iv_rightBtn;
	@ViewById TextView actionbar_tv_title;
	
	
	/**
	 * Mode read from the "type" extra; it defaults to 0 when missing, which leaves the hint and
	 * title unset and makes the confirm button do nothing.
	 */
	int type;
	String desc;
	
	@AfterViews
	public void initView(){
		
		EventBus.getDefault().register(this);
		dbHelper=DBHelper.getInstance(getApplicationContext());
		// The type must be known before the branches below pick the hint and title, and before the
		// confirm click picks its action.
		type=getIntent().getIntExtra("type", 0);
		desc=getIntent().getStringExtra("desc");
		
		actionbar_ll_rightText.setVisibility(View.VISIBLE);
		actionbar_tv_rightText.setText("确定");
		actionbar_iv_rightBtn.setVisibility(View.GONE);
		
		if(type==1){ //房子详情
			notes_ed_notes.setHint("请输入房子详情");
			actionbar_tv_title.setText("房子详情");
		}else if(type==2){
			notes_ed_notes.setHint("请输入个人签名");
			actionbar_tv_title.setText("个性签名");
		}else if(type==3){
			notes_ed_notes.setHint("请输入您的意见");
			actionbar_tv_title.setText("意见反馈");
		}			
		
		// A null "desc" leaves the editor empty, so a new entry starts blank and an edit starts
		// from the old value.
		if(desc!=null){
			notes_ed_notes.setText(desc);
		}
		
		// Places the cursor after any pre-filled text, so the user keeps typing at the end instead
		// of at position 0.
		notes_ed_notes.setSelection(notes_ed_notes.getText().toString().length());
		
	}
	
	
	@Click 
	public void actionbar_ll_rightText(){
		
		if(type==1 || type==2){
			// The caller reads the edited text from the "info" extra; it may be empty, because
			// modes 1 and 2 skip the blank check that feedback uses.
			setResult(RESULT_OK, new Intent().putExtra("info", notes_ed_notes.getText().toString()));
			finish();
		}else if(type==3){
			//提交意见反馈
			String str_advise=notes_ed_notes.getText().toString();
			// Blank feedback sends no request and gives no message, so the screen just stays open.
			if(!StringUtil.isBlank(str_advise)){
				//不为空
				try2advise(str_advise);
			}			
		}
	}
	
	@Click
	public void actionbar_ll_back(){
		finish();
	}
	
	@Click
	public void notes_tv_empty(){
		notes_ed_notes.setText("");
	}
	
	
	/**
	 * Sends the feedback with the stored user id and access token. The screen finishes only when
	 * the server answers with code 1, so on a failure the user keeps the typed text and can retry.
	 */
	private void try2advise(String str_advise){
		
		RequestParams params = new RequestParams();
		params.add("op", "feedback");
		params.add("id", dbHelper.getUID());
		params.add("token", dbHelper.getAccessToken());
		params.add("msg", str_advise);
		
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.post(
				getApplicationContext(),
				"https://api.rental.example/other.php", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String context = new String(responseBody);
						System.out.println(context);
						try {
							JSONObject jsonObject = new JSONObject(context);
							int code = jsonObject.optInt("code");
							// A reply that lacks "code" gives 0 from optInt and falls into the
							// failure toast.
							if (code == 1) {
								ToastUtils.showMsg(NoteActivity.this,"提交意见成功");								
								finish();
							}else{
								ToastUtils.showMsg(NoteActivity.this,"失败");								
							}
						} catch (JSONException e) {
							// A body that is not JSON shows no message and leaves the screen open.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable e) {
						ToastUtils.showMsg(NoteActivity.this,R.string.netWorkError);
					}
				});

	}
	
	
	/**
	 * A "logout" notice closes this screen. A "confict" notice opens MainActivity_ on top but
	 * leaves this activity in the back stack.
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
	
}
