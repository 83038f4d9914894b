/*
 * Relays any received broadcast, whatever its intent, onto the EventBus as two notices, "new_msg"
 * then "update_conversationList", so subscribers refresh messages and the conversation list.
 */
package com.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.example.bean.EventBusNotice;

import de.greenrobot.event.EventBus;

/**
 * 收到新消息广播时，通过EventBus通知全局更新
 */
public class NewMessageBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        //新消息通知
        EventBus.getDefault().post(new EventBusNotice("new_msg"));
        //刷新会话列表通知
        EventBus.getDefault().post(new EventBusNotice("update_conversationList"));
    }
    
}
