// Stand-in for the Alipay IoT BPaaS SDK's service callback: a service's response and its events.
package com.alipay.iot.bpaas.api.service;

import android.os.Bundle;

public interface BPaaSCallback {
    void onResponse(BPaaSResponse response);

    void onEvent(String eventId, String data, Bundle extInfo);
}
