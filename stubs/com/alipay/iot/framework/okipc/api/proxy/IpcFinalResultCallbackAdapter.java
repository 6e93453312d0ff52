// Stand-in for the OkIpc SDK's callback told once an asynchronous call has its final result.
package com.alipay.iot.framework.okipc.api.proxy;

import com.alipay.iot.framework.okipc.api.channel.IpcFuture;

public abstract class IpcFinalResultCallbackAdapter {
    public abstract void onFinalResult(IpcFuture future);
}
