// Stand-in for the BPaaS SDK's remote view callback, implemented by the SDK's user.
package com.alipay.iot.bpaas.api.remote;

import android.os.Bundle;

public interface RemoteViewCallback {
    void onRemoteViewCreated(String identity);

    void onRemoteViewRender(boolean success);

    void onRemoveViewRenderError(String errorCode, int subCode, String errorMsg);

    void onRocketViewDisconnected();

    void onReceiveMessage(String eventName, Bundle bundle);

    RenderMode getRenderMode();
}
