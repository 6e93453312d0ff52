/*
 * Robolectric tests for the Flutter methods ali_nfc_init, ali_nfc_read, ali_scan and ali_voice.
 * FlutterSide calls a method the way the Flutter side would and collects the replies and events
 * sent back. BPaaSApi.calls records each service request as a line made of the call name and its
 * JSON, and BPaaSApi.answer hands a response to the pending call with that name. Each test calls a
 * method, checks the recorded request, then feeds responses and checks what Flutter receives.
 */
package cn.com.pelribex.cy7_2.canyin7_flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.alipay.iot.bpaas.api.BPaaSApi;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** ali_nfc_init, ali_nfc_read, ali_scan and ali_voice against the IoT service played by BPaaSApi's hook. */
@RunWith(RobolectricTestRunner.class)
public class AliNfcAlinfcTest {
    private static final String CASHIER = "BPaaSNfcCashier";
    private FlutterSide flutter;

    @Before
    public void start() {
        // calls is static, so it is cleared before each test; otherwise lastCall and the count
        // check in the voice test would see requests from earlier tests.
        BPaaSApi.calls.clear();
        flutter = new FlutterSide();
    }

    /**
     * Returns the most recent request sent to the service; it throws an index error if none was
     * sent.
     */
    private static String lastCall() {
        return BPaaSApi.calls.get(BPaaSApi.calls.size() - 1);
    }

    /**
     * Builds an NFC_CASHIER event message with the given status and barcode; the tests expect only
     * the CAPTURE status to produce an ali_barcode event.
     */
    private static String capture(String status, String barCode) {
        return "{\"eventId\":\"e1\",\"data\":{\"messageType\":\"NFC_CASHIER\",\"messageContent\":{\"status\":\"" + status
                + "\",\"ext\":{\"barCode\":\"" + barCode + "\",\"tradeNo\":\"T1\"}}}}";
    }

    @Test
    public void initAnswersFlutterWithTheServicesOutcome() {
        FlutterSide.Reply ok = flutter.call("ali_nfc_init");
        // The reply is asynchronous, so nothing reaches Flutter until the service answers init.
        assertFalse(ok.answered);
        assertEquals("init YOUR_APP_ID *", lastCall());
        BPaaSApi.answer("init", "{\"code\":1000}");
        // Code 1000 counts as success and gives Flutter true.
        assertEquals(true, ok.value);
        FlutterSide.Reply failed = flutter.call("ali_nfc_init");
        BPaaSApi.answer("init", "{\"code\":500,\"subMsg\":\"no service\"}");
        // Any other code, here 500, gives Flutter false.
        assertEquals(false, failed.value);
    }

    @Test
    public void nfcReadStartsTheCashierAndSendsTheCapturedBarcode() {
        flutter.call("ali_nfc_read", "data", "{\"money\":12.5,\"tradeNo\":\"T1\"}");
        // Removing the call name leaves the JSON request, which starts after a space.
        JSONObject request = JSONObject.parseObject(lastCall().substring(CASHIER.length()));
        assertEquals("show", request.getString("operateType"));
        assertEquals("nfc", request.getString("page"));
        // money 12.5 is sent as the string amount "12.5", the trade number is kept, and HID
        // sending and the result page are both turned off.
        assertEquals(JSONObject.parseObject("{\"amount\":\"12.5\",\"tradeNo\":\"T1\",\"enableSendHid\":false,\"showResultPage\":false}"),
                JSONObject.parseObject(request.getString("params")));
        // The first response is the call's own success, with code 1000 both outside and inside
        // result; the event messages follow.
        BPaaSApi.answer(CASHIER, "{\"code\":1000,\"result\":{\"result\":{\"code\":1000}}}");
        BPaaSApi.answer(CASHIER, capture("WAIT", "1"));
        // An event with another message type is ignored.
        BPaaSApi.answer(CASHIER, "{\"eventId\":\"e0\",\"data\":{\"messageType\":\"OTHER\"}}");
        BPaaSApi.answer(CASHIER, capture("CAPTURE", "2888001"));
        JsonObject event = flutter.awaitEvent("ali_barcode");
        assertEquals("success", event.get("action").getAsString());
        assertEquals("2888001", event.get("data").getAsString());
        // Exactly one event arrives, because the WAIT capture and the OTHER message send nothing.
        assertEquals(1, flutter.events("ali_barcode").size());
    }

