// Stand-in for the iMin system property reader: the device serial is the host's (Build.SERIAL).
package com.imin.library;

import android.os.Build;

public class SystemPropManager {
    public static String getSn() {
        return Build.SERIAL;
    }
}
