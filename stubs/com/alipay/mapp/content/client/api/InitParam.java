// Stand-in for the content SDK's InitParam: what ContentAPI.init needs.
package com.alipay.mapp.content.client.api;

import android.content.Context;

public class InitParam {
    public Context context;
    public DeviceAttributes attributes;
    public ContentInvokeCallback callback;
    public String invokerId;
    public String contentAppId;

    public boolean valid() {
        return context != null && attributes != null && attributes.valid();
    }
}
