// Stand-in for the content SDK's ClientServiceIPC: binds the content service and calls it, marshalling requests and answers as JSON.
package com.alipay.mapp.content.client.ipc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;

public class ClientServiceIPC {

    public interface FuncRequestor<P, R> {
        void onFinish(R resp);

        P getParam();
    }

    /**
     * As with onServiceConnected, onBound runs later on the main thread. False when there is no
     * context to bind with.
     */
    public static boolean bindService(Context context, final Runnable onBound) {
        if (context == null) {
            return false;
        }
        new Handler(Looper.getMainLooper()).post(onBound);
        return true;
    }

    /** Calls the service on this thread. The requestor gets null when the call or its answer fails. */
    public static <P, R> void invoke(String method, Class<R> respClass, FuncRequestor<P, R> requestor) {
        R resp = null;
        try {
            String answer = ContentService.call(method, JSON.toJSONString(requestor.getParam()));
            if (answer != null) {
                resp = JSON.parseObject(answer, respClass);
            }
        } catch (RuntimeException e) {
            android.util.Log.e(ContentService.TAG, method + " failed", e);
        }
        requestor.onFinish(resp);
    }
}
