/*
 * Checks PayFuYou against Robolectric's package manager and activity shadow. pay() must launch the
 * FuYou activity for a result, with the amount and order number as extras, and each handled result
 * must produce exactly one listener call. Bad amounts and an absent app are reported through
 * payError, and nothing is launched.
 */
package cn.com.pelribex.devices.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** PayFuYou: the FuYou payment app started for a result, and its answer read back. */
@RunWith(RobolectricTestRunner.class)
public class PayFuYouTest {
    /**
     * Tests register this component with the shadow package manager so that the app counts as
     * installed.
     */
    static final ComponentName FUYOU = new ComponentName("com.fuyousf.android.fuious", "com.fuyousf.android.fuious.MainActivity");

    /** Collects the listener's calls as "success msg traceNo" / "error msg". */
    static OnPayListener listener(List<String> out) {
        return new OnPayListener() {
            public void notSupport() {
                out.add("notSupport");
            }

            public void paySuccess(String msg, String traceNo) {
                out.add("success " + msg + " " + traceNo);
            }

            public void payError(String msg) {
                out.add("error " + msg);
            }
        };
    }

    @Test
    public void paysThroughTheFuYouApp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(FUYOU);
        List<String> out = new ArrayList<>();
        PayFuYou pay = new PayFuYou(activity);
        pay.pay(12.34, "O1", listener(out));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FUYOU, started.intent.getComponent());
        // 12.34 is sent in cents, 1234, left-padded with zeros to twelve digits.
        assertEquals("000000001234", started.intent.getStringExtra("amount"));
        assertEquals("O1", started.intent.getStringExtra("orderNumber"));
        // A success carries an empty trace number, which is why the expected entry ends in a
        // trailing space.
        assertTrue(pay.onActivityResult(0, Activity.RESULT_OK, new Intent()));
        assertTrue(pay.onActivityResult(0, Activity.RESULT_CANCELED, new Intent().putExtra("reason", "用户取消")));
        // A cancel with null data, or without a reason extra, falls back to the same default
        // message.
        assertTrue(pay.onActivityResult(0, Activity.RESULT_CANCELED, null));
        assertTrue(pay.onActivityResult(0, Activity.RESULT_CANCELED, new Intent().putExtra("json", "{}")));
        assertTrue(pay.onActivityResult(0, Activity.RESULT_FIRST_USER, new Intent()));
        // Request code 1 is not PayFuYou's, so it returns false and the listener is not called;
        // six results therefore give five entries.
        assertFalse(pay.onActivityResult(1, Activity.RESULT_CANCELED, null));
        assertEquals(List.of("success 交易成功 ", "error 用户取消", "error 交易已取消", "error 交易已取消", "error 交易失败"), out);
    }

    @Test
    public void fractionalCentsAndAMissingAppArePayErrors() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> out = new ArrayList<>();
        // The app is not registered here, yet 0.015 yields the amount error rather than the
        // missing-app error, so a fractional cent is rejected first.
        new PayFuYou(activity).pay(0.015, "O2", listener(out));
        new PayFuYou(activity).pay(1, "O3", listener(out));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(List.of("error 消费金额填写错误", "error 此机器上没有安装L3应用"), out);
    }
}
