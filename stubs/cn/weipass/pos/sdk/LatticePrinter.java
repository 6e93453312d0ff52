// Stand-in for the WangPOS lattice printer: submitPrint prints the queued lines to the log (tag "Device") and to printed, then sends event 3 (done), or event 2 when setPaperOut(true) took the paper out.
package cn.weipass.pos.sdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LatticePrinter {
    public enum FontFamily { SONG }

    public enum FontSize { MEDIUM, EXTRALARGE }

    public enum FontStyle { NORMAL, BOLD }

    public static final List<String> printed = new CopyOnWriteArrayList<>();
    private static boolean paperOut;
    private final List<String> pending = new ArrayList<>();
    private IPrint.OnEventListener listener;

    /** Hook: the paper state of the printer. */
    public static void setPaperOut(boolean out) {
        paperOut = out;
    }

    public void setOnEventListener(IPrint.OnEventListener listener) {
        this.listener = listener;
    }

    public void printText(String text, FontFamily family, FontSize size, FontStyle style) {
        pending.add(text + " [" + size + " " + style + "]");
    }

    public void printQrCode(String text, int size, IPrint.Gravity gravity) {
        pending.add("QR " + text + " [" + size + " " + gravity + "]");
    }

    public void printImage(byte[] png, IPrint.Gravity gravity) {
        pending.add("IMAGE " + png.length + " bytes [" + gravity + "]");
    }

    public void submitPrint() {
        if (paperOut) {
            pending.clear();
            listener.onEvent(2, "paper out");
            return;
        }
        for (String line : pending) {
            Log.i("Device", "WangPOS printer: " + line);
            printed.add(line);
        }
        pending.clear();
        listener.onEvent(3, "");
    }
}
