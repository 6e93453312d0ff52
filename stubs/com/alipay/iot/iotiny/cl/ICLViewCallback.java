// Stand-in for the remote render engine's view callback.
package com.alipay.iot.iotiny.cl;

public interface ICLViewCallback {
    void onLaunchStatusChanged(long identity, String appId, int code, int subCode, String msg);

    void onStageChanged(int stage);
}
