// Stand-in for the BPaaS SDK's thread helper: one background thread for queued work.
package com.alipay.iot.bpaas.api.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtils {
    private static final ExecutorService sSinglePool = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "bpaas-single");
        thread.setDaemon(true);
        return thread;
    });

    public static ExecutorService getSinglePool() {
        return sSinglePool;
    }
}
