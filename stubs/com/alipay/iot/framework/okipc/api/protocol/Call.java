// Stand-in for the OkIpc SDK's call message: the server, method, message id, arguments and timeout of one call.
package com.alipay.iot.framework.okipc.api.protocol;

public class Call {
    private String server;
    private String method;
    private String mid;
    private Object[] data;
    private long timeout;
    private int dataType;

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public Object[] getData() {
        return data;
    }

    public void setData(Object[] data) {
        this.data = data;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    @Override
    public String toString() {
        return "Call{" + mid + " " + server + "." + method + " timeout=" + timeout + " dataType=" + dataType + "}";
    }
}
