// Stand-in for the remote render engine's result callback.
package com.alipay.iot.iotiny.cl.callback;

public interface ICLCallback<T> {
    void onSuccess(T result);

    void onFailed(int code, int subCode, String msg);
}
