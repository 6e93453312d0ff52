/*
 * Tests the cashier demo screen under Robolectric by clicking its buttons and feeding canned
 * replies through APaaSApi and BPaaSApi, then asserting toasts, button states and the recorded
 * request parameters. BPaaSApi records each call as a string, and answer delivers a reply to the
 * pending call of the given name, so each click has to come before its answer. The cashier buttons
 * stay disabled after a failing BPaaS init reply and are enabled after a reply with code 1000.
 */
package com.alipay.nfccashierdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.alipay.iot.apaas.api.APaaSApi;
import com.alipay.iot.bpaas.api.BPaaSApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.com.pelribex.cy7_2.canyin7_flutter.R;

/** The cashier demo screen: APaaS and BPaaS init, then the NFC and scan cashiers through AlipayNFCManager. */
@RunWith(RobolectricTestRunner.class)
public class CashierDemoAlinfcTest {

    /**
     * Takes the newest recorded call and parses the JSON that follows its first space. The
     * request's "params" value is itself a JSON string, so it is parsed a second time, and the
     * request's page is added so one object carries both.
     */
    private static JSONObject lastParams() {
        String call = BPaaSApi.calls.get(BPaaSApi.calls.size() - 1);
        JSONObject request = JSONObject.parseObject(call.substring(call.indexOf(' ')));
        return JSONObject.parseObject(request.getString("params")).fluentPut("page", request.getString("page"));
    }

    /**
     * Polls up to 500 rounds, about 5 s. Toasts come from work posted to the main looper, so each
     * round idles the looper before reading the latest toast. On timeout the error names both the
     * expected prefix and the last toast.
     */
    private static void idleUntilToast(String prefix) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String toast = ShadowToast.getTextOfLatestToast();
            if (toast != null && toast.startsWith(prefix)) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no toast " + prefix + ", last " + ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void initEnablesTheCashiersThatRunThroughTheManager() throws Exception {
        MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        View nfc = screen.findViewById(R.id.btn_main_start_nfc_cashier);
        View scan = screen.findViewById(R.id.btn_main_start_scan_cashier);

        // Sets the result APaaS init will report, so the toast is expected to end in false.
        APaaSApi.answerInit(false);
        screen.findViewById(R.id.btn_main_apaas_init).performClick();
        idleUntilToast("Apaas初始化结果: false");

        screen.findViewById(R.id.btn_main_bpaas_init).performClick();
        // The failure reply's subMsg "down" shows in the toast, which is asserted without idling
        // the looper.
        BPaaSApi.answer("init", "{\"code\":500,\"subMsg\":\"down\"}");
        assertEquals("初始化失败: down", ShadowToast.getTextOfLatestToast());
        assertFalse(nfc.isEnabled());
        BPaaSApi.answer("init", "{\"code\":1000}");
        assertTrue(nfc.isEnabled() && scan.isEnabled());

        // This checkbox turns on showResultPage, asserted in the NFC request below.
        screen.findViewById(R.id.payresult_checkbox).performClick();
        nfc.performClick();
        JSONObject params = lastParams();
        assertEquals("nfc", params.getString("page"));
        assertEquals("0.01", params.getString("amount"));
        assertTrue(params.getBoolean("showResultPage"));
        assertFalse(params.getBoolean("enableSendHid"));
        // The reply echoes the request's own tradeNo, and the expected toast shows that it starts
        // with "testnfc".
        BPaaSApi.answer("BPaaSNfcCashier", "{\"eventId\":\"e\",\"data\":{\"messageType\":\"NFC_CASHIER\","
                + "\"messageContent\":{\"status\":\"CAPTURE\",\"ext\":{\"barCode\":\"2866\",\"tradeNo\":\"" + params.getString("tradeNo") + "\"}}}}");
        idleUntilToast("barCode = 2866, tradeNo = testnfc");

        // The HID checkbox makes the scan request carry enableSendHid true.
        screen.findViewById(R.id.hid_checkbox).performClick();
        scan.performClick();
        assertEquals("scanCode", lastParams().getString("page"));
        assertTrue(lastParams().getBoolean("enableSendHid"));
        // An error reply with code 1001. The toast reports its subCode and subMsg.
        BPaaSApi.answer("BPaaSNfcCashier", "{\"code\":1001,\"subCode\":\"E9\",\"subMsg\":\"cancelled\"}");
        idleUntilToast("subCode = E9, subMsg = cancelled");
    }
}
