// Stand-in for the WangPOS Plus terminal's printer (device code 18): see StandInPrinter.
package cn.com.pelribex.devices.print;

import android.content.Context;

public class PrinterWangPlus extends StandInPrinter {
    public PrinterWangPlus(Context context) {
        super(context);
    }
}
