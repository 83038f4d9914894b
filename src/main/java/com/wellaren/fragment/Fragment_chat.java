/*
 * Lists the user's chat conversations, newest last message first, with a text preview, a per-row
 * unread badge and the partner's name and avatar. Conversations come from the chat SDK, and their
 * last-message times are snapshotted while the map is locked before sorting. The fragment and its
 * adapter share one list object, which onResume and the conversation-update notice refill in
 * place. Names and avatars are read from a local database cache, or fetched from the server and
 * written back to that cache. Unread totals are summed while rows are bound and sent over
 * EventBus; opening a conversation posts a decrement equal to its unread count.
 */
package com.wellaren.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.wellaren.activity.ChatActivity;
import com.wellaren.application.HomeApplication;
import com.wellaren.eventbusBean.EventBusNotice;
import com.wellaren.database.DBHelper;
import com.wellaren.database.User_Id_Nick_Headimg;
import com.wellaren.eventbusBean.EventBus_chartInfoUpdate;
import com.wellaren.utils.Constants;
import com.wellaren.utils.GetTimeUtil;
import com.wellaren.widget.BadgeView;
import com.wellaren.eventbusBean.EventBus_badge_decrement;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.jalmetec.wellaren.R;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_chat extends BaseFragment {
	/**
	 * The adapter keeps this same instance, so refreshes use clear and addAll; assigning a new
	 * list would leave the adapter showing stale data.
	 */
	private List<EMConversation> conversationList = new ArrayList<EMConversation>();
	ListView fragment_chart_lv;

	private MyListBaseAdapter adapter;
	private DBHelper dbHelper;

	// 记录总的未读消息总数
	private int total_unRead_msg = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_chat, null);
		fragment_chart_lv = (ListView) view.findViewById(R.id.fragment_chart_lv);
		initView();
		return view;
	}

	public void initView() {
		// Paired with the unregister in onDestroyView.
		EventBus.getDefault().register(this);

		dbHelper = DBHelper.getInstance(getActivity());
		conversationList = loadConversationsWithRecentChat(true);
		adapter = new MyListBaseAdapter(getActivity(), conversationList);
		fragment_chart_lv.setAdapter(adapter);

		fragment_chart_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				System.out.println("arg2:" + arg2);
				// A plain ListView has no header rows, so the click position indexes the
				// conversation list directly.
				target_userId = conversationList.get(arg2).getUserName();
				// Clears the unread state before the chat screen opens, so the badge total
				// elsewhere drops at once.
				clearUnReadNumber(target_userId);
				// Finds the badge by the id that getView set to the row's position.
				BadgeView badgeView = (BadgeView) arg1.findViewById(arg2);
				badgeView.hide();

				Intent intent = new Intent(getActivity(), ChatActivity.class);
				intent.putExtra("userId", target_userId);
				startActivity(intent);

			}
		});

		fragment_chart_lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				return false;
			}
		});

		registerForContextMenu(fragment_chart_lv);
	}

	// 清除未读消息
	private void clearUnReadNumber(String toChatUserName) {
		EMConversation conversation = EMChatManager.getInstance()
				.getConversation(toChatUserName);

		int number = conversation.getUnreadMsgCount();
		System.out.println("number" + number);

		// The decrement is posted before the reset; reading the count after resetUnreadMsgCount
		// would give 0, and no decrement would be posted.
		if (number > 0) {
			EventBus.getDefault().post(new EventBus_badge_decrement(number));
		}
		conversation.resetUnreadMsgCount();
	}

	/**
	 * Replaces every emoticon token in content with an ImageSpan loaded from app assets, and
	 * leaves any other text unchanged.
	 */
	private SpannableStringBuilder handler(final TextView gifTextView,
			String content) {
		SpannableStringBuilder sb = new SpannableStringBuilder(content);
		// Matches a token made of the face/png/f_static_ prefix, exactly three digits and the .png
		// suffix, wrapped in #[ and ]#.
		String regex = "(\\#\\[face/png/f_static_)\\d{3}(.png\\]\\#)";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(content);
		while (m.find()) {
			String tempText = m.group();
			// Strips the #[ and ]# wrappers to get the asset path; for example,
			// #[face/png/f_static_012.png]# becomes face/png/f_static_012.png.
			String png = tempText.substring("#[".length(),
					tempText.length() - "]#".length());
			try {
				// The span covers the whole token, so the image replaces the token text; if the
				// asset is missing, the IOException is printed and the raw token stays visible.
				sb.setSpan(
						new ImageSpan(getActivity(), BitmapFactory
								.decodeStream(getActivity().getAssets()
										.open(png))), m.start(), m.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		return sb;
	}

	/**
	 * Builds the lookup request for one chat user id, signed with the current user's id and token.
	 */
	private RequestParams getParams(String id) {
		RequestParams params = new RequestParams();
		params.add("op", "get_info_by_huanxin");
		params.add("id", dbHelper.getUID());
		params.add("token", dbHelper.getAccessToken());
		params.add("target_id", id);
		return params;
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.e("Fragment_chat", "onResume");
		// Reloads in place so the adapter, which holds this same list, sees the new conversations.
		conversationList.clear();
		conversationList.addAll(loadConversationsWithRecentChat(true));
		adapter.notifyDataSetChanged();
	}

	/**
	 * Row view holder stored in the view's tag, so recycled rows skip findViewById and keep their
	 * BadgeView.
	 */
	static class List_ViewHold {
		RelativeLayout item_rl_userIcon;
		BadgeView badgeView;
		TextView name, msg, time;
		ImageView iv_headPic;
	}

	/**
	 * Holds the user of the conversation most recently opened from this list.
	 */
	private String target_userId;

	class MyListBaseAdapter extends BaseAdapter {
		Context context;
		List<EMConversation> conversationList;

		public MyListBaseAdapter(Context context,
				List<EMConversation> conversationList) {
			super();
			this.context = context;
			this.conversationList = conversationList;
		}

		@Override
		public int getCount() {
			return conversationList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup arg2) {
			List_ViewHold hold;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_listview_follow, null);
				hold = new List_ViewHold();
				hold.item_rl_userIcon = (RelativeLayout) convertView
						.findViewById(R.id.item_rl_userIcon);
				// The badge is created only when the row is first inflated and is attached to the
				// icon layout; recycled rows reuse it.
				hold.badgeView = new BadgeView(convertView.getContext(),
						hold.item_rl_userIcon);
				hold.iv_headPic = (ImageView) convertView
						.findViewById(R.id.item_iv_headpic);
				hold.msg = (TextView) convertView
						.findViewById(R.id.item_follow_msg);
				hold.time = (TextView) convertView
						.findViewById(R.id.item_follow_time);
				hold.name = (TextView) convertView
						.findViewById(R.id.item_follow_name);
				convertView.setTag(hold);
			} else {
				hold = (List_ViewHold) convertView.getTag();
			}

			// Each bind sets the badge id to the current position, which is what the click handler
			// looks up.
			hold.badgeView.setId(position);

			EMConversation conversation = conversationList.get(position);
			String username = conversation.getUserName();
			if (conversation.getMsgCount() != 0) {
				EMMessage lastMessage = conversation.getLastMessage();
				if (lastMessage.getType() == EMMessage.Type.TXT) {
					String content = ((TextMessageBody) lastMessage.getBody())
							.getMessage();
					 SpannableStringBuilder sb = handler(hold.msg, content);
					hold.msg.setText(sb);
				} else if (lastMessage.getType() == EMMessage.Type.IMAGE) {
					hold.msg.setText(R.string.string_chat_fragment_pic);
				} else {
					hold.msg.setText(R.string.string_chat_fragment_not_support);
				}
				// Message times are in milliseconds and are divided by 1000 before formatting; for
				// example, 5000 ms becomes 5.
				hold.time.setText(GetTimeUtil
						.getTime(lastMessage.getMsgTime() / 1000));
			}
			// Tags the name view with the user being bound, so a late server reply can tell
			// whether this recycled row still shows that user.
			hold.name.setTag(username);
			User_Id_Nick_Headimg user_Id_Nick_Headimg = dbHelper
					.read_User_Id_Nick_Headimg(username);
			// Uses the locally cached nick and avatar when present and skips the network.
			if (user_Id_Nick_Headimg != null) {
				String str_name = user_Id_Nick_Headimg.getNick();
				String str_headImg = user_Id_Nick_Headimg.getHeadImg();

				hold.name.setText(str_name);
				imageLoader.displayImage(str_headImg, hold.iv_headPic,
						HomeApplication.getCircleImageOptions());

				save_id_nick_img(username, str_name, str_headImg);
			} else {
				// On a cache miss each bind starts a request; on success the reply is written to
				// the cache, so later binds take the cached path.
				AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
				final List_ViewHold final_Hold = hold;
				asyncHttpClient.post(Constants.SERVER + "/user.php",
						getParams(username), new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, byte[] responseBody) {
								String content = new String(responseBody);
								try {
									JSONObject json = new JSONObject(content);
									int code = json.optInt("code");
									if (code == 1) {
										String str_name = json.optJSONObject(
												"data").optString("name");
										String str_imgUrl = json.optJSONObject(
												"data").optString("img");

										// Only updates the row if it still shows this user,
										// because the view may have been recycled for another
										// conversation while the request was running.
										if (username.equals(final_Hold.name.getTag())) {
											final_Hold.name.setText(str_name);
											imageLoader.displayImage(str_imgUrl,
													final_Hold.iv_headPic,
													HomeApplication.getCircleImageOptions());
										}

										save_id_nick_img(username, str_name,
												str_imgUrl);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, byte[] responseBody,
									Throwable error) {

							}
						});

			}

			// The total is summed across every conversation, not just this row, and is posted only
			// when it is above zero, each time a row with unread messages is bound.
			if (conversation.getUnreadMsgCount() > 0) {
				hold.badgeView.setText(String.valueOf(conversation
						.getUnreadMsgCount()));
				hold.badgeView.show();

				total_unRead_msg = 0;
				for (EMConversation item : conversationList) {
					total_unRead_msg = total_unRead_msg + item.getUnreadMsgCount();
				}
				Log.e("total_unRead_msg", total_unRead_msg + "");

				if (total_unRead_msg != 0) {
					EventBus.getDefault().post(
							new EventBus_chartInfoUpdate(total_unRead_msg));
				}
			} else {
				hold.badgeView.hide();
			}
			return convertView;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			System.out.println("notifyDataSetChanged");
			total_unRead_msg = 0;
		}
	}

	/**
	 * 获取会话列表
	 * 
	 * @param contacted
	 *            是否按最后一条消息的时间排序
	 */
	private List<EMConversation> loadConversationsWithRecentChat(
			boolean contacted) {
		// 获取所有会话，包括陌生人
		Hashtable<String, EMConversation> conversations = EMChatManager
				.getInstance().getAllConversations();
		System.out.println("conversations:" + conversations.size());
		// 过滤掉messages size为0的conversation
		/**
		 * 如果在排序过程中有新消息收到，lastMsgTime会发生变化 影响排序过程，Collection.sort会产生异常
		 * 保证Conversation在Sort过程中最后一条消息的时间不变 避免并发问题
		 */
		List<Pair<Long, EMConversation>> sortList = new ArrayList<Pair<Long, EMConversation>>();
		// Holds the map's lock while reading last-message times, so the sort uses a fixed
		// snapshot.
		synchronized (conversations) {
			for (EMConversation conversation : conversations.values()) {
				// Conversations with no messages are dropped, because getLastMessage is read for
				// the sort key.
				if (conversation.getAllMessages().size() != 0) {
					sortList.add(new Pair<Long, EMConversation>(conversation
							.getLastMessage().getMsgTime(), conversation));
				}
			}
		}
		/**
		 * 排序
		 */
		if (contacted) {
			// A sort failure is printed, and the list keeps the map's iteration order.
			try {
				sortConversationByLastChatTime(sortList);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		List<EMConversation> list = new ArrayList<EMConversation>();
		for (Pair<Long, EMConversation> sortItem : sortList) {
			list.add(sortItem.second);
		}
		return list;
	}

	/**
	 * 根据最后一条消息的时间排序
	 * 
	 * @param conversationList
	 */
	private void sortConversationByLastChatTime(
			List<Pair<Long, EMConversation>> conversationList) {
		// Orders by snapshot time, newest first: for times 100 and 200, compare returns 1, so 200
		// is placed before 100.
		Collections.sort(conversationList,
				new Comparator<Pair<Long, EMConversation>>() {
					@Override
					public int compare(final Pair<Long, EMConversation> con1,
							final Pair<Long, EMConversation> con2) {

						if (con1.first.equals(con2.first)) {
							return 0;
						} else if (con2.first > con1.first) {
							return 1;
						} else {
							return -1;
						}
					}

				});
	}

	public void onEventMainThread(EventBusNotice eventBusNotice) {
		// Reloads the list in place when the notice code is UPDATE_CONVERSATIONLIST.
		if (eventBusNotice.getNoticeCode() == EventBusNotice.UPDATE_CONVERSATIONLIST) {
			conversationList.clear();
			conversationList.addAll(loadConversationsWithRecentChat(true));
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * 存储ID NICK IMG到本地数据库
	 * 
	 * @param id
	 * @param nick
	 * @param img
	 */
	protected void save_id_nick_img(String id, String nick, String img) {
		// Updates an existing cache record with the new nick and image, or creates one when no
		// record exists, and then saves it in both cases.
		User_Id_Nick_Headimg user_Id_Nick_Headimg = dbHelper
				.read_User_Id_Nick_Headimg(id);
		// 数据库中找不到信息
		if (user_Id_Nick_Headimg == null) {
			// 建立信息
			user_Id_Nick_Headimg = new User_Id_Nick_Headimg(null, id, nick, img);
		} else {
			user_Id_Nick_Headimg.setNick(nick);
			user_Id_Nick_Headimg.setHeadImg(img);
		}
		// 保存信息
		dbHelper.addto_User_Id_Name_Headimg(user_Id_Nick_Headimg);
	}
}
