/*
 * Translates an NFCReuqestBean into a BPaaSNfcCashier service call and maps the library's
 * responses and events back onto an INFCFullCallback. A lazily created singleton holds no other
 * state, so concurrent launches share only the instance. Responses are checked at two levels, the
 * outer response code and a nested result bundle, and a failure at either level goes to onError.
 * Events are filtered down to captured NFC_CASHIER messages, whose bar code and trade number go to
 * onBarCodeCallback.
 */
package com.alipay.nfccashierdemo.utils;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.alipay.iot.bpaas.api.BPaaSApi;
import com.alipay.iot.bpaas.api.service.BPaaSCallback;
import com.alipay.iot.bpaas.api.service.BPaaSResponse;
import com.alipay.nfccashierdemo.Const;
import com.alipay.nfccashierdemo.bean.NFCReuqestBean;
import com.alipay.nfccashierdemo.callback.INFCFullCallback;

public class AlipayNFCManager {

    private static final String TAG = "NFCHandlerUtils";
    /**
     * volatile so the double-checked lock in getInstance does not publish a partly constructed
     * instance to other threads.
     */
    private volatile static AlipayNFCManager sInstance;

    private AlipayNFCManager() {
    }

    public static AlipayNFCManager getInstance() {
        if (sInstance == null) {
            synchronized (AlipayNFCManager.class) {
                if (sInstance == null) {
                    sInstance = new AlipayNFCManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * operateType and page must be set, since their getters are dereferenced directly and a null
     * throws NullPointerException before any service call.
     */
    public void startBPaaSNfcCashier(NFCReuqestBean nfcReuqestBean, final INFCFullCallback callback) {
        Bundle bundle = new Bundle();
        bundle.putString("operateType", nfcReuqestBean.getOperateType().getOperateType());
        bundle.putString("page", nfcReuqestBean.getPage().getPage());

        // Strings are added only when non-empty and Booleans only when non-null; for
        // MainActivity's request params holds just amount, tradeNo, enableSendHid and
        // showResultPage.
        JSONObject params = new JSONObject();

        if (!TextUtils.isEmpty(nfcReuqestBean.getAmount())) {
            params.put("amount", nfcReuqestBean.getAmount());
        }
        if (!TextUtils.isEmpty(nfcReuqestBean.getTradeNo())) {
            params.put("tradeNo", nfcReuqestBean.getTradeNo());
        }
        if (!TextUtils.isEmpty(nfcReuqestBean.getPid())) {
            params.put("pid", nfcReuqestBean.getPid());
        }
        if (!TextUtils.isEmpty(nfcReuqestBean.getMerchantId())) {
            params.put("merchantId", nfcReuqestBean.getMerchantId());
        }

        if (nfcReuqestBean.getEnableSendHid() != null) {
            params.put("enableSendHid", nfcReuqestBean.getEnableSendHid());
        }

        if (nfcReuqestBean.getShowResultPage() != null) {
            params.put("showResultPage", nfcReuqestBean.getShowResultPage());
        }
        // The whole params object travels as one JSON string under the params key, beside the
        // plain operateType and page strings.
        bundle.putString("params", params.toString());

        BPaaSApi.getInstance().startBPaaSService(Const.ABCP_APPLICATION_APPID, "BPaaSNfcCashier", bundle, new BPaaSCallback() {

            @Override
            public void onResponse(BPaaSResponse bPaaSResponse) {
                if (callback == null) {
                    return;
                }
                // The raw response is forwarded before any checks, so an overriding onResponse
                // sees even null and failed responses.
                callback.onResponse(bPaaSResponse);
                if (bPaaSResponse == null) {
                    callback.onError("response is null", "bpaas返回为空");
                    return;
                }
                int code = bPaaSResponse.getCode();
                String subcode = bPaaSResponse.getSubCode();
                String submsg = bPaaSResponse.getSubMsg();
                Log.d(TAG, "onResponse: code = " + code + ", subCode=" + subcode + ", subMsg=" + submsg);
                // 1000 is the only outer code treated as success; any other value reports the
                // outer subCode and subMsg.
                if (code != 1000) {
                    callback.onError(subcode, submsg);
                    return;
                }
                Bundle result = bPaaSResponse.getResult();
                // A missing result or nested result bundle is only logged and produces no callback
                // at all.
                if (result == null) {
                    Log.d(TAG, "result is null");
                    return;
                }
                Bundle result2 = result.getBundle("result");
                if (result2 == null) {
                    Log.d(TAG, "result2 is null");
                    return;
                }

                // Bundle.getInt returns 0 when code is absent, and 0 is accepted alongside 1000,
                // so a nested bundle without a code counts as success.
                int code2 = result2.getInt("code");
                String subcode2 = result2.getString("subCode");
                String submsg2 = result2.getString("subMsg");
                Log.d(TAG, "onResponse: code = " + code2 + ", subCode=" + subcode2 + ", subMsg=" + submsg2);
                if (code2 != 1000 && code2 != 0) {
                    callback.onError(subcode2, submsg2);
                }
            }

            @Override
            public void onEvent(String eventId, String data, Bundle bundle) {
                // 1. 首先回调
                if (callback == null) {
                    return;
                }
                // Raw events are forwarded before filtering, so every event reaches the callback
                // even when no bar code results.
                callback.onEvent(eventId, data, bundle);
                Log.d(TAG, "onEvent: eventId = " + eventId + ", data = " + data);
                if (TextUtils.isEmpty(data)) {
                    return;
                }
                JSONObject message = JSONObject.parseObject(data);
                if (message == null) {
                    return;
                }
                // 2. 只处理 messageType 为 NFC_CASHIER 的消息
                String messageType = message.getString("messageType");
                if (!"NFC_CASHIER".equals(messageType)) {
                    return;
                }
                // 3. 交易结果在messageContent里
                JSONObject messageContent = JSONObject.parseObject(message.getString("messageContent"));
                if (messageContent == null) {
                    return;
                }
                String status = messageContent.getString("status");
                // Only status CAPTURE leads to onBarCodeCallback; other statuses end here
                // silently.
                if (!"CAPTURE".equals(status)) {
                    return;
                }
                // 4. 收钱码扫码有结果时，ext 中含有 barCode、tradeNo 两个字段
                JSONObject ext = messageContent.getJSONObject("ext");
                // A missing ext gives null for both values, and onBarCodeCallback is still called
                // with them.
                String barCode = ext == null ? null : ext.getString("barCode");
                String tradeNo = ext == null ? null : ext.getString("tradeNo");
                Log.d(TAG, "onEvent: barCode = " + barCode + ", tradeNo = " + tradeNo);
                callback.onBarCodeCallback(barCode, tradeNo);
            }
        });
    }
}
