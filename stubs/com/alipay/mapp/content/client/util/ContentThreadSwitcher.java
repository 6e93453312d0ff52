// Stand-in for the content SDK's ContentThreadSwitcher: runs actions later on the main thread, or in order on one event thread.
package com.alipay.mapp.content.client.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public enum ContentThreadSwitcher {
    INS;

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final ExecutorService eventExecutor = Executors.newSingleThreadExecutor();

    public void startMainThreadAction(Runnable action) {
        mainHandler.post(action);
    }

    public void startEventAction(Runnable action) {
        eventExecutor.execute(action);
    }
}
