// Stand-in for the BPaaS SDK's remote view API interface.
package com.alipay.iot.bpaas.api.remote;

import android.content.Context;

import com.alipay.iot.bpaas.api.BPaaSInitCallback;

public interface RemoteViewAPI {
    void init(Context context, BPaaSInitCallback callback);

    BPaaSRemoteViewDelegate createRemoteViewDelegate(RemoteViewCallback callback);
}
