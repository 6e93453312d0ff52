// Stand-in for the APaaS SDK's log printer interface.
package com.alipay.iot.apaas.api.tools.log;

public interface ILogPrinter {
    void printLog(int level, String tag, String msg);
}
