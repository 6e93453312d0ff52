// Stand-in for the mPaaS LauncherApplicationAgent: the framework's entry, whose context wraps the process's running Application.
package com.alipay.mobile.framework;

import android.app.ActivityThread;

public class LauncherApplicationAgent {
    private static final LauncherApplicationAgent INSTANCE = new LauncherApplicationAgent();

    public static LauncherApplicationAgent getInstance() {
        return INSTANCE;
    }

    public MicroApplicationContext getMicroApplicationContext() {
        return new MicroApplicationContext(ActivityThread.currentApplication());
    }
}