    @Test
    public void nfcReadErrorsReachFlutterExceptQ11002() {
        flutter.call("ali_nfc_read", "data", "{\"money\":1.0,\"tradeNo\":\"T2\"}");
        // The Q11002 sub-code sends nothing to Flutter, while E1 at the top level and E2 inside
        // result are both reported.
        BPaaSApi.answer(CASHIER, "{\"code\":1001,\"subCode\":\"Q11002\",\"subMsg\":\"closed\"}");
        BPaaSApi.answer(CASHIER, "{\"code\":1001,\"subCode\":\"E1\",\"subMsg\":\"busy\"}");
        BPaaSApi.answer(CASHIER, "{\"code\":1000,\"result\":{\"result\":{\"code\":4000,\"subCode\":\"E2\",\"subMsg\":\"no card\"}}}");
        // Waits for two events because Q11002 produces none; the events arrive in the order of the
        // responses.
        flutter.await(() -> flutter.events("ali_barcode").size() == 2);
        List<JsonObject> events = flutter.events("ali_barcode");
        assertEquals("error", events.get(0).get("action").getAsString());
        // An error message is the prefix, then the sub-code in brackets, then subMsg.
        assertEquals("识别barcode错误：[E1]busy", events.get(0).get("message").getAsString());
        assertEquals("识别barcode错误：[E2]no card", events.get(1).get("message").getAsString());
    }

    @Test
    public void scanSendsTheQrCodeOrTheScanError() {
        flutter.call("ali_scan");
        // The scan request sets an IPC timeout of 300000 ms, which is five minutes.
        assertTrue(lastCall().startsWith("BPaaSNfcScanCode {\"__bpaas_ipc_timeout__\":300000,"));
        BPaaSApi.answer("BPaaSNfcScanCode", "{\"code\":1000,\"result\":{\"result\":{\"code\":1000,\"qrCode\":\"28QR\"}}}");
        JsonObject event = flutter.awaitEvent("ali_scan_code");
        assertEquals("success", event.get("action").getAsString());
        assertEquals("28QR", event.get("data").getAsString());

        flutter.call("ali_scan");
        // Code 2001 with an empty result is an error built from the top-level subCode and subMsg.
        BPaaSApi.answer("BPaaSNfcScanCode", "{\"code\":2001,\"subCode\":\"S1\",\"subMsg\":\"timeout\",\"result\":{}}");
        flutter.await(() -> flutter.events("ali_scan_code").size() == 2);
        event = flutter.events("ali_scan_code").get(1);
        assertEquals("error", event.get("action").getAsString());
        assertEquals(flutter.activity.getString(R.string.scan_error) + "：[S1]timeout", event.get("message").getAsString());

        flutter.call("ali_scan");
        // Code 2002 with no result at all gives the same message format.
        BPaaSApi.answer("BPaaSNfcScanCode", "{\"code\":2002,\"subCode\":\"S2\",\"subMsg\":\"denied\"}");
        flutter.await(() -> flutter.events("ali_scan_code").size() == 3);
        assertEquals(flutter.activity.getString(R.string.scan_error) + "：[S2]denied",
                flutter.events("ali_scan_code").get(2).get("message").getAsString());

        flutter.call("ali_scan");
        // With neither subCode nor subMsg, the brackets stay empty and nothing follows them; the
        // msg field is not used.
        BPaaSApi.answer("BPaaSNfcScanCode", "{\"code\":4003,\"msg\":\"camera busy\"}");
        flutter.await(() -> flutter.events("ali_scan_code").size() == 4);
        assertEquals(flutter.activity.getString(R.string.scan_error) + "：[]",
                flutter.events("ali_scan_code").get(3).get("message").getAsString());
    }

    @Test
    public void voiceSpeaksADoubleAmountOnly() {
        flutter.call("ali_voice", "data", 12.5);
        // The amount goes out as a string, and extInfo is itself a JSON string nested inside the
        // request.
        assertEquals("BPaaSVoicePlayV2 {\"extInfo\":\"{\\\"industryBizType\\\":\\\"handNfcDevice\\\"}\",\"moneyAmount\":\"12.5\",\"voiceEventId\":\"ZFBDZ\"}",
                lastCall());
        // A string amount is not spoken, so no second request is recorded.
        flutter.call("ali_voice", "data", "12.5");
        assertEquals(1, BPaaSApi.calls.size());
    }
}
