// Stand-in for the OkIpc SDK's entry class: the proxy only reads results with its class loader.
package com.alipay.iot.framework.okipc.api;

public final class OkIpc {
    private OkIpc() {
    }
}
