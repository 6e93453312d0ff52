// Stand-in for the SanHe printer device: prints to the log (tag "Device") and to the print record.
package cn.com.pelribex.devices.print.sanhe;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PrintUtilsNew {
    /** What the printer has printed, one entry a line or code. */
    public static final List<String> printed = Collections.synchronizedList(new ArrayList<>());
    private static volatile boolean paperOut;
    private static volatile PrintSanHeInterface onPrintState;

    /** Physical input: the paper state. Without paper nothing is printed and the print state hears error. */
    public static void setPaperOut(boolean out) {
        paperOut = out;
    }

    public static void initPrintUtils(Context context) {
        Log.i("Device", "sanhe printer: opened");
    }

    public static void labelEnable(boolean enable) {
        Log.i("Device", "sanhe printer: label " + enable);
    }

    public static void setStarNum(int num) {
        Log.i("Device", "sanhe printer: star num " + num);
    }

    public static void closeCommonApi() {
        Log.i("Device", "sanhe printer: closed");
    }

    public static void setOnPrintState(PrintSanHeInterface state) {
        onPrintState = state;
    }

    /** Each print call is one job for the device: it reports finish once printed, error when it can't print. */
    private static void print(String line) {
        PrintSanHeInterface state = onPrintState;
        if (paperOut) {
            Log.i("Device", "sanhe printer: out of paper, not printed: " + line);
            if (state != null) {
                state.error();
            }
            return;
        }
        printed.add(line);
        Log.i("Device", "sanhe printer: " + line);
        if (state != null) {
            state.finish();
        }
    }

    public static void printText(int size, int align, String text, boolean flag) {
        print("text size=" + size + " align=" + align + ": " + text);
    }

    public static void printBitmap(int align, Bitmap bitmap, boolean flag) {
        print("bitmap " + bitmap.getWidth() + "x" + bitmap.getHeight() + " align=" + align);
    }

    public static void printBarCode(int type, int width, int height, String content, boolean flag, int textSize, boolean flag2) {
        print("bar type=" + type + " " + width + "x" + height + ": " + content);
    }
}
