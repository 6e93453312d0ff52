/*
 * Adds bar-code result and error callbacks on top of the library's raw BPaaSCallback methods.
 */
package com.alipay.nfccashierdemo.callback;

import com.alipay.iot.bpaas.api.service.BPaaSCallback;

public interface INFCFullCallback extends BPaaSCallback {
    void onBarCodeCallback(String barCode, String tradeNo);

    void onError(String subCode, String subMsg);
}
