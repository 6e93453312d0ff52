/*
 * Static logging front that sends every call to one swappable ILogPrinter, starting with
 * DefaultLogPrinter. Each method adds "APaaSApi_" in front of the tag, so tag "X" is printed as
 * "APaaSApi_X".
 */
package com.alipay.iot.apaas.api.tools.log;

import com.alipay.iot.apaas.api.tools.ExceptionUtils;

/**
 * @desc Use Log Util
 */
public class Log {
    /**
     * These level numbers match android.util.Log, from VERBOSE (2) to ERROR (6).
     */
    public static final int VERBOSE = 2;
    public static final int DEBUG = 3;
    public static final int INFO = 4;
    public static final int WARN = 5;
    public static final int ERROR = 6;

    /**
     * Shared by the whole process; replacing it affects every later call from any class.
     */
    private static ILogPrinter sLogPrinter = new DefaultLogPrinter();

    public static boolean setLogPrinter(ILogPrinter logPrinter) {
        // Null is rejected with false and the current printer is kept, so sLogPrinter is never
        // null.
        if (logPrinter == null) {
            return false;
        }

        sLogPrinter = logPrinter;
        return true;
    }

    public static void i(String tag, String msg) {
        sLogPrinter.printLog(INFO, "APaaSApi_" + tag, msg);
    }

    public static void e(String tag, String msg) {
        sLogPrinter.printLog(ERROR, "APaaSApi_" + tag, msg);
    }

    public static void e(String tag, String msg, Throwable throwable) {
        // The throwable is folded into the message text, since the printer receives only strings.
        sLogPrinter.printLog(ERROR, "APaaSApi_" + tag, ExceptionUtils.getCompleteMessage(msg, throwable));
    }

    public static void w(String tag, String msg) {
        sLogPrinter.printLog(WARN, "APaaSApi_" + tag, msg);
    }

    public static void d(String tag, String msg) {
        sLogPrinter.printLog(DEBUG, "APaaSApi_" + tag, msg);
    }

    public static void v(String tag, String msg) {
        sLogPrinter.printLog(VERBOSE, "APaaSApi_" + tag, msg);
    }

    public static void printLog(int level, String tag, String msg) {
        // This adds the prefix too, so callers pass the bare tag.
        sLogPrinter.printLog(level, "APaaSApi_" + tag, msg);
    }
}
