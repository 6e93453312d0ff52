/*
 * Demo screen that initialises the APaaS and BPaaS services and then launches the NFC or scan-code
 * cashier through AlipayNFCManager. Two checkboxes keep mShowPayResult and mSendHid current, and
 * each launch copies their values at that moment into a fresh NFCReuqestBean. The start buttons
 * are switched on in the BPaaS init success callback, so a cashier launch is expected to follow a
 * successful BPaaS init. Results come back through NFCSimpleCallbck, and the APaaS init result and
 * both cashier callbacks are posted to mMainHandler before a Toast is shown.
 */
package com.alipay.nfccashierdemo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.com.pelribex.cy7_2.canyin7_flutter.R;

import com.alipay.iot.apaas.api.APaaSApi;
import com.alipay.iot.bpaas.api.BPaaSApi;
import com.alipay.iot.bpaas.api.BPaaSInitCallback;
import com.alipay.nfccashierdemo.bean.NFCReuqestBean;
import com.alipay.nfccashierdemo.callback.NFCSimpleCallbck;
import com.alipay.nfccashierdemo.utils.AlipayNFCManager;

public class MainActivity extends AppCompatActivity {

    private static final String TAG = "MainActivity";
    private boolean mShowPayResult = false; // 是否自动显示交易结果
    private boolean mSendHid = false; // 是否推送交易结果
    /**
     * Bound to the main looper so results from the APaaS init thread and from the cashier
     * callbacks can touch views and show Toasts.
     */
    private Handler mMainHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mMainHandler = new Handler(Looper.getMainLooper());

        final View btnMainStartNfcCashier = findViewById(R.id.btn_main_start_nfc_cashier);
        final View btnMainStartScanCashier = findViewById(R.id.btn_main_start_scan_cashier);

        final View btnMainBPaasInit = findViewById(R.id.btn_main_bpaas_init);
        final View btnMainApaasInit = findViewById(R.id.btn_main_apaas_init);

        CheckBox payResultCheckBox = findViewById(R.id.payresult_checkbox);
        // Seed both flags from the checkboxes' current state so a launch before any toggle still
        // matches what is shown.
        mShowPayResult = payResultCheckBox.isChecked();
        CheckBox hidCheckBox = findViewById(R.id.hid_checkbox);
        mSendHid = hidCheckBox.isChecked();
        payResultCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mShowPayResult = isChecked;
                Log.d(TAG, "onCheckedChanged: mShowPayResult: " + mShowPayResult);
            }
        });

        hidCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mSendHid = isChecked;
                Log.d(TAG, "onCheckedChanged: mSendHid: " + mSendHid);
            }
        });

        // Enabled here regardless of APaaS, so BPaaS init can be attempted without running APaaS
        // init first.
        btnMainBPaasInit.setEnabled(true);


        btnMainApaasInit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // APaaS init returns its result synchronously, so it runs on a new thread and only
                // the boolean is handed back to the main thread.
                new Thread() {
                    @Override
                    public void run() {
                        final boolean isSuccess = APaaSApi.getInstance().init(getApplicationContext(), Const.ABCP_APPLICATION_APPID);
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Log.i(TAG, "init apaas status:" + isSuccess);
                                Toast.makeText(MainActivity.this, "Apaas初始化结果: " + isSuccess, Toast.LENGTH_SHORT).show();
                                if (isSuccess) {
                                    btnMainBPaasInit.setEnabled(true);
                                }
                            }
                        });
                    }
                }.start();
            }
        });

        // Uses the same app id as APaaS plus the service version from Const; the start buttons
        // below are enabled only when this reports success.
        btnMainBPaasInit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // BPaaS 服务初始化
                BPaaSApi.getInstance().init(getApplicationContext(), Const.ABCP_APPLICATION_APPID, Const.ABCP_APPLICATION_VERSION, null, new BPaaSInitCallback() {
                    @Override
                    public void onSuccess() {
                        // bpaas初始化成功后才能执行启动收钱码的动作
                        btnMainStartNfcCashier.setEnabled(true);
                        btnMainStartScanCashier.setEnabled(true);
                        Log.d(TAG, "onSuccess: ");
                        Toast.makeText(MainActivity.this, "初始化成功", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFail(String msg) {
                        // Failure only logs and shows msg; a later click simply calls init again.
                        Log.d(TAG, "onFail: " + msg);
                        Toast.makeText(MainActivity.this, "初始化失败: " + msg, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });


        btnMainStartNfcCashier.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startBPaaSNfcCashier(NFCReuqestBean.PAGE.NFC);
            }
        });
        btnMainStartScanCashier.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startBPaaSNfcCashier(NFCReuqestBean.PAGE.ScanCode);
            }
        });
    }

    /**
     * Builds a SHOW request for the given page with a fixed 0.01 amount and the checkbox flags as
     * they are at click time, then hands it to the manager; pid and merchantId stay null, so the
     * manager leaves them out of the params.
     */
    private void startBPaaSNfcCashier(NFCReuqestBean.PAGE page) {
        NFCReuqestBean nfcReuqestBean = new NFCReuqestBean();
        nfcReuqestBean.setPage(page);
        nfcReuqestBean.setOperateType(NFCReuqestBean.OperateType.SHOW);
        nfcReuqestBean.setAmount("0.01"); // 立即支付请填写金额
        nfcReuqestBean.setShowResultPage(mShowPayResult); // 是否自动显示交易结果
        nfcReuqestBean.setEnableSendHid(mSendHid); // 是否推送交易结果

        // With currentTimeMillis at 1234 this gives testnfc1234; two launches in the same
        // millisecond get the same trade number.
        nfcReuqestBean.setTradeNo("testnfc" + System.currentTimeMillis());
        AlipayNFCManager.getInstance().startBPaaSNfcCashier(nfcReuqestBean, new NFCSimpleCallbck() {
            @Override
            public void onBarCodeCallback(final String barCode, final String tradeNo) {
                // barCode and tradeNo can both be null when the event carries no ext; posting to
                // mMainHandler puts the Toast on the main thread whichever thread delivers this
                // callback.
                Log.d(TAG, "onBarCodeCallback: barCode = " + barCode + ", tradeNo = " + tradeNo);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MainActivity.this, "barCode = " + barCode + ", tradeNo = " + tradeNo, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onError(final String subCode, final String subMsg) {
                // Receives either the manager's fixed pair for a null response or the subCode and
                // subMsg from a failed outer or nested result.
                Log.e(TAG, "onError: subCode = " + subCode + ", subMsg = " + subMsg);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MainActivity.this, "subCode = " + subCode + ", subMsg = " + subMsg, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }
}
