/*
 * Robolectric tests for bank_pay on the lkl flavor. The request's amount and order number go to
 * the terminal's payment app by intent, and the app's result decides what happens next: an
 * approval sends bank_pay_success to Flutter, while a missing app or a decline shows a toast.
 */
package cn.com.pelribex.cy7_2.canyin7_flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import cn.com.pelribex.devices.pay.PayLaKaLa;

/** bank_pay on flavor lkl: the terminal's payment app is started, and its answer comes back through MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class BankPayLklTest {
    /**
     * needPay 12.34 leaves as 1234 in the amount extra, which is hundredths of the unit, and bsId
     * becomes orderNo.
     */
    private static final String PAY = "{\"needPay\":12.34,\"bsId\":\"B1\",\"payWayJson\":\"{}\"}";

    private static FlutterSide withPaymentApp(FlutterSide flutter) {
        // Registers an app that handles PayLaKaLa.ACTION so the payment intent can be resolved.
        flutter.installApp(PayLaKaLa.ACTION);
        return flutter;
    }

    @Test
    public void approvalReachesFlutterWithTheRequest() {
        FlutterSide flutter = withPaymentApp(new FlutterSide());
        flutter.call("bank_pay", "data", PAY);
        ShadowActivity.IntentForResult started = flutter.nextStarted();
        assertEquals(PayLaKaLa.ACTION, started.intent.getAction());
        assertEquals(1234L, started.intent.getLongExtra("amount", 0));
        assertEquals("B1", started.intent.getStringExtra("orderNo"));
        // RESULT_OK with a trace number counts as approval.
        flutter.returnResult(started, Activity.RESULT_OK, new Intent().putExtra("traceNo", "000881"));
        // Flutter receives the original request JSON unchanged, not the trace number.
        assertEquals(PAY, flutter.awaitEvent("bank_pay_success").get("data").getAsString());
    }

    @Test
    public void noAppAndADeclineShowTheirReason() {
        FlutterSide flutter = new FlutterSide();
        flutter.call("bank_pay", "data", PAY);
        // With no app to resolve the action, nothing is started and a toast explains why.
        assertNull(flutter.nextStarted());
        assertEquals("此机器上没有安装拉卡拉支付应用", ShadowToast.getTextOfLatestToast());

        withPaymentApp(flutter).call("bank_pay", "data", PAY);
        // On a cancel, the app's reason extra is shown as the toast and no success event is sent.
        flutter.returnResult(flutter.nextStarted(), Activity.RESULT_CANCELED, new Intent().putExtra("reason", "余额不足"));
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
        assertTrue(flutter.events("bank_pay_success").isEmpty());
    }
}
