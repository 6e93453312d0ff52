/*
 * Receives JPush custom messages and passes each one's text to the application object for
 * handling.
 */
package cn.com.pelribex.cy7_2.canyin7_flutter.jpush.service

import android.content.Context

import cn.com.pelribex.cy7_2.canyin7_flutter.base.MyApplication
import cn.jpush.android.api.CustomMessage
import cn.jpush.android.service.JPushMessageReceiver

/**
 * Hands each custom push message's text to the application.
 */
class JpushReceiver : JPushMessageReceiver() {
    override fun onMessage(context: Context, customMessage: CustomMessage) {
        // Only the message text is passed on; the message's other fields are dropped.
        MyApplication.instance.onJPushDataReceived(customMessage.message)
    }
}
