// Stand-in for the ZKTeco ID-card SDK's reader exception.
package com.zkteco.android.biometric.module.idcard.exception;

public class IDCardReaderException extends Exception {
    public IDCardReaderException(String message) {
        super(message);
    }
}
