// Stand-in for the content SDK's ContentClientLogger: formats to android.util.Log and, once enabled, also sends each line to the content service's log.
package com.alipay.mapp.content.client.log;

import android.util.Log;

import com.alipay.mapp.content.client.ipc.ClientServiceIPC;
import com.alipay.mapp.content.client.ipc.bean.BaseResp;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class ContentClientLogger {
    public static volatile boolean serviceLogEnabled = false;

    public static void enableServiceLog(boolean enable) {
        serviceLogEnabled = enable;
    }

    public static void d(String tag, String format, Object... args) {
        log(Log.DEBUG, tag, format, args);
    }

    public static void e(String tag, String format, Object... args) {
        log(Log.ERROR, tag, format, args);
    }

    /** Without args the text is taken as it is, so a '%' in it does no harm. */
    private static void log(int priority, String tag, String format, Object[] args) {
        String text;
        try {
            text = args.length == 0 ? format : String.format(format, args);
        } catch (RuntimeException e) {
            text = format + " " + Arrays.toString(args);
        }
        Log.println(priority, tag, text);
        if (serviceLogEnabled) {
            final Map<String, Object> line = new HashMap<>();
            line.put("tag", tag);
            line.put("text", text);
            ClientServiceIPC.invoke("log", BaseResp.class, new ClientServiceIPC.FuncRequestor<Map<String, Object>, BaseResp>() {
                @Override
                public void onFinish(BaseResp resp) {
                }

                @Override
                public Map<String, Object> getParam() {
                    return line;
                }
            });
        }
    }
}
