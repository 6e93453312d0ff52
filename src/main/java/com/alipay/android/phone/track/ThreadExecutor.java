/*
 * Provides a per-instance single-thread executor that is opened and closed explicitly, plus a
 * static asyncExecute that picks a shared executor according to IndependentState. execute only
 * submits between open and close; before open or after close it logs an error and drops the task.
 */
package com.alipay.android.phone.track;

import com.alipay.android.phone.utils.XLog;
import com.alipay.android.phone.wallet.ant3d.widget.IndependentState;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.service.common.TaskScheduleService;
import com.googlecode.androidannotations.api.BackgroundExecutor;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class ThreadExecutor {
    public static final String TAG = "ThreadExecutor";

    public ThreadPoolExecutor executor;

    /**
     * Ignored unless running in independent mode, so outside that mode asyncExecute never uses
     * this executor.
     */
    public static void setIndependentExecutor(IndependentExecutor indExecutor) {
        if (IndependentState.independent()) {
            sIndependentExecutor = indExecutor;
        }
    }
    
    public ThreadExecutor() {
    }
    
    public void open() {
        // One worker runs tasks in submission order; under DiscardPolicy, tasks the pool rejects
        // are dropped silently instead of throwing.
        executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);
        executor.setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardPolicy());
        XLog.d(TAG, "Open Successfully : " + executor);
    }

    public void close() {
        if (executor != null && !executor.isShutdown()) {
            try {
                // shutdownNow interrupts the running task and drops queued ones. Nulling executor
                // makes later execute calls log instead of submitting, and open must be called
                // again before reuse.
                executor.shutdownNow();
                XLog.d(TAG, "Shutdown Successfully : " + executor);
                executor = null;
            } catch (Exception e) {
                XLog.e(TAG, "Shutdown executor failed");
            }
        }
    }
    
    public void execute(Runnable runnable) {
        if(executor != null) {
            executor.execute(runnable);
        } else {
            XLog.e(TAG, "Executor is dead", new Throwable());
        }
    }

    public static IndependentExecutor sIndependentExecutor;

    /**
     * 异步执行task。
     */
    public static void asyncExecute(Runnable task) {
        // Independent mode runs the task on the executor set through setIndependentExecutor, or on
        // BackgroundExecutor while none is set. Otherwise it goes to the framework's NORMAL
        // scheduler.
        if (IndependentState.independent()) {
            if (sIndependentExecutor != null) {
                sIndependentExecutor.excute(task);
            } else {
                BackgroundExecutor.execute(task);
            }
        } else {
            TaskScheduleService scheduleService = (TaskScheduleService)LauncherApplicationAgent.getInstance().getMicroApplicationContext().
                    findServiceByInterface(TaskScheduleService.class.getName());
            scheduleService.acquireExecutor(TaskScheduleService.ScheduleType.NORMAL).execute(task);
        }
    }

    public interface IndependentExecutor {
        void excute(Runnable task);
    }
}
