/*
 * Lets the user pick tags from server-defined groups and submit the picks. It loads groups from
 * match.php with op "edit" and parses them into tagInfoBeans. It then adds one row to the page for
 * each group, holding a title and a TagView. Each click rewrites that group's comma-separated mark
 * string in tagInfoBeans, and the TagView's number is the index that finds the group. When the
 * right action-bar text is tapped, getInfo joins every marked tag name and uploadData2Server posts
 * them with op "sub". The screen closes once the server reports success.
 */
package com.wellaren.activity;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wellaren.bean.TagInfoBean;
import com.wellaren.eventbusBean.EventBusNotice;
import com.wellaren.widget.tagview.OnTagClickListener;
import com.wellaren.widget.tagview.Tag;
import com.wellaren.widget.tagview.TagView;
import com.jalmetec.wellaren.R;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.wellaren.utils.Constants;

/**
 * 描述：标签
 * 
 */
public class TagActivity extends BaseActionBarActivity
{
	/**
	 * Container for the group rows; it must be bound before the load callback calls initTagView.
	 */
	private LinearLayout mActivity_tag_ll;
	/**
	 * Replaced by the parsed server list. The list index equals each TagView's number,
	 * setMarkOnList edits the beans in place, and getInfo reads them at submit time.
	 */
	private List<TagInfoBean> tagInfoBeans = new LinkedList<TagInfoBean>();

	private void bindViews()
	{
		mActivity_tag_ll = (LinearLayout) findViewById(R.id.activity_tag_ll);
	}

	@Override
	void initView()
	{
		super.initView();
		// bindViews has to run before initView2, because initView2 starts the load whose callback
		// adds rows to mActivity_tag_ll.
		bindViews();
		initView2();
	}

	public void initView2()
	{
		setActionBar_Title(R.string.string_tag_actionbarTitle);
		setActionBar_RightText(R.string.string_tag_select_complete);
		loadData4Tag();
	}

	@Override
	protected void onActionbar_RightText_Click(View v)
	{
		super.onActionbar_RightText_Click(v);
		// The selection is read at tap time. If nothing is marked, an empty info string is still
		// posted.
		uploadData2Server(getInfo());
	}

