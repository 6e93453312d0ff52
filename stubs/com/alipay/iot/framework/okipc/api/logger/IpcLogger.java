// Stand-in for the OkIpc SDK's logger: writes to android.util.Log.
package com.alipay.iot.framework.okipc.api.logger;

import android.util.Log;

public class IpcLogger {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void w(String tag, String msg, Throwable throwable) {
        Log.w(tag, msg, throwable);
    }
}
