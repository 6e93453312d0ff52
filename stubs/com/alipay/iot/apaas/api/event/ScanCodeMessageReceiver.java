// Stand-in for the APaaS SDK's receiver of scan-code events: hands the event's two codes to the callback.
package com.alipay.iot.apaas.api.event;

import com.alipay.iot.apaas.api.model.ScanCodeRequest;

public class ScanCodeMessageReceiver implements MessageReceiver {
    private final ScanCodeRequest.OnScanCodeCallback mCallback;

    public ScanCodeMessageReceiver(ScanCodeRequest.OnScanCodeCallback callback) {
        mCallback = callback;
    }

    @Override
    public void onReceive(EventMessage message) {
        mCallback.onCallback(message.data.getString("And"), message.data.getString("iOs"));
    }
}
