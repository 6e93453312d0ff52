// Stand-in for the APaaS SDK's default log printer: writes to android.util.Log.
package com.alipay.iot.apaas.api.tools.log;

public class DefaultLogPrinter implements ILogPrinter {
    @Override
    public void printLog(int level, String tag, String msg) {
        android.util.Log.println(level, tag, String.valueOf(msg));
    }
}
