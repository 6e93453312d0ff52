// Stand-in for the OkIpc SDK's message id source: ids unique in this process.
package com.alipay.iot.framework.okipc.api.proxy;

import android.os.Process;

import java.util.concurrent.atomic.AtomicLong;

public class MessageIdProducer {
    private static final MessageIdProducer sInstance = new MessageIdProducer();
    private final AtomicLong mNext = new AtomicLong();

    public static MessageIdProducer getInstance() {
        return sInstance;
    }

    public String messageId() {
        return Process.myPid() + "-" + mNext.incrementAndGet();
    }
}
