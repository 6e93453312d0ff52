// Stand-in for the OkIpc SDK's wrapper of an exception thrown by the remote target method.
package com.alipay.iot.framework.okipc.api.exception;

public class IpcInvocationTargetException extends IpcException {
    private final String subCode;

    public IpcInvocationTargetException(String subCode, Throwable cause) {
        super(subCode, cause.getMessage());
        this.subCode = subCode;
        initCause(cause);
    }

    public String getSubCode() {
        return subCode;
    }
}
