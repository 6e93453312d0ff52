// Stand-in for the HC800 UHF inventory task: while running it reports every tag that setTags puts in the field, every 100 ms on the main thread.
package cn.com.pelribex.devices.readrfid.hc800;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class OpenTask implements Runnable {
    public interface OnReadDataListener {
        void reaData(String epc);
    }

    private static volatile List<String> field = Collections.emptyList();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final boolean isHC710S;
    private boolean running;
    OnReadDataListener listener;

    /** Hook: the EPCs (hex) of the tags now in the antenna's field. */
    public static void setTags(String... epcs) {
        field = Arrays.asList(epcs.clone());
    }

    OpenTask(boolean isHC710S) {
        this.isHC710S = isHC710S;
    }

    void start() {
        if (!running) {
            running = true;
            Log.i("Device", "UHF inventory started on " + (isHC710S ? "HC710S" : "HC800"));
            handler.post(this);
        }
    }

    void stop() {
        running = false;
        handler.removeCallbacks(this);
        Log.i("Device", "UHF inventory stopped");
    }

    @Override
    public void run() {
        for (String epc : field) {
            if (listener != null) {
                listener.reaData(epc);
            }
        }
        handler.postDelayed(this, 100);
    }
}
