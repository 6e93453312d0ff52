// Stand-in for the JPush SDK's message receiver: a received-message broadcast becomes onMessage.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushInterface;

public abstract class JPushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            onMessage(context, new CustomMessage(intent.getStringExtra(JPushInterface.EXTRA_MESSAGE)));
        }
    }

    public void onMessage(Context context, CustomMessage customMessage) {
    }
}
