// Stand-in for the ZKTeco SDK's log settings: the level is only kept.
package com.zkteco.android.biometric.core.utils;

public class LogHelper {
    private static int level;

    public static void setLevel(int logLevel) {
        level = logLevel;
    }
}
