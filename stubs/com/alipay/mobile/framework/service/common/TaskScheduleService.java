// Stand-in for the mPaaS task scheduler: every schedule type runs on one shared pool of daemon threads.
package com.alipay.mobile.framework.service.common;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskScheduleService {
    private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "TaskScheduleService");
        thread.setDaemon(true);
        return thread;
    });

    public Executor acquireExecutor(ScheduleType type) {
        return POOL;
    }

    public enum ScheduleType {
        NORMAL
    }
}
