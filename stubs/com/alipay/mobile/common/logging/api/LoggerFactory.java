// Stand-in for the mPaaS LoggerFactory: its log context tells whether the device is low-end, as Android reports it.
package com.alipay.mobile.common.logging.api;

import android.app.ActivityManager;
import android.app.ActivityThread;
import android.content.Context;

public class LoggerFactory {
    private static final LogContext LOG_CONTEXT = new LogContext();

    public static LogContext getLogContext() {
        return LOG_CONTEXT;
    }

    public static class LogContext {
        public boolean isLowEndDevice() {
            ActivityManager am = (ActivityManager) ActivityThread.currentApplication().getSystemService(Context.ACTIVITY_SERVICE);
            return am != null && am.isLowRamDevice();
        }
    }
}
