/*
 * Holds the paths for boards whose Build.SOC_MODEL contains "7885", the last SOC that DeviceUtils
 * checks on API 31 and above. Serial getters return /dev/ttyS* nodes although the fields keep the
 * ttyHS names. The only /sys/class path here, IdPwrEnGpio, serves both idCardPower and
 * printerPower.
 */
package com.lorbevex.rskdevices;

public class Device7885 {
    public static String SOC_NAME = "7885";
    public static String ttyHS0 = "/dev/ttyS0";
    public static String ttyHS1 = "/dev/ttyS1";

    /**
     * 扫描模块串口
     */
    public static String ttyHS2 = "/dev/ttyS2";
    /**
     * 超高频uhf串口
     */
    public static String ttyHS3 = "/dev/ttyS3";
    //gpio
    private static String IdPwrEnGpio = "/sys/class/deviceControl/POWER_EN_ID_GPIO146/ctrl";
    //usb工具供電
    private static String otgPwrEnGpio = ":";
    private static String scanPowerGpio = "";
    private static String scanResetGpio = ":";
    private static String scanWhiteProconGpio = ":";
    private static String scanLaserPositionGpio = ":";
    private static String scanRingGpio = "";
    private static String Slr5300PowerEn = ":";
    private static String LdoSys3v3PwrEnGpio = "";

    private static String gpio19 = ":";
    private static String gpio42 = "";
    private static String gpio65 = ":";
    private static String usbSwGpio = "";

    public static String uhfSerial() {
        return ttyHS3;
    }

    public static String uhfPower() {
        return LdoSys3v3PwrEnGpio;
    }

    public static String uhfEnable() {
        return gpio65;
    }

    public static String idCardSerial() {
        // Returns /dev/ttyS2 through the ttyHS2 field, the same node that scannerSerial returns,
        // so the ID card and the scanner share one port.
        return ttyHS2;
    }

    public static String idCardPower() {
        return IdPwrEnGpio;
    }

    public static String scannerPower() {
        return scanPowerGpio;
    }

    public static String scannerSerial() {
        return ttyHS2;
    }

    public static String printerSerial() {
        return ttyHS1;
    }

    public static String printerPower() {
        // Same file as idCardPower, so setPrinterPower and setIdCardPower in DeviceUtils drive one
        // control line.
        return IdPwrEnGpio;
    }
}
