// Stand-in for the OkIpc SDK's IPC failure.
package com.alipay.iot.framework.okipc.api.exception;

public class IpcException extends RuntimeException {
    public IpcException(String code, String message) {
        super(code + ": " + message);
    }
}
