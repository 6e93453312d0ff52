// Stand-in for the LKL (ShanDe) terminal's printer: prints to the log (tag "Device") and to the print record.
package cn.com.pelribex.devices.print;

import android.content.Context;
import android.util.Log;

import cn.com.pelribex.devices.print.bean.BarPrintBean;
import cn.com.pelribex.devices.print.bean.BasePrintItem;
import cn.com.pelribex.devices.print.bean.BitmapPrintBean;
import cn.com.pelribex.devices.print.bean.QRPrintBean;
import cn.com.pelribex.devices.print.bean.TextPrintBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class PrinterShanDe extends TcslPrinter {
    /** What the printer has printed, one entry a line or code. */
    public static final List<String> printed = Collections.synchronizedList(new ArrayList<>());
    private static volatile boolean paperOut;

    /** Physical input: the paper state. Without paper nothing is printed and the job fails. */
    public static void setPaperOut(boolean out) {
        paperOut = out;
    }

    public PrinterShanDe(Context context) {
        super(context);
    }

    @Override
    protected void print(Collection<BasePrintItem> beans) {
        if (paperOut) {
            Log.i("Device", "lkl printer: out of paper");
            printError("打印机缺纸");
            return;
        }
        for (BasePrintItem bean : beans) {
            String line;
            if (bean instanceof TextPrintBean) {
                TextPrintBean text = (TextPrintBean) bean;
                line = "text size=" + text.getSize() + " bold=" + text.isBold() + " center=" + text.isCenter() + ": " + text.getLeft();
            } else if (bean instanceof QRPrintBean) {
                QRPrintBean qr = (QRPrintBean) bean;
                line = "qr height=" + qr.getHeight() + " gravity=" + qr.getGravity() + ": " + qr.getText();
            } else if (bean instanceof BitmapPrintBean) {
                BitmapPrintBean bitmap = (BitmapPrintBean) bean;
                line = "bitmap " + bitmap.getBitmap().getWidth() + "x" + bitmap.getBitmap().getHeight() + " gravity=" + bitmap.getGravity();
            } else {
                line = "bar: " + ((BarPrintBean) bean).getContent();
            }
            printed.add(line);
            Log.i("Device", "lkl printer: " + line);
        }
        printOk();
    }
}
