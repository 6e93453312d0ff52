/*
 * Callbacks for a payment's outcome: unsupported device, success with a trace number, or error.
 */
package cn.com.pelribex.devices.pay;

/**
 * 支付回调接口
 */
public interface OnPayListener {
    void notSupport();

    void paySuccess(String msg, String traceNo);

    void payError(String msg);
}
