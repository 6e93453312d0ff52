// Stand-in for the Meituan terminal's printer (device code 6): see StandInPrinter.
package cn.com.pelribex.devices.print;

import android.content.Context;

public class PrinterMeituan extends StandInPrinter {
    public PrinterMeituan(Context context) {
        super(context);
    }
}
