/*
 * Holds the device node and control-file paths for boards whose Build.SOC_MODEL contains "2290",
 * with one static getter per function for DeviceUtils to call after it picks this class. Serial
 * getters return /dev/ttyHS* nodes. Power and enable getters return files that DeviceUtils writes
 * "1" or "0" into. Several GPIO paths sit under /sys/ruisike while the rest sit under the soc
 * platform node, and the getters return them unchanged.
 */
package com.lorbevex.rskdevices;

public class Device2290 {
    /**
     * DeviceUtils tests this as a substring of Build.SOC_MODEL after the "6225" test, so a model
     * string containing both would select Device6225 instead.
     */
    public static String SOC_NAME = "2290";

    public static String ttyHS0 = "/dev/ttyHS0";
    public static String ttyHS1 = "/dev/ttyHS1";

    /**
     * 扫描模块串口
     */
    public static String ttyHS2 = "/dev/ttyHS2";
    /**
     * 超高频uhf串口
     */
    public static String ttyHS3 = "/dev/ttyHS3";
    //gpio
    private static String IdPwrEnGpio = "/sys/ruisike/idLdoGpio";
    //usb工具供電
    private static String otgPwrEnGpio = "/sys/devices/platform/soc/soc:ruisike_gpio_demo/otgPwrEnGpio";
    private static String scanPowerGpio = "/sys/ruisike/scanPowerGpio";
    private static String scanResetGpio = "/sys/devices/platform/soc/soc:ruisike_gpio_demo/scanResetGpio";
    private static String scanWhiteProconGpio = "/sys/devices/platform/soc/soc:ruisike_gpio_demo/scanWhiteProconGpio";
    private static String scanLaserPositionGpio = "/sys/devices/platform/soc/soc:ruisike_gpio_demo/scanLaserPositionGpio";
    private static String scanRingGpio = "/sys/ruisike/scanRingGpio";
    private static String Slr5300PowerEn = "/sys/devices/platform/soc/soc:ruisike_gpio_demo/Slr5300PowerEn";
    private static String LdoSys3v3PwrEnGpio = "/sys/devices/platform/soc/soc:ruisike_gpio_demo/LdoSys3v3PwrEnGpio";

    private static String gpio19 = "/sys/devices/platform/soc/soc:ruisike_gpio_demo/gpio19";
    private static String gpio42 = "/sys/devices/platform/soc/soc:ruisike_gpio_demo/gpio42";
    private static String gpio65 = "/sys/devices/platform/soc/soc:ruisike_gpio_demo/gpio65";
    private static String usbSwGpio = "/sys/devices/platform/soc/soc:ruisike_gpio_demo/usbSwGpio";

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
        return ttyHS0;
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
        // Unlike the other getters this returns a literal path held in no field, so editing the
        // fields above leaves the printer line unchanged.
        return "/sys/ruisike/GPIO111";
    }

}
