// Stand-in for the HeZi terminal's printer (device code 4): see StandInPrinter.
package cn.com.pelribex.devices.print;

import android.content.Context;

public class PrinterHeZi extends StandInPrinter {
    public PrinterHeZi(Context context) {
        super(context);
    }
}
