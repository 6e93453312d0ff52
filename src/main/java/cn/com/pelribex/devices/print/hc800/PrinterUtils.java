/*
 * Holds the HC800 printer's PrinterManager in a static field. init takes the manager, powers the
 * printer on and opens its serial port at 115200 baud. destroy closes the port, powers the printer
 * off and clears the field. Both methods are synchronized on the single instance that getInstance
 * creates lazily.
 */
package cn.com.pelribex.devices.print.hc800;

import android.util.Log;

import com.jallelin.printerlibrary.PrinterManager;
import com.lorbevex.rskdevices.DeviceUtils;

/**
 * Powers the HC800's printer and opens its serial port for PrinterManager.
 */
public class PrinterUtils {
    private static final String TAG = "PrinterUtils";
    private static PrinterUtils instance;
    private static PrinterManager manager;

    public static synchronized PrinterUtils getInstance() {
        if (instance == null) {
            instance = new PrinterUtils();
        }
        return instance;
    }

    /**
     * The manager init opened, null before init and after destroy.
     */
    public static PrinterManager getManager() {
        return manager;
    }

    public synchronized void init() {
        manager = PrinterManager.getInstance();
        manager.powerOn();
        // A failed open is only logged, so the manager stays set and powered and getManager still
        // returns it.
        if (!manager.openPort(DeviceUtils.printerSerial(), 115200)) {
            Log.e(TAG, "init: printer port not opened");
        }
    }

    public synchronized void destroy() {
        // Calling destroy before init, or a second time, does nothing because the field is then
        // null.
        if (manager != null) {
            manager.closePort();
            manager.powerOff();
            manager = null;
        }
    }
}
