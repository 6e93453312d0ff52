/*
 * Adapter that makes onResponse and onEvent no-ops, so subclasses supply only onBarCodeCallback
 * and onError; AlipayNFCManager still calls the no-op methods first with the raw data.
 */
package com.alipay.nfccashierdemo.callback;

import android.os.Bundle;

import com.alipay.iot.bpaas.api.service.BPaaSResponse;

public abstract class NFCSimpleCallbck implements INFCFullCallback {

    @Override
    public abstract void onBarCodeCallback(String barCode, String tradeNo);

    @Override
    public abstract void onError(String subCode, String subMsg);

    @Override
    public void onResponse(BPaaSResponse bPaaSResponse) {
        // empty implementation
    }

    @Override
    public void onEvent(String eventId, String data, Bundle bundle) {
        // empty implementation
    }
}
