/*
 * Launches an external payment activity through an explicit component, passing the amount in
 * cents, the order number and fixed flags. It then maps the result for request code 0 onto the
 * listener. Callers go through TcslPay.pay(actual, orderNo, listener), which stores mListener
 * before this class's pay runs. The host activity must forward its onActivityResult here, or the
 * listener is never called.
 */
package cn.com.pelribex.devices.pay;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.com.pelribex.devices.pay.utils.FuYouPayUtil;

public class PayFuYou extends TcslPay {
    private int cposAcquirerId;

    public PayFuYou(Context context){
        super(context);
    }

    @Override
    protected void pay(double actual, String orderNo){
        ComponentName componentName = new ComponentName("com.fuyousf.android.fuious", "com.fuyousf.android.fuious.MainActivity");
        Intent intent = new Intent();
        intent.setComponent(componentName);
        Bundle bundle = new Bundle();
        //交易金额
        String money = FuYouPayUtil.pointCountInfo(actual * 100);
        try {
            bundle.putString("transName", "消费");
            bundle.putString("amount", String.format("%012d", Long.parseLong(money)));
            bundle.putString("orderNumber", orderNo);
            bundle.putString("isPrintTicket", "true");
            bundle.putString("version", "1.0.7");
        }catch (Exception e){
            mListener.payError("消费金额填写错误");
            return;
        }
        // The activity starts only if some installed activity resolves this component. Request
        // code 0 is the value onActivityResult matches on.
        if(FuYouPayUtil.isIntentExisting(intent,mActivity)){
            intent.putExtras(bundle);
            mActivity.startActivityForResult(intent,0);
        }else {
            mListener.payError("此机器上没有安装L3应用");
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);

        // Every answer to request 0 reaches the listener, also a cancel with no data intent.
        if(data!=null || requestCode == 0){
            Log.i("Fuiou", "resultCode--返回值：" + resultCode);
            // Built only for logging. It is empty when no data intent came back.
            String msg=data == null ? "" : "json:"+data.getStringExtra("json")+"\n"+
                    "settleJson:"+data.getStringExtra("settleJson")+"\n"+
                    "扫码返回 return_txt:"+data.getStringExtra("return_txt")+"\n";
            if (requestCode == 0) {// 富友平台
                // RESULT_OK always yields a success with a fixed message and an empty second
                // argument. Nothing from the returned extras is passed on.
                if (resultCode == Activity.RESULT_OK) {
                    mListener.paySuccess("交易成功","");
                    Log.i("Fuiou", msg);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    // A cancel uses the "reason" extra when present and falls back to a fixed
                    // message when the intent, its extras or the key is missing.
                    String reason = null;
                    if (data != null) {
                        Bundle extras = data.getExtras();
                        if (extras != null) {
                            reason = (String) extras.get("reason");
                        }
                    }
                    if (reason == null) {
                        reason = "交易已取消";
                    }
                    Log.d("reason", reason);
                    mListener.payError(reason);
                    Log.i("Fuiou失败", msg);
                } else {
                    mListener.payError("交易失败");
                }
                // Returning true tells the caller the result was consumed. Other request codes
                // return false, even when they carry data, so the caller can route them elsewhere.
                return true;
            }
        }
        return false;
    }

}
