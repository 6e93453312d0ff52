/*
 * Wraps the BPaaSApi and AlipayNFCManager SDK calls. init registers the app, startBPaaSNfcCashier
 * shows an NFC payment page for an amount and trade number, openScan asks for a QR scan, and
 * playVoice requests a spoken amount. Each call hands its SDK result to optional caller lambdas
 * and turns null strings into "", except playVoice, which only logs. No state is kept between
 * calls apart from the companion constants.
 */
package cn.com.pelribex.cy7_2.canyin7_flutter.device

import android.app.Activity
import android.os.Bundle
import android.util.Log
import com.alibaba.fastjson.JSONObject
import com.alipay.iot.bpaas.api.BPaaSApi
import com.alipay.iot.bpaas.api.BPaaSInitCallback
import com.alipay.iot.bpaas.api.service.BPaaSCallback
import com.alipay.iot.bpaas.api.service.BPaaSResponse
import com.alipay.nfccashierdemo.bean.NFCReuqestBean
import com.alipay.nfccashierdemo.callback.NFCSimpleCallbck
import com.alipay.nfccashierdemo.utils.AlipayNFCManager
import java.math.BigDecimal

class AliNfcDevice {
    private val TAG = "AliNfcDevice"

    /**
     * PRODUCT_ID goes into every BPaaSApi call here, and the two API names select the scan and
     * voice services. TIMEOUT is 5 × 60 × 1000 = 300000 ms, which is five minutes, and only
     * openScan sends it.
     */
    companion object {
        const val PRODUCT_ID = "YOUR_APP_ID"
        const val API_NAME_NFC_SCAN_CODE = "BPaaSNfcScanCode"
        const val API_NAME_PLAY_VOICE = "BPaaSVoicePlayV2"
        const val TIMEOUT = 5 * 60 * 1000L
    }


    /**
     * Only the application context reaches the SDK, not the activity. Success reports
     * onResult(true, null) and failure reports onResult(false, msg), where msg may be null. With
     * no onResult, both outcomes are only logged.
     */
    fun init(activity: Activity, onResult: ((status: Boolean, err: String?) -> Unit)? = null) {
        BPaaSApi.getInstance()
            .init(
                activity.applicationContext,
                PRODUCT_ID,
                "*",
                null,
                object : BPaaSInitCallback {
                    override fun onSuccess() {
                        Log.d(TAG, "[$TAG]BPaaSApi init onSuccess")
                        onResult?.invoke(true, null)
                    }

                    override fun onFail(msg: String?) {
                        Log.d(TAG, "[$TAG]BPaaSApi init onFail: $msg")
                        onResult?.invoke(false, msg)
                    }
                })
    }

    fun startBPaaSNfcCashier(
        money: Double,
        tradeNo: String,
        onError: ((subCode: String, subMsg: String) -> Unit)? = null,
        onResult: ((barCode: String, tradeNo: String) -> Unit)? = null
    ) {
        // The amount uses Double.toString, so 10.0 is sent as "10.0" and 12.5 as "12.5".
        val request = NFCReuqestBean().apply {
            page = NFCReuqestBean.PAGE.NFC
            operateType = NFCReuqestBean.OperateType.SHOW
            amount = money.toString()
            showResultPage = false
            enableSendHid = false
            setTradeNo(tradeNo)
        }
        AlipayNFCManager.getInstance().startBPaaSNfcCashier(request, object : NFCSimpleCallbck() {
            override fun onBarCodeCallback(barCode: String?, tradeNo: String?) {
                //收到barCode
                Log.d(TAG, "[$TAG]onBarCodeCallback: barCode = $barCode, tradeNo = $tradeNo")
                // A null barcode or trade number reaches onResult as an empty string, so callers
                // must treat "" as missing.
                onResult?.invoke(barCode ?: "", tradeNo ?: "")
            }

            override fun onError(subCode: String?, subMsg: String?) {
                Log.e(TAG, "[$TAG]onError: subCode = $subCode, subMsg = $subMsg")
                // An error with subCode Q11002 is swallowed and onError is never called for it.
                // Every other subCode, with null passed as "", goes to onError.
                when (subCode) {
                    "Q11002" -> {//do nothing
                    }
                    else -> onError?.invoke(subCode ?: "", subMsg ?: "")
                }
            }
        })
    }

