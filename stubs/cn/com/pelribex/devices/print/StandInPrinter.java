// Stand-in for the built-in printers of the terminals TCSLPrintFactroy names and no code drives: prints each item to the log (tag "Device") and to printed, then ends the job.
package cn.com.pelribex.devices.print;

import android.content.Context;
import android.util.Log;

import cn.com.pelribex.devices.print.bean.BarPrintBean;
import cn.com.pelribex.devices.print.bean.BasePrintItem;
import cn.com.pelribex.devices.print.bean.BitmapPrintBean;
import cn.com.pelribex.devices.print.bean.QRPrintBean;
import cn.com.pelribex.devices.print.bean.TextPrintBean;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class StandInPrinter extends TcslPrinter {
    public static final List<String> printed = new CopyOnWriteArrayList<>();

    StandInPrinter(Context context) {
        super(context);
    }

    @Override
    protected void print(Collection<BasePrintItem> items) {
        for (BasePrintItem item : items) {
            String line;
            if (item instanceof TextPrintBean) {
                line = ((TextPrintBean) item).getLeft();
            } else if (item instanceof QRPrintBean) {
                line = "QR " + ((QRPrintBean) item).getText();
            } else if (item instanceof BarPrintBean) {
                line = "BAR " + ((BarPrintBean) item).getContent();
            } else {
                BitmapPrintBean bitmap = (BitmapPrintBean) item;
                line = "BITMAP " + bitmap.getBitmap().getWidth() + "x" + bitmap.getBitmap().getHeight();
            }
            Log.i("Device", TAG + ": " + line);
            printed.add(TAG + ": " + line);
        }
        printOk();
    }
}
