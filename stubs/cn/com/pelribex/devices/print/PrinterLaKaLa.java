// Stand-in for the LaKaLa terminal's printer (device code 1): see StandInPrinter.
package cn.com.pelribex.devices.print;

import android.content.Context;

public class PrinterLaKaLa extends StandInPrinter {
    public PrinterLaKaLa(Context context) {
        super(context);
    }
}
