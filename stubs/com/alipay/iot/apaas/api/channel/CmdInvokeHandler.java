// Stand-in for the APaaS SDK's command handler interface, implemented by the SDK's user.
package com.alipay.iot.apaas.api.channel;

public interface CmdInvokeHandler {
    void invokeAsync(CmdInvokeRequest request, ChannelCallback callback);

    CmdInvokeResponse invokeSync(CmdInvokeRequest request);
}
