// Stand-in for the BPaaS SDK's logger: writes to android.util.Log.
package com.alipay.iot.bpaas.api.log;

public class Log {
    public static void v(String tag, String msg) {
        android.util.Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        android.util.Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }

    public static void e(String tag, Throwable throwable) {
        android.util.Log.e(tag, String.valueOf(throwable), throwable);
    }
}