    fun openScan(onError: ((subCode: String, subMsg: String) -> Unit)? = null, onResult: ((qrCode: String) -> Unit)? = null) {
        //调用二维码扫描能力
        val bundle = Bundle()
        // The IPC timeout key carries TIMEOUT (300000 ms). params holds the JSON text
        // {"scanInfo":"请扫码"} as a string.
        bundle.putLong("__bpaas_ipc_timeout__", TIMEOUT)
        val jsonObject = JSONObject()
        jsonObject.put("scanInfo", "请扫码")
        bundle.putString("params", jsonObject.toString())

        BPaaSApi.getInstance().startBPaaSService(PRODUCT_ID, API_NAME_NFC_SCAN_CODE, bundle, object : BPaaSCallback {
            // Intermediate events are ignored, and only onResponse drives the callbacks.
            override fun onEvent(eventId: String, data: String, extInfo: Bundle) {
            }

            override fun onResponse(resp: BPaaSResponse) {
                // The outer code is only logged. Success is decided from result and its inner
                // "result" Bundle, and the outer subCode and subMsg are used only when one of
                // those is missing.
                val respCode = resp.code
                val subCode = resp.subCode
                val subMsg = resp.subMsg
                Log.i(TAG, "[收到ABCP结果] code=$respCode, subCode=$subCode, subMsg=$subMsg")
                // A null result is reported as a failure with the response's subCode and subMsg.
                val result = resp.result ?: run {
                    onError?.invoke(subCode ?: "", subMsg ?: "")
                    return
                }
                // 扫码结果在 result 中的 "result" 子 Bundle 里，缺失时按失败回调
                val scanResult = result.getBundle("result")
                if (scanResult == null) {
                    onError?.invoke(subCode ?: "", subMsg ?: "")
                    return
                }
                // Only inner codes 1000 and 0 pass, as for the NFC cashier; any other goes to
                // onError. A passing result reaches onResult with a null qrCode passed as "".
                val resultCode = scanResult.getInt("code")
                val resultSubCode = scanResult.getString("subCode")
                val resultSubMessage = scanResult.getString("subMessage")
                val qrCode = scanResult.getString("qrCode")
                Log.i(
                    TAG,
                    "[收到扫码结果] code=$resultCode, subCode=$resultSubCode, subMsg=$resultSubMessage, qrCode=$qrCode"
                )
                if (resultCode != 1000 && resultCode != 0) {
                    onError?.invoke(resultSubCode ?: "", resultSubMessage ?: "")
                    return
                }
                onResult?.invoke(qrCode ?: "")
            }
        })
    }

    /**
     * Requests a spoken announcement of the amount and reports nothing back to the caller.
     */
    fun playVoice(money: Double) {
        Log.d(TAG, "playVoice money= $money")
        val bundle: Bundle = Bundle()
        bundle.putString("voiceEventId", "ZFBDZ")
        // Going through money.toString() keeps the short decimal form, so 0.1 is sent as "0.1",
        // whereas BigDecimal built from the Double would print its full binary expansion.
        bundle.putString("moneyAmount", BigDecimal(money.toString()).toString())
        val extInfo = JSONObject().apply {
            put("industryBizType", "handNfcDevice")
        }
        bundle.putString("extInfo", extInfo.toString())
        BPaaSApi.getInstance().startBPaaSService(PRODUCT_ID, API_NAME_PLAY_VOICE, bundle, object :
            BPaaSCallback {
            override fun onResponse(bPaaSResponse: BPaaSResponse) {
                Log.d(TAG, "onResponse = $bPaaSResponse")
                // Any Throwable is caught, so a null result or a missing key is logged rather than
                // thrown out of the SDK callback.
                try {
                    val result = bPaaSResponse.result
                    val success = result.getBoolean("success")
                    if (!success) {
                        val subCode = result.getString("subCode")
                        val subMessage = result.getString("subMessage")
                        Log.d(TAG, "onResponse error: subCode:$subCode,subMessage:$subMessage")
                    } else {
                        Log.d(TAG, "onResponse: success")
                    }
                } catch (e: Throwable) {
                    Log.e(TAG, "onResponse: $e")
                }
            }

            override fun onEvent(eventId: String, data: String, extInfo: Bundle) {

            }

        })
    }

}
