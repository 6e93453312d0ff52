// Stand-in for the APaaS SDK's request base: writes the method named by @RequestType to the bundle.
package com.alipay.iot.apaas.api.model;

import android.os.Bundle;

import com.alipay.iot.apaas.api.annotation.RequestType;

public abstract class BaseAPaaSRequest {

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        RequestType type = getClass().getAnnotation(RequestType.class);
        if (type != null) {
            bundle.putString("apaas_request_method", type.method());
        }
        return bundle;
    }

    public void fromBundle(Bundle bundle) {
    }

    public abstract String getRespClazz();

    public abstract boolean checkArgs();
}
