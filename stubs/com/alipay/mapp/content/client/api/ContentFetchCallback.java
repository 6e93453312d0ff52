// Stand-in for the content SDK's ContentFetchCallback: the result of a fetch, or an error text.
package com.alipay.mapp.content.client.api;

public interface ContentFetchCallback<T> {
    void onFinish(boolean success, T result, String err);
}
