// Stand-in for the HC800 UHF reader SDK: disconnecting goes to the log.
package com.xlzn.hcpda.uhf;

import android.util.Log;

public class UHFReader {
    private static final UHFReader INSTANCE = new UHFReader();

    public static UHFReader getInstance() {
        return INSTANCE;
    }

    public void disConnect() {
        Log.i("Device", "HC800 UHF reader disconnected");
    }
}