	/**
	 * 描述：加载标签数据
	 */
	@SuppressWarnings("deprecation")
	private void loadData4Tag()
	{
		RequestParams params = new RequestParams();
		// The same endpoint serves both calls: "edit" fetches the groups, and uploadData2Server
		// sends "sub".
		params.add("op", "edit");
		params.add("id", dbHelper.getUID());
		params.add("token", dbHelper.getAccessToken());
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.post(Constants.SERVER + "/match.php", params,
				new AsyncHttpResponseHandler()
				{
					@Override
					public void onStart()
					{
						super.onStart();
						showProgressDialog(R.string.string_loaddataing);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody)
					{
						hideProgressDialog();
						String context = new String(responseBody);
						Log.e("TagActivity", context);
						JSONObject jsonObject;
						try
						{
							jsonObject = new JSONObject(context);
							int code = jsonObject.optInt("code");
							// Only code 1 builds the views. A missing code reads as 0 through
							// optInt, and any other code leaves the page empty with no message.
							if (code == 1)
							{
								// The new list replaces the old reference, so later clicks and
								// getInfo work on this response.
								tagInfoBeans = json2Bean(jsonObject
										.optJSONArray("data"));
								initTagView(tagInfoBeans);
							}
						} catch (JSONException e)
						{
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error)
					{
						hideProgressDialog();
					}
				});
	}

	/**
	 * 描述：向服务器提交数据
	 * 
	 * @param info
	 */
	private void uploadData2Server(String info)
	{
		RequestParams requestParams = new RequestParams();
		requestParams.add("op", "sub");
		requestParams.add("id", dbHelper.getUID());
		requestParams.add("token", dbHelper.getAccessToken());
		requestParams.add("info", info);

		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.post(Constants.SERVER + "/match.php", requestParams,
				new AsyncHttpResponseHandler()
				{
					@Override
					public void onStart()
					{
						super.onStart();
						showProgressDialog(R.string.string_submiting);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody)
					{
						hideProgressDialog();
						String context = new String(responseBody);
						JSONObject jsonObject;
						try
						{
							jsonObject = new JSONObject(context);
							int code = jsonObject.optInt("code");
							// Only code 1 shows the toast and closes the screen; other codes just
							// dismiss the dialog.
							if (code == 1)
							{
								Toast.makeText(TagActivity.this,
										R.string.string_tag_submit_success,
										Toast.LENGTH_SHORT).show();
								finish();
							}
						} catch (JSONException e)
						{
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error)
					{
						hideProgressDialog();
						Toast.makeText(TagActivity.this,
								R.string.string_error_network,
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	private List<TagInfoBean> json2Bean(JSONArray jsonArray)
	{
		// A TypeToken carries the generic element type, which a plain Class cannot, so Gson can
		// fill a LinkedList of TagInfoBean.
		Type type = new TypeToken<LinkedList<TagInfoBean>>()
		{
		}.getType();
		List<TagInfoBean> list = new Gson().fromJson(jsonArray.toString(), type);
		return list;
	}

	private void initTagView(List<TagInfoBean> tagInfoBeans)
	{

		// The loop index becomes the TagView's number, which ties clicks back to
		// tagInfoBeans.get(index).
		for (int index = 0; index < tagInfoBeans.size(); index++)
		{
			TagInfoBean tagInfoBean = tagInfoBeans.get(index);
			View item = LayoutInflater.from(this).inflate(
					R.layout.item_listview_tagview, null);
			TextView tvTitle = (TextView) item.findViewById(R.id.item_tag_title);
			TagView tagViewLayout = (TagView) item.findViewById(R.id.item_tagView);
			String title_str = tagInfoBean.getTitle();
			if (!TextUtils.isEmpty(title_str))
			{
				tvTitle.setText(title_str);
			} else
			{
				// An empty or null title hides the header instead of showing blank text.
				tvTitle.setVisibility(View.GONE);
			}

			// info, color and mark are comma lists. The info and mark lists run in parallel: info
			// "A,B,C" with mark "0,1,0" makes three tags, with B shown as marked. mark needs at
			// least as many entries as info.
			String[] taginfo = tagInfoBean.getInfo().split(",");
			String[] colors = tagInfoBean.getColor().split(",");
			String[] marks = tagInfoBean.getMark().split(",");
			// color must be decimal "r,g,b". For example "255,128,0" gives Color.rgb 0xFFFF8000,
			// which every tag in the group uses for both text and border.
			int red = Integer.parseInt(colors[0]);
			int green = Integer.parseInt(colors[1]);
			int blue = Integer.parseInt(colors[2]);
			int color = Color.rgb(red, green, blue);
			for (int i = 0; i < taginfo.length; i++)
			{
				tagViewLayout.addTag(generateTag(taginfo[i], color,
						Integer.parseInt(marks[i])));
				tagViewLayout.setOnTagClickListener(getTagClickListener());
			}
			// union "1" makes the group single-choice; any other number allows several picks.
			boolean unique = Integer.parseInt(tagInfoBean.getUnion()) == 1 ? true
					: false;
			Log.e("TagActivity", "unique:" + unique);
			tagViewLayout.setUnique(unique);
			tagViewLayout.setNo(index);
			mActivity_tag_ll.addView(item);
		}
	}

	/**
	 * A mark value of 1 starts the tag as marked. Every tag is drawn as an outline with a
	 * transparent fill.
	 */
	private Tag generateTag(String title, int color, int isClick)
	{
		Tag tag = new Tag(title);
		tag.radius = 20f;
		tag.tagTextSize = 14f;
		tag.layoutBorderSize = 1f;
		tag.tagTextColor = color;
		tag.layoutBorderColor = color;
		tag.layoutColor = Color.TRANSPARENT;
		tag.isMark = isClick == 1;
		return tag;
	}

	/**
	 * 描述：点击标签代理
	 * 
	 */
	private OnTagClickListener getTagClickListener()
	{
		OnTagClickListener onTagClickListener = new OnTagClickListener()
		{
			@Override
			public void onTagClick(TagView tagView, Tag tag, int position)
			{
				setMarkOnList(tagView, tag, position);
			}
		};
		return onTagClickListener;
	}

	/**
	 * 描述：把标签数据返回到集合中
	 * 
	 * @param tagView
	 * @param tag
	 * @param position
	 */
	private void setMarkOnList(TagView tagView, Tag tag, int position)
	{
		// The number set in initTagView picks the bean for this group.
		int No = tagView.getNo();
		boolean unique = tagView.getUnique();
		TagInfoBean tagInfoBean = tagInfoBeans.get(No);
		String mark_str[] = tagInfoBean.getMark().split(",");
		// In a single-choice group every other position is reset to "0". For example "1,0,1" with
		// a click at position 1 that leaves it marked becomes "0,1,0".
		if (unique)
		{
			for (int i = 0; i < mark_str.length; i++)
			{
				if (i != position)
				{
					mark_str[i] = "0";
				}
			}
		}
		// The clicked position copies the isMark value the tag holds when the listener runs.
		if (tag.isMark)
		{
			mark_str[position] = "1";
		} else
		{
			mark_str[position] = "0";
		}
		// This rebuilds the comma list and strips the trailing comma, keeping the same layout
		// getInfo splits.
		String mark = "";
		for (String string : mark_str)
		{
			mark = mark + string + ",";
		}
		mark = mark.substring(0, mark.length() - 1);
		tagInfoBean.setMark(mark);
		tagInfoBeans.set(No, tagInfoBean);
	}

	/**
	 * 描述：把集合转换成字符串数据
	 * 
	 * @return
	 */
	private String getInfo()
	{
		// Marked names are collected across all groups in list order. For example groups
		// "A,B"/"1,0" and "C,D"/"1,1" give "A,C,D".
		String info = "";
		for (TagInfoBean tagInfoBean : tagInfoBeans)
		{
			String marks[] = tagInfoBean.getMark().split(",");
			String infos[] = tagInfoBean.getInfo().split(",");
			for (int i = 0; i < marks.length; i++)
			{
				if (marks[i].equals("1"))
				{
					info = info + infos[i] + ",";
				}
			}
		}
		// The guard is needed when nothing is marked: the empty string is returned as is, with no
		// substring on length 0.
		if (info.length() > 0)
		{
			info = info.substring(0, info.length() - 1);
		}
		return info;
	}

	/**
	 * 描述：处理eventbus发来的消息
	 * 
	 * @param eventBusNotice
	 */
	public void onEventMainThread(EventBusNotice eventBusNotice)
	{
		// LOGOUT closes this screen. CONFICT opens MainActivity and leaves this screen open.
		if (eventBusNotice.getNoticeCode() == EventBusNotice.LOGOUT)
		{
			finish();
		} else if (eventBusNotice.getNoticeCode() == EventBusNotice.CONFICT)
		{
			// 完成注册资料登录MainActivity
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
		}
	}

	@Override
	boolean hasEventBus()
	{
		return true;
	}

	@Override
	int getLayoutId()
	{
		// This layout must contain activity_tag_ll, which bindViews looks up.
		return R.layout.activity_tagsign;
	}

}
