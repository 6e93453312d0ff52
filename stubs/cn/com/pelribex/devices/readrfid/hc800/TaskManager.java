// Stand-in for the HC800 UHF task manager: one inventory task at a time, until cancel.
package cn.com.pelribex.devices.readrfid.hc800;

import android.content.Context;

public class TaskManager {
    private static TaskManager instance;
    private final OpenTask task;

    private TaskManager(boolean isHC710S) {
        task = new OpenTask(isHC710S);
    }

    public static synchronized TaskManager getInstance(Context context, boolean isHC710S) {
        if (instance == null) {
            instance = new TaskManager(isHC710S);
        }
        return instance;
    }

    public void execute() {
        task.start();
    }

    public void setOnReadDataListener(OpenTask.OnReadDataListener listener) {
        task.listener = listener;
    }

    public static synchronized void cancel() {
        if (instance != null) {
            instance.task.stop();
            instance = null;
        }
    }
}
