// Stand-in for the LaKaLa terminal's payment app: starts it (action PayLaKaLa.ACTION) for a result and reads its answer.
package cn.com.pelribex.devices.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.com.pelribex.devices.pay.utils.FuYouPayUtil;

public class PayLaKaLa extends TcslPay {
    public static final String ACTION = "cn.com.pelribex.devices.pay.LAKALA_PAY";

    public PayLaKaLa(Context context) {
        super(context);
    }

    /** Extras: amount (long, cents) and orderNo. */
    @Override
    protected void pay(double actual, String orderNo) {
        Intent intent = new Intent(ACTION);
        intent.putExtra("amount", Math.round(actual * 100));
        intent.putExtra("orderNo", orderNo);
        if (FuYouPayUtil.isIntentExisting(intent, mActivity)) {
            mActivity.startActivityForResult(intent, PAY);
        } else {
            mListener.payError("此机器上没有安装拉卡拉支付应用");
        }
    }

    /** The app answers RESULT_OK with traceNo, or RESULT_CANCELED with its reason. */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != PAY || data == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK) {
            String traceNo = data.getStringExtra("traceNo");
            mListener.paySuccess("交易成功", traceNo == null ? "" : traceNo);
        } else {
            String reason = data.getStringExtra("reason");
            if (reason != null) {
                mListener.payError(reason);
            }
        }
        return true;
    }
}
