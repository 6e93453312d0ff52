// Stand-in for the UMS terminal's printer (device code 7): see StandInPrinter.
package cn.com.pelribex.devices.print;

import android.content.Context;

public class PrinterUMS extends StandInPrinter {
    public PrinterUMS(Context context) {
        super(context);
    }
}
