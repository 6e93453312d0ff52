// Stand-in for the CV native engine's exception.
package com.alipay.streammedia.cvengine;

public class CVNativeException extends Exception {
    public CVNativeException(String message) {
        super(message);
    }
}
