// Stand-in for the content SDK's ContentInvokeUtil: hands a result to a caller's callback, if there is one, on the calling thread.
package com.alipay.mapp.content.client.util;

import com.alipay.mapp.content.client.api.ContentInvokeCallback;

public class ContentInvokeUtil {
    public static void report(ContentInvokeCallback callback, boolean success, String err) {
        if (callback != null) {
            callback.onFinish(success, err);
        }
    }
}
