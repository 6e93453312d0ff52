// Stand-in for the APaaS SDK's event receiver.
package com.alipay.iot.apaas.api.event;

public interface MessageReceiver {
    void onReceive(EventMessage message);
}
