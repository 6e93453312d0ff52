// Stand-in for the iMin printer SDK: prints to the log (tag "Device") and to the print record.
package com.imin.printer;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PrinterHelper {
    /** What the printer has printed, one entry a line, code, feed or cut. */
    public static final List<String> printed = Collections.synchronizedList(new ArrayList<>());
    private static volatile int status;
    private static final PrinterHelper INSTANCE = new PrinterHelper();
    private List<String> buffer;
    private String multiple = "0x0";
    private int textBitmapSize;
    private boolean bold;

    public static PrinterHelper getInstance() {
        return INSTANCE;
    }

    /** Physical input: the printer's status code (0 ready; -1, 3, 4, 7 faults). A job committed while not ready is not printed. */
    public static void setStatus(int printerStatus) {
        status = printerStatus;
    }

    public void initPrinterService(Context context) {
        Log.i("Device", "imin printer: service connected");
    }

    public void initPrinter(String packageName, INeoPrinterCallback callback) {
        Log.i("Device", "imin printer: initialised for " + packageName);
    }

    public void deInitPrinterService(Context context) {
        Log.i("Device", "imin printer: service released");
    }

    /**
     * Returns only the code last set through setStatus, which starts at 0. The iMin SDK instead
     * reads the status from the printer service.
     */
    public int getPrinterStatus() {
        return status;
    }

    private synchronized void out(String line) {
        if (buffer != null) {
            buffer.add(line);
        } else if (status == 0) {
            printed.add(line);
            Log.i("Device", "imin printer: " + line);
        }
    }

    public synchronized void enterPrinterBuffer(boolean clean) {
        if (clean || buffer == null) {
            buffer = new ArrayList<>();
        }
    }

    public void commitPrinterBuffer(INeoPrinterCallback callback) throws RemoteException {
        List<String> job;
        synchronized (this) {
            job = buffer == null ? new ArrayList<>() : buffer;
            buffer = buffer == null ? null : new ArrayList<>();
        }
        int code = status;
        if (code == 0) {
            for (String line : job) {
                printed.add(line);
                Log.i("Device", "imin printer: " + line);
            }
        } else {
            Log.i("Device", "imin printer: status " + code + ", job not printed");
        }
        if (callback != null) {
            callback.onPrintResult(code == 0 ? 0 : 1, code == 0 ? "" : "printer status " + code);
        }
    }

    public synchronized void exitPrinterBuffer(boolean commit) {
        List<String> rest = buffer;
        buffer = null;
        if (commit && rest != null) {
            for (String line : rest) {
                out(line);
            }
        }
    }

    public void printAndFeedPaper(int distance) {
        out("feed " + distance);
    }

    public void partialCut() {
        out("cut");
    }

    /**
     * Empty in this stub, so the mode changes no later line in the print record. In the iMin SDK
     * it sets the printer's Chinese font mode.
     */
    public void setFontChineseMode(int mode) {
    }

    public void setTextBitmapStyle(int style) {
    }

    public void setFontBold(boolean bold) {
        this.bold = bold;
    }

    public void setTextBitmapSize(int size) {
        textBitmapSize = size;
    }

    public void setFontMultiple(int width, int height) {
        multiple = width + "x" + height;
    }

    public void printText(String text, INeoPrinterCallback callback) {
        String line = text.endsWith("\n") ? text.substring(0, text.length() - 1) : text;
        out("text multiple=" + multiple + " bold=" + bold + ": " + line);
    }

    public void printTextBitmapWithAli(String text, int alignment, INeoPrinterCallback callback) {
        out("text size=" + textBitmapSize + " bold=" + bold + " align=" + alignment + ": " + text);
    }

    public void printQRCodeWithFull(String text, int size, int errorLevel, int alignment, INeoPrinterCallback callback) {
        out("qr size=" + size + " align=" + alignment + ": " + text);
    }
}
