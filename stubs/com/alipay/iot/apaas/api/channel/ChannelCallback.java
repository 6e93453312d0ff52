// Stand-in for the APaaS SDK's callback of an asynchronous command.
package com.alipay.iot.apaas.api.channel;

public interface ChannelCallback {
    void onCallback(CmdInvokeResponse result);
}
