// Stand-in for the APaaS SDK's interface of a request that receives events under a name.
package com.alipay.iot.apaas.api.event;

public interface Messageable {
    MessageReceiver getMessageReceiver();

    String getName();
}
