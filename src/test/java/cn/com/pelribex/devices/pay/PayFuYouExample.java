/*
 * Runs PayFuYou under Robolectric with the FuYou activity registered. It pays 12.34 twice,
 * answering the first launch with RESULT_OK and the second with RESULT_CANCELED, and prints each
 * launched intent and the listener's latest entry.
 */
package cn.com.pelribex.devices.pay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The devices library's payment: PayFuYou pays 12.34 through the FuYou app, which approves, then cancels a second one. */
@RunWith(RobolectricTestRunner.class)
public class PayFuYouExample {
    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Without this entry the payment reports the app as missing and starts nothing.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(PayFuYouTest.FUYOU);
        List<String> out = new ArrayList<>();
        PayFuYou pay = new PayFuYou(activity);
        System.out.println("isSupportPay(P2_FY) " + TcslPay.isSupportPay(26));
        int[] answers = {Activity.RESULT_OK, Activity.RESULT_CANCELED};
        for (int i = 0; i < answers.length; i++) {
            pay.pay(12.34, "ORDER-" + (i + 1), PayFuYouTest.listener(out));
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            System.out.println("started " + started.intent.getComponent().getClassName() + " " + started.intent.getExtras());
            // Reuses the launched intent's request code, because onActivityResult returns false
            // for a code that is not its own.
            pay.onActivityResult(started.requestCode, answers[i], new Intent().putExtra("reason", "cancelled by the customer"));
            System.out.println("listener " + out.get(out.size() - 1));
        }
    }
}
