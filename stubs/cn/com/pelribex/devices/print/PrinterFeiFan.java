// Stand-in for the FeiFan terminal's printer (device code 9): see StandInPrinter.
package cn.com.pelribex.devices.print;

import android.content.Context;

public class PrinterFeiFan extends StandInPrinter {
    public PrinterFeiFan(Context context) {
        super(context);
    }
}
