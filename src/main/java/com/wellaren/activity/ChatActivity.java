/*
 * Shows a text chat with one user and sends new text messages to them. initView loads that user's
 * conversation, finds both avatars in the local database and wraps the conversation's messages in
 * MessageAdapter. sendText, onResume and the EventBus handler all end in refresh, which redraws
 * the list and scrolls to the newest message. The isShowing flag, set in onResume and cleared in
 * onPause, decides whether messages that arrive are marked read at once.
 */
package com.wellaren.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.wellaren.application.HomeApplication;
import com.wellaren.database.UserInfo;
import com.wellaren.database.User_Id_Nick_Headimg;
import com.wellaren.eventbusBean.EventBusNotice;
import com.wellaren.eventbusBean.EventBus_badge_decrement;
import com.wellaren.utils.GetTimeUtil;
import com.jalmetec.wellaren.R;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Text chat with the user of extra "userId" (that user's chat name): the conversation from
 * EMChatManager, a text box and a send button. New messages show as they come (notice 12).
 */
public class ChatActivity extends BaseActionBarActivity implements View.OnClickListener {
    // A time is shown above a message that comes more than this long after the one before.
    private static final long TIME_GAP = 5 * 60 * 1000;

    private ListView mMessage_chat_listview;
    private EditText mInput_sms;
    private Button mSend_sms;

    /**
     * The other user's chat name from extra "userId". It keys the conversation, the nick and
     * avatar lookup, and the receipt of every message sent here.
     */
    private String toChatUsername;
    private EMConversation conversation;
    private MessageAdapter adapter;
    /**
     * The avatar fields stay null when the database has no record for that user.
     */
    private String myAvatar;
    private String otherAvatar;
    /**
     * True only between onResume and onPause.
     */
    private boolean isShowing;

    @Override
    void initView() {
        super.initView();
        toChatUsername = getIntent().getStringExtra("userId");
        conversation = EMChatManager.getInstance().getConversation(toChatUsername);

        // Without a stored record the title falls back to the raw chat name and otherAvatar stays
        // null.
        User_Id_Nick_Headimg other = dbHelper.read_User_Id_Nick_Headimg(toChatUsername);
        if (other != null) {
            setActionBar_Title(other.getNick());
            otherAvatar = other.getHeadImg();
        } else {
            setActionBar_Title(toChatUsername);
        }
        UserInfo me = dbHelper.read_UserInfoTalbe_From_LastNote(dbHelper.getUID());
        if (me != null) {
            myAvatar = me.getAvatar();
        }

        mMessage_chat_listview = (ListView) findViewById(R.id.message_chat_listview);
        mInput_sms = (EditText) findViewById(R.id.input_sms);
        mSend_sms = (Button) findViewById(R.id.send_sms);
        mSend_sms.setOnClickListener(this);

        // The adapter keeps the list returned here and reads it again on every
        // notifyDataSetChanged.
        adapter = new MessageAdapter(conversation.getAllMessages());
        mMessage_chat_listview.setAdapter(adapter);
        refresh();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.send_sms) {
            String text = mInput_sms.getText().toString();
            // Text that is empty or only whitespace is not sent. Any other text is sent untrimmed,
            // with its spaces.
            if (!TextUtils.isEmpty(text.trim())) {
                sendText(text);
            }
        }
    }

    private void sendText(String text) {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        message.addBody(new TextMessageBody(text));
        message.setReceipt(toChatUsername);
        // The message joins the conversation before it is sent, so refresh shows it at once with
        // its spinner. Both callbacks redraw the list so the row switches to sent or to the
        // failure mark.
        conversation.addMessage(message);
        EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
            @Override
            public void onSuccess() {
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(int code, String error) {
                adapter.notifyDataSetChanged();
            }
        });
        mInput_sms.setText("");
        refresh();
        // The conversation list shows the new last message.
        EventBus.getDefault().post(new EventBusNotice(EventBusNotice.UPDATE_CONVERSATIONLIST));
    }

    private void refresh() {
        adapter.notifyDataSetChanged();
        // The list scrolls to the last row. For example, 5 messages select position 4.
        mMessage_chat_listview.setSelection(adapter.getCount() - 1);
    }

    /**
     * Messages read here are no longer unread; the badge total drops by the ones counted before.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isShowing = true;
        // The count must be read before resetUnreadMsgCount, or it would always be 0 and the badge
        // would never drop. For example, 3 unread posts a decrement of 3, then the count goes to
        // 0.
        int unread = conversation.getUnreadMsgCount();
        if (unread > 0) {
            EventBus.getDefault().post(new EventBus_badge_decrement(unread));
        }
        conversation.resetUnreadMsgCount();
        refresh();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Messages that arrive while the screen is paused stay unread, so onResume counts them
        // later.
        isShowing = false;
    }

    public void onEventMainThread(EventBusNotice eventBusNotice) {
        if (eventBusNotice.getNoticeCode() == EventBusNotice.NEW_MSG) {
            // Notice 12 comes before the conversation list recounts (notice 10), so messages read
            // at once are never counted.
            if (isShowing) {
                // The count is reset only while the chat is on screen. Off screen the message
                // stays unread and is refreshed into the list anyway.
                conversation.resetUnreadMsgCount();
            }
            refresh();
        } else if (eventBusNotice.getNoticeCode() == EventBusNotice.LOGOUT) {
            finish();
        } else if (eventBusNotice.getNoticeCode() == EventBusNotice.CONFICT) {
            // On CONFICT this screen opens MainActivity, and MainActivity shows the conflict toast
            // for the same notice.
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
    }

    @Override
    int getLayoutId() {
        return R.layout.activity_chat;
    }

    @Override
    boolean hasEventBus() {
        return true;
    }

    /**
     * Caches a row's views in its tag so recycled rows skip findViewById.
     */
    static class ViewHolder {
        TextView timestamp;
        ImageView iv_userhead;
        TextView tv_chatcontent;
        View pb_sending;
        View msg_status;
    }

    class MessageAdapter extends BaseAdapter {
        private static final int TYPE_SENT = 0;
        private static final int TYPE_RECEIVED = 1;
        private final List<EMMessage> messages;

        MessageAdapter(List<EMMessage> messages) {
            this.messages = messages;
        }

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Sent and received rows use different layouts. With two view types, ListView recycles
            // a row only into a row of the same type, so a recycled holder always matches its
            // layout.
            return messages.get(position).direct == EMMessage.Direct.SEND ? TYPE_SENT : TYPE_RECEIVED;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EMMessage message = messages.get(position);
            boolean sent = getItemViewType(position) == TYPE_SENT;
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(ChatActivity.this).inflate(sent
                        ? R.layout.item_listview_sent_message : R.layout.item_listview_received_message, null);
                holder = new ViewHolder();
                holder.timestamp = (TextView) convertView.findViewById(R.id.timestamp);
                holder.iv_userhead = (ImageView) convertView.findViewById(R.id.iv_userhead);
                holder.tv_chatcontent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
                holder.pb_sending = convertView.findViewById(R.id.pb_sending);
                holder.msg_status = convertView.findViewById(R.id.msg_status);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Times are in milliseconds. For example, messages at 10:00:00 and 10:06:00 differ by
            // 360000, which is more than 300000, so the second row shows a time. GetTimeUtil gets
            // seconds, hence the division by 1000.
            if (position == 0 || message.getMsgTime() - messages.get(position - 1).getMsgTime() > TIME_GAP) {
                holder.timestamp.setText(GetTimeUtil.getTime(message.getMsgTime() / 1000));
                holder.timestamp.setVisibility(View.VISIBLE);
            } else {
                holder.timestamp.setVisibility(View.GONE);
            }
            if (message.getType() == EMMessage.Type.TXT) {
                holder.tv_chatcontent.setText(((TextMessageBody) message.getBody()).getMessage());
            } else {
                // Rows that are not text show a fixed "not supported" string instead of a body.
                holder.tv_chatcontent.setText(R.string.string_message_adapter_notsupport_type);
            }
            imageLoader.displayImage(sent ? myAvatar : otherAvatar, holder.iv_userhead,
                    HomeApplication.getCircleImageOptions());
            // The spinner and the failure mark are set only for sent rows. Each shows only for its
            // own status.
            if (sent) {
                holder.pb_sending.setVisibility(message.status == EMMessage.Status.INPROGRESS ? View.VISIBLE : View.GONE);
                holder.msg_status.setVisibility(message.status == EMMessage.Status.FAIL ? View.VISIBLE : View.GONE);
            }
            return convertView;
        }
    }
}
