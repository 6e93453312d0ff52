// Stand-in for the JianShe terminal's printer (device code 14): see StandInPrinter.
package cn.com.pelribex.devices.print;

import android.content.Context;

public class PrinterJianShe extends StandInPrinter {
    public PrinterJianShe(Context context) {
        super(context);
    }
}
