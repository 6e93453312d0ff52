// Stand-in for the mPaaS MicroApplicationContext: the running application and the framework services it offers (the task scheduler).
package com.alipay.mobile.framework;

import android.app.Application;
import android.content.Context;

import com.alipay.mobile.framework.service.common.TaskScheduleService;

public class MicroApplicationContext {
    public final Application mApplication;
    public final TaskScheduleService mTaskScheduleService = new TaskScheduleService();

    public MicroApplicationContext(Application application) {
        mApplication = application;
    }

    public Context getApplicationContext() {
        return mApplication;
    }

    /** The service registered under the interface's class name, or null. */
    public Object findServiceByInterface(String name) {
        return TaskScheduleService.class.getName().equals(name) ? mTaskScheduleService : null;
    }
}
