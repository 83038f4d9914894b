/*
 * Turns any broadcast it receives into two EventBus notices, NEW_MSG and then
 * UPDATE_CONVERSATIONLIST, so subscribers react without depending on this receiver.
 */
package com.wellaren.BroadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.wellaren.eventbusBean.EventBusNotice;

import de.greenrobot.event.EventBus;

public class EM_NewMessageBroadcastReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // The order is fixed: subscribers receive NEW_MSG before the request to refresh the
        // conversation list.
        EventBus.getDefault().post(new EventBusNotice(EventBusNotice.NEW_MSG));
        EventBus.getDefault().post(new EventBusNotice(EventBusNotice.UPDATE_CONVERSATIONLIST));
    }
}
