/*
 * Finds the path for each peripheral function on the running board and either returns that path or
 * writes a power state into it. Each public method runs the same dispatch. On API 31 and above it
 * matches Build.SOC_MODEL against the SOC_NAME of Device6225, Device2290 and Device7885, in that
 * order. On API 28 it uses Device450, and any other level is unsupported. Setters return -1 when
 * unsupported and otherwise pass "1" or "0" to fileWriter, while path getters return an empty
 * string when unsupported; no state is kept between calls.
 */
package com.lorbevex.rskdevices;

import android.util.Log;

import java.io.FileWriter;

public class DeviceUtils {
    private static final String TAG = "DeviceUtils";

    /**
     * 设备上电
     *
     * @param isOpen true:上电  false:断电
     * @return 0:已写入  -1:设备不支持
     */
    public static int setIdCardPower(boolean isOpen) {
        // Every branch below either assigns this from a Device class or returns -1, so fileWriter
        // never receives the initial null.
        String gpioPath = null;

        // Build.SOC_MODEL exists only from API 31, so SOC matching is confined to this branch. The
        // first contains() match wins: a model containing "7885" reaches Device7885 only after
        // failing the "6225" and "2290" tests.
        if (android.os.Build.VERSION.SDK_INT >= 31) {
            if (android.os.Build.SOC_MODEL.contains(Device6225.SOC_NAME)) {
                gpioPath = Device6225.idCardPower();
            } else if (android.os.Build.SOC_MODEL.contains(Device2290.SOC_NAME)) {
                gpioPath = Device2290.idCardPower();
            } else if (android.os.Build.SOC_MODEL.contains(Device7885.SOC_NAME)) {
                gpioPath = Device7885.idCardPower();
            } else {
                return -1;
            }
        } else if (android.os.Build.VERSION.SDK_INT == 28) {
            // Only SDK exactly 28 gets here. API 29 and 30 fall to the else and return -1, as does
            // anything below 28.
            gpioPath = Device450.idCardPower();
        } else {
            return -1;
        }

        Log.d(TAG, "setIdCardPower: " + gpioPath + "  isOpen=" + isOpen);
        // true writes the text "1" and false writes "0". For example, setIdCardPower(true) on a
        // 6225 board writes "1" to the file from Device6225.idCardPower().
        fileWriter(gpioPath, isOpen ? "1" : "0");
        // Returned once the write is attempted; fileWriter swallows any exception, so 0 does not
        // confirm that the file changed.
        return 0;
    }

    /**
     * 获取身份证模块串口
     *
     * @return 空字符串 为获取失败
     */
    public static String idCardSerial() {
        // Stays empty for unsupported builds, which is the failure value callers must test for;
        // the early returns also skip the log line.
        String str = "";
        if (android.os.Build.VERSION.SDK_INT >= 31) {
            if (android.os.Build.SOC_MODEL.contains(Device6225.SOC_NAME)) {
                str = Device6225.idCardSerial();
            } else if (android.os.Build.SOC_MODEL.contains(Device2290.SOC_NAME)) {
                str = Device2290.idCardSerial();
            } else if (android.os.Build.SOC_MODEL.contains(Device7885.SOC_NAME)) {
                str = Device7885.idCardSerial();
            } else {
                return str;
            }
        } else if (android.os.Build.VERSION.SDK_INT == 28) {
            // On API 28 this returns ttyHS0 from Device450 without any SOC check.
            str = Device450.idCardSerial();
        } else {
            return str;
        }

        Log.d(TAG, "idCardSerial: " + str);
        return str;
    }

