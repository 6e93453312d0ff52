// Stand-in for the ZKTeco SDK's log settings: the SDK stand-ins log through android.util.Log, so the level changes nothing.
package com.zkteco.android.biometric.core.utils;

public class LogHelper {
    public static void setLevel(int logLevel) {
    }
}
