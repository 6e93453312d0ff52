/*
 * Classifies the running device from android.os.Build fields: the major RELEASE number, SDK_INT,
 * SOC_MODEL, DISPLAY and MODEL. IDCardReader calls is7885 and is6225 to decide whether the reader
 * chip needs configuring.
 */
package com.lorbevex.idcard;

import android.os.Build;

public class DeviceModel {
    /**
     * Only the major number of RELEASE counts, so "8.1.0" reads as 8. Only Android 9 devices with
     * one of these DISPLAY markers qualify.
     */
    static boolean is450() {
        boolean android9 = Integer.parseInt(Build.VERSION.RELEASE.split("\\.")[0]) == 9;
        if (!android9) {
            return false;
        }
        return Build.DISPLAY.contains("R800C") || Build.DISPLAY.contains("CM500") || Build.DISPLAY.contains("366") || Build.DISPLAY.contains("R860") || Build.DISPLAY.contains("HC800");
    }

    /**
     * SOC_MODEL exists only from API 31, so the SDK_INT test comes first and short-circuits on
     * older systems.
     */
    static boolean is800E() {
        return Build.VERSION.SDK_INT >= 31 && Build.SOC_MODEL.contains("2290");
    }

    /**
     * Either DISPLAY marker qualifies on any Android version; otherwise it applies the same API 31
     * SOC_MODEL test as is800E, with "7885".
     */
    static boolean is7885() {
        if (Build.DISPLAY.contains("P8")) return true;
        if (Build.DISPLAY.contains("K65")) return true;
        return Build.VERSION.SDK_INT >= 31 && Build.SOC_MODEL.contains("7885");
    }

    /**
     * A major RELEASE of 13 or above, such as "13" or "14.0", together with a 6225 SoC.
     */
    static boolean is6225() {
        return Integer.parseInt(Build.VERSION.RELEASE.split("\\.")[0]) >= 13 && Build.SOC_MODEL.contains("6225");
    }
    /**
     * A subset of is6225: the same two tests plus a MODEL containing "PDAS".
     */
    static boolean isK58() {
        if (Integer.parseInt(Build.VERSION.RELEASE.split("\\.")[0]) >= 13) {
            if (Build.SOC_MODEL.contains("6225")) {
                return Build.MODEL.contains("PDAS");
            }
            return false;
        } else {
            return false;
        }
    }

}