    /**
     * 设备上电
     *
     * @param isOpen true:上电  false:断电
     * @return 0:已写入  -1:设备不支持
     */
    public static int setPrinterPower(boolean isOpen) {
        // Same dispatch and return codes as setIdCardPower. On Device450 and Device7885 the
        // printer file is the ID card file, so this also switches the ID card line there.
        String gpioPath = null;

        if (android.os.Build.VERSION.SDK_INT >= 31) {
            if (android.os.Build.SOC_MODEL.contains(Device6225.SOC_NAME)) {
                gpioPath = Device6225.printerPower();
            } else if (android.os.Build.SOC_MODEL.contains(Device2290.SOC_NAME)) {
                gpioPath = Device2290.printerPower();
            } else if (android.os.Build.SOC_MODEL.contains(Device7885.SOC_NAME)) {
                gpioPath = Device7885.printerPower();
            } else {
                return -1;
            }
        } else if (android.os.Build.VERSION.SDK_INT == 28) {
            gpioPath = Device450.printerPower();
        } else {
            return -1;
        }

        Log.d(TAG, "setPrinterPower: " + gpioPath + "  isOpen=" + isOpen);
        fileWriter(gpioPath, isOpen ? "1" : "0");
        return 0;
    }

    /**
     * 获取打印串口
     *
     * @return 空字符串 为获取失败
     */
    public static String printerSerial() {
        // Returns /dev/ttyHS1 on each supported board except Device7885, where the same field
        // holds /dev/ttyS1; an empty string otherwise.
        String str = "";
        if (android.os.Build.VERSION.SDK_INT >= 31) {
            if (android.os.Build.SOC_MODEL.contains(Device6225.SOC_NAME)) {
                str = Device6225.printerSerial();
            } else if (android.os.Build.SOC_MODEL.contains(Device2290.SOC_NAME)) {
                str = Device2290.printerSerial();
            } else if (android.os.Build.SOC_MODEL.contains(Device7885.SOC_NAME)) {
                str = Device7885.printerSerial();
            } else {
                return str;
            }
        } else if (android.os.Build.VERSION.SDK_INT == 28) {
            str = Device450.printerSerial();
        } else {
            return str;
        }

        Log.d(TAG, "printerSerial: " + str);
        return str;
    }

    /**
     * 设备上电
     *
     * @param isOpen true:上电  false:断电
     * @return 0:已写入  -1:设备不支持
     */
    public static int setScannerPower(boolean isOpen) {
        // On Device2290 this writes under /sys/ruisike; on Device450 and Device6225 it writes
        // under the soc platform node.
        String gpioPath = null;

        if (android.os.Build.VERSION.SDK_INT >= 31) {
            if (android.os.Build.SOC_MODEL.contains(Device6225.SOC_NAME)) {
                gpioPath = Device6225.scannerPower();
            } else if (android.os.Build.SOC_MODEL.contains(Device2290.SOC_NAME)) {
                gpioPath = Device2290.scannerPower();
            } else if (android.os.Build.SOC_MODEL.contains(Device7885.SOC_NAME)) {
                gpioPath = Device7885.scannerPower();
            } else {
                return -1;
            }
        } else if (android.os.Build.VERSION.SDK_INT == 28) {
            gpioPath = Device450.scannerPower();
        } else {
            return -1;
        }

        Log.d(TAG, "setScannerPower: " + gpioPath + "  isOpen=" + isOpen);
        fileWriter(gpioPath, isOpen ? "1" : "0");
        return 0;
    }

    /**
     * 获取扫码串口
     *
     * @return 空字符串 为获取失败
     */
    public static String scannerSerial() {
        // On Device6225 and Device7885 this returns the same node as idCardSerial, so both
        // functions point at one port there.
        String str = "";
        if (android.os.Build.VERSION.SDK_INT >= 31) {
            if (android.os.Build.SOC_MODEL.contains(Device6225.SOC_NAME)) {
                str = Device6225.scannerSerial();
            } else if (android.os.Build.SOC_MODEL.contains(Device2290.SOC_NAME)) {
                str = Device2290.scannerSerial();
            } else if (android.os.Build.SOC_MODEL.contains(Device7885.SOC_NAME)) {
                str = Device7885.scannerSerial();
            } else {
                return str;
            }
        } else if (android.os.Build.VERSION.SDK_INT == 28) {
            str = Device450.scannerSerial();
        } else {
            return str;
        }

        Log.d(TAG, "scannerSerial: " + str);
        return str;
    }

