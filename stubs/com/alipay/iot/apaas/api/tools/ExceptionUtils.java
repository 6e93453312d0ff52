// Stand-in for the APaaS SDK's exception helper: a message followed by the stack trace.
package com.alipay.iot.apaas.api.tools;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionUtils {
    public static String getCompleteMessage(String msg, Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return msg + "\n" + writer;
    }
}
