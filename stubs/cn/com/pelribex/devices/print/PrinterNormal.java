// Stand-in for the printer of a device with no known terminal (any other device code): see StandInPrinter.
package cn.com.pelribex.devices.print;

import android.content.Context;

public class PrinterNormal extends StandInPrinter {
    public PrinterNormal(Context context) {
        super(context);
    }
}