    /**
     * 设备上电
     *
     * @param isOpen true:上电  false:断电
     * @return 0:已写入  -1:设备不支持
     */
    public static int setUhfPower(boolean isOpen) {
        // Writes the LDO file. On Device6225 that file is also the ID card supply, so turning UHF
        // power off affects the line setIdCardPower drives.
        String gpioPath = null;

        if (android.os.Build.VERSION.SDK_INT >= 31) {
            if (android.os.Build.SOC_MODEL.contains(Device6225.SOC_NAME)) {
                gpioPath = Device6225.uhfPower();
            } else if (android.os.Build.SOC_MODEL.contains(Device2290.SOC_NAME)) {
                gpioPath = Device2290.uhfPower();
            } else if (android.os.Build.SOC_MODEL.contains(Device7885.SOC_NAME)) {
                gpioPath = Device7885.uhfPower();
            } else {
                return -1;
            }
        } else if (android.os.Build.VERSION.SDK_INT == 28) {
            gpioPath = Device450.uhfPower();
        } else {
            return -1;
        }

        Log.d(TAG, "setUhfPower: " + gpioPath + "  isOpen=" + isOpen);
        fileWriter(gpioPath, isOpen ? "1" : "0");
        return 0;
    }

    /**
     * 获取UHF串口
     *
     * @return 空字符串 为获取失败
     */
    public static String uhfSerial() {
        // Same dispatch as idCardSerial. Returns the fourth serial node (ttyHS3, or ttyS3 on
        // Device7885), or an empty string when unsupported.
        String str = "";
        if (android.os.Build.VERSION.SDK_INT >= 31) {
            if (android.os.Build.SOC_MODEL.contains(Device6225.SOC_NAME)) {
                str = Device6225.uhfSerial();
            } else if (android.os.Build.SOC_MODEL.contains(Device2290.SOC_NAME)) {
                str = Device2290.uhfSerial();
            } else if (android.os.Build.SOC_MODEL.contains(Device7885.SOC_NAME)) {
                str = Device7885.uhfSerial();
            } else {
                return str;
            }
        } else if (android.os.Build.VERSION.SDK_INT == 28) {
            str = Device450.uhfSerial();
        } else {
            return str;
        }

        Log.d(TAG, "uhfSerial: " + str);
        return str;
    }

    /**
     * 设备上电
     *
     * @param isOpen true:上电  false:断电
     * @return 0:已写入  -1:设备不支持
     */
    public static int setUhfEnable(boolean isOpen) {
        // Writes gpio65 rather than the LDO file, so this and setUhfPower are independent writes
        // and their call order is left to the caller.
        String gpioPath = null;

        if (android.os.Build.VERSION.SDK_INT >= 31) {
            if (android.os.Build.SOC_MODEL.contains(Device6225.SOC_NAME)) {
                gpioPath = Device6225.uhfEnable();
            } else if (android.os.Build.SOC_MODEL.contains(Device2290.SOC_NAME)) {
                gpioPath = Device2290.uhfEnable();
            } else if (android.os.Build.SOC_MODEL.contains(Device7885.SOC_NAME)) {
                gpioPath = Device7885.uhfEnable();
            } else {
                return -1;
            }
        } else if (android.os.Build.VERSION.SDK_INT == 28) {
            gpioPath = Device450.uhfEnable();
        } else {
            return -1;
        }

        Log.d(TAG, "setUhfEnable: " + gpioPath + "  isOpen=" + isOpen);
        fileWriter(gpioPath, isOpen ? "1" : "0");
        return 0;
    }

    /**
     * Opens path without append and writes value in full on each call. Any exception, including one
     * from opening the file, is printed and not rethrown, so callers never see it.
     */
    private static void fileWriter(String path, String value) {
        // try-with-resources closes the writer on both success and failure, so no handle is kept
        // between calls.
        try (FileWriter fw = new FileWriter(path)) {
            fw.write(value);
            fw.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
