// Stand-in for the remote render engine's callback about its service connection, logs and reports.
package com.alipay.iot.iotiny.cl.remote;

import android.content.ComponentName;

public abstract class RemoteRocketEngineCallbackAbs {
    public abstract void onServiceConnectChanged(ComponentName name, boolean isConnected);

    public abstract void onLog(int level, String tag, String msg);

    public abstract void onReport(String event);
}
