/*
 * Single text-entry screen reused for three modes chosen by the int extra "type". Modes 1 and 2
 * set a hint and title and hand the typed text back to the caller. Mode 3 posts the text to the
 * server as feedback. The optional "desc" extra pre-fills the field. initView binds the views
 * before setView reads the intent, because setView writes into the bound EditText.
 */
package com.wellaren.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wellaren.eventbusBean.EventBusNotice;
import com.wellaren.utils.StringUtil;
import com.wellaren.utils.ToastUtils;
import com.jalmetec.wellaren.R;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import com.wellaren.utils.Constants;

/**
 * 
 * 房屋详情、用户签名、意见反馈的输入界面
 * 
 */
public class NoteActivity extends BaseActionBarActivity
		implements
			View.OnClickListener {
	private EditText mNotes_ed_notes;
	private TextView mNotes_tv_empty;
	/**
	 * Mode from the "type" extra. When the extra is absent it is 0, so no hint or title is set and
	 * the confirm button does nothing.
	 */
	int type;
	/**
	 * Optional starting text. When it is null the field keeps whatever the layout provides.
	 */
	String desc;

	@Override
	void initView() {
		super.initView();
		bindViews();
		setView();
	}

	public void setView() {
		type = getIntent().getIntExtra("type", 0);
		desc = getIntent().getStringExtra("desc");

		// 统一右边的text
		setActionBar_RightText(R.string.string_note_confirm);

		if (type == 1) {
			mNotes_ed_notes
					.setHint(R.string.string_note_input_house_detail);
			setActionBar_Title(R.string.string_note_house_detail);
		} else if (type == 2) {
			mNotes_ed_notes
					.setHint(R.string.string_note_input_user_sign);
			setActionBar_Title(R.string.string_note_user_sign);
		} else if (type == 3) {
			mNotes_ed_notes
					.setHint(R.string.string_note_input_advise);
			setActionBar_Title(R.string.string_note_advise);
		}

		if (desc != null) {
			mNotes_ed_notes.setText(desc);
		}

		// Puts the caret after any existing text so typing appends; for example, a 12-character
		// desc leaves the caret at index 12.
		mNotes_ed_notes
				.setSelection(mNotes_ed_notes.getText().toString().length());
	}

	private void bindViews() {
		mNotes_ed_notes = (EditText) findViewById(R.id.notes_ed_notes);
		mNotes_tv_empty = (TextView) findViewById(R.id.notes_tv_empty);

		mNotes_tv_empty.setOnClickListener(this);
	}

	@Override
	protected void onActionbar_RightText_Click(View v) {
		super.onActionbar_RightText_Click(v);
		// 提交数据
		if (type == 1 || type == 2) {
			// Modes 1 and 2 return the text, even when empty, under "info" with RESULT_OK and then
			// close.
			setResult(RESULT_OK, new Intent().putExtra("info",
					mNotes_ed_notes.getText().toString()));
			finish();
		} else if (type == 3) {
			String str_advise = mNotes_ed_notes.getText().toString();
			// Blank feedback is ignored with no message, and the screen stays open.
			if (!StringUtil.isBlank(str_advise)) {
				try2advise(str_advise);
			}
		}
	}

	public void notes_tv_empty() {
		mNotes_ed_notes.setText("");
	}

	/**
	 * 
	 * 提交用户的意见
	 **/
	private void try2advise(String str_advise) {
		RequestParams params = new RequestParams();
		params.add("op", "feedback");
		params.add("id", dbHelper.getUID());
		params.add("token", dbHelper.getAccessToken());
		params.add("msg", str_advise);

		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.post(getApplicationContext(),
				Constants.SERVER + "/other.php", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String context = new String(responseBody);
						System.out.println(context);
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(context);
							// optInt yields 0 when "code" is missing, so only an explicit 1 shows
							// the success toast and closes. Any other value shows the failure
							// toast and keeps the text for a retry.
							int code = jsonObject.optInt("code");
							if (code == 1) {
								ToastUtils.showMsg(NoteActivity.this,
										R.string.string_note_submit_success);
								finish();
							} else {
								ToastUtils.showMsg(NoteActivity.this,
										R.string.string_note_submit_failure);
							}
						} catch (JSONException e) {
							// An unparseable body only prints a stack trace; no toast is shown and
							// the screen stays open.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						ToastUtils.showMsg(NoteActivity.this,
								R.string.netWorkError);
					}
				});
	}

	public void onEventMainThread(EventBusNotice eventBusNotice) {
		if (eventBusNotice.getNoticeCode() == EventBusNotice.LOGOUT) {
			finish();
		} else if (eventBusNotice.getNoticeCode() == EventBusNotice.CONFICT) {
			Intent intent = new Intent(NoteActivity.this, MainActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.notes_tv_empty :
				notes_tv_empty();
				break;
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Runs after super.finish, so every exit path (confirm, successful feedback, logout) hands
		// the note field to closeKeyBoard.
		closeKeyBoard(mNotes_ed_notes);
	}

	@Override
	int getLayoutId() {
		return R.layout.activity_notes;
	}

	@Override
	boolean hasEventBus() {
		return true;
	}
}
