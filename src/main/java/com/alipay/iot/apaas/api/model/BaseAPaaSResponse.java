/*
 * Base type for replies that carry an error code and message, starting as success (0, "SUCCESS").
 * They are written to and read from a Bundle under two fixed keys. Subclasses supply checkArgs and
 * may add fields by overriding the bundle methods.
 */
package com.alipay.iot.apaas.api.model;

import android.os.Bundle;

/**
 * @desc BaseAPaaSResponse
 */
public abstract class BaseAPaaSResponse {

    /**
     * 0 means success; every failure code is negative, from -1 down to -15.
     */
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
        int ERR_SENT_FAILED = -3;
        int ERR_AUTH_DENIED = -4;
        int ERR_UNSUPPORT = -5;
        int ERR_BAN = -6;
        int ERR_UNKNOWN = -7;
        int ERR_INPUT = -8;
        int ERR_LOAD_ROCKET_FAILED = -9;
        int ERR_LOAD_BUNDLE_FAILED = -10;
        int ERR_BAD_PACKAGE = -11;
        int ERR_NO_MATCHED_ROCKET = -12;
        int ERR_NO_MATCHED_BUNDLE = -13;
        int ERR_LAUNCH_ROCKET_FAILED = -14;
        int ERR_LAUNCH_BUNDLE_FAILED = -15;
    }

    /**
     * The two input messages ERR_INPUT_NULL and ERR_INPUT_ILLEGAL share the single code ERR_INPUT
     * (-8), so codes and messages do not pair one to one.
     */
    public interface ErrMsg {
        String ERR_OK = "SUCCESS";
        String ERR_COMM = "ERR_COMM";
        String ERR_SENT_FAILED = "ERR_SEND_FAILED";
        String ERR_AUTH_DENIED = "ERR_AUTH_DENIED";
        String ERR_UNSUPPORT = "ERR_UNSUPPORT";
        String ERR_BAN = "ERR_BAN";
        String ERR_UNKNOWN = "ERR_UNKNOWN";
        String ERR_INPUT_NULL = "ERR_INPUT_NULL";
        String ERR_INPUT_ILLEGAL = "ERR_INPUT_ILLEGAL";
        String ERR_LOAD_ROCKET_FAILED = "ERR_LOAD_ROCKET_FAILED";
        String ERR_LOAD_BUNDLE_FAILED = "ERR_LOAD_BUNDLE_FAILED";
        String ERR_BAD_PACKAGE = "ERR_BAD_PACKAGE";
        String ERR_NO_ROCKET = "ERR_NO_ROCKET";
        String ERR_NO_BUNDLE = "ERR_NO_BUNDLE";
        String ERR_LAUNCH_ROCKET_FAILED = "ERR_LAUNCH_ROCKET_FAILED";
        String ERR_LAUNCH_BUNDLE_FAILED = "ERR_LAUNCH_BUNDLE_FAILED";
        String ERR_USER_CANCEL = "ERR_USER_CANCEL";
    }

    public int errCode = ErrCode.ERR_OK;
    public String errStr = ErrMsg.ERR_OK;

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("apaas_response_code", errCode);
        bundle.putString("apaas_response_str", errStr);
        return bundle;
    }

    /**
     * The bundle must be non-null. A missing code key reads as 0, which is ERR_OK, and a missing
     * message reads as null.
     */
    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt("apaas_response_code");
        errStr = bundle.getString("apaas_response_str");
    }

    public abstract boolean checkArgs();

    /**
     * Only the code is checked, so a response with code 0 and any message counts as a success.
     */
    public boolean isSuccess() {
        return this.errCode == ErrCode.ERR_OK;
    }

    @Override
    public String toString() {
        // This goes through toBundle, so fields that a subclass adds in its own toBundle also show
        // up in the text.
        Bundle bundle = toBundle();
        return bundle != null ? bundle.toString() : super.toString();
    }
}
