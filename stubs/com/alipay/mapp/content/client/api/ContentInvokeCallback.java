// Stand-in for the content SDK's ContentInvokeCallback: the result of a call, err is a ContentErr text.
package com.alipay.mapp.content.client.api;

public interface ContentInvokeCallback {
    void onFinish(boolean success, String err);
}
