// Stand-in for the CPOS terminal's printer (device code 8): see StandInPrinter.
package cn.com.pelribex.devices.print;

import android.content.Context;

public class PrinterCPos extends StandInPrinter {
    public PrinterCPos(Context context) {
        super(context);
    }
}
