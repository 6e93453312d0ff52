/*
 * Asks for scan-code events to be turned on or off. Only the open flag goes into the Bundle, with
 * ScanCodeResponse as the reply type and a fixed event name. A receiver wrapping the callback is
 * supplied only when opening with a callback set.
 */
package com.alipay.iot.apaas.api.model;

import android.os.Bundle;

import com.alipay.iot.apaas.api.annotation.RequestType;
import com.alipay.iot.apaas.api.event.MessageReceiver;
import com.alipay.iot.apaas.api.event.Messageable;
import com.alipay.iot.apaas.api.event.ScanCodeMessageReceiver;

/**
 * @desc ScanCodeRequest
 */
@RequestType( method = "scanCode")
public class ScanCodeRequest extends BaseAPaaSRequest implements Messageable {
    public boolean open;
    private OnScanCodeCallback onScanCodeCallback;

    @Override
    public Bundle toBundle() {
        Bundle bundle = super.toBundle();
        bundle.putBoolean("open", open);
        return bundle;
    }

    @Override
    public void fromBundle(Bundle bundle) {
        super.fromBundle(bundle);
        // A missing key reads as false, which means closed.
        open = bundle.getBoolean("open", false);
    }

    @Override
    public String getRespClazz() {
        return ScanCodeResponse.class.getName();
    }

    @Override
    public boolean checkArgs() {
        return true;
    }

    public void setOnScanCodeCallback(OnScanCodeCallback onScanCodeCallback) {
        this.onScanCodeCallback = onScanCodeCallback;
    }

    @Override
    public MessageReceiver getMessageReceiver() {
        // Each call makes a new receiver; a closing request or a missing callback gives null.
        if (this.open && onScanCodeCallback != null) {
            return new ScanCodeMessageReceiver(onScanCodeCallback);
        }

        return null;
    }

    @Override
    public String getName() {
        // Unlike the push request, this name never changes, so there is one scan-code event name.
        return "apaas_event_type_scan_code";
    }

    public interface OnScanCodeCallback {
        void onCallback(String And, String iOs);
    }
}
