// Stand-in for the APaaS SDK's event: its name and the bundle it came in.
package com.alipay.iot.apaas.api.event;

import android.os.Bundle;

public class EventMessage {
    public String eventName;
    public Bundle data;

    public void fromBundle(Bundle bundle) {
        eventName = bundle.getString("apaas_event_name");
        data = bundle;
    }
}
