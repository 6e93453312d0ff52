/*
 * Holds the device node and control-file paths for boards whose Build.SOC_MODEL contains "6225",
 * the first SOC that DeviceUtils checks on API 31 and above. Each static getter returns one path
 * for DeviceUtils to open or to write "1" or "0" into. On this board some functions share a
 * resource, as noted at the getters, so a change here can affect more than one DeviceUtils method.
 */
package com.lorbevex.rskdevices;

public class Device6225 {
    public static String SOC_NAME = "6225";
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
    private static String IdPwrEnGpio = "/sys/devices/platform/soc/soc:ruisike_gpio_demo/IdPwrEnGpio";
    //usb工具供電
    private static String otgPwrEnGpio = "/sys/devices/platform/soc/soc:ruisike_gpio_demo/otgPwrEnGpio";
    private static String scanPowerGpio = "/sys/devices/platform/soc/soc:ruisike_gpio_demo/scanPowerGpio";
    private static String scanResetGpio = "/sys/devices/platform/soc/soc:ruisike_gpio_demo/scanResetGpio";
    private static String scanWhiteProconGpio = "/sys/devices/platform/soc/soc:ruisike_gpio_demo/scanWhiteProconGpio";
    private static String scanLaserPositionGpio = "/sys/devices/platform/soc/soc:ruisike_gpio_demo/scanLaserPositionGpio";
    private static String scanRingGpio = "/sys/devices/platform/soc/soc:ruisike_gpio_demo/scanRingGpio";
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
        // Returns ttyHS2, the same node that scannerSerial returns, so the ID card and scanner
        // paths from DeviceUtils name one serial port.
        return ttyHS2;
    }

    public static String idCardPower() {
        // Returns the same LDO file as uhfPower, so DeviceUtils.setIdCardPower(false) also writes
        // 0 to the UHF supply file, and setUhfPower acts on the ID card line the same way.
        return LdoSys3v3PwrEnGpio;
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
        // Returns IdPwrEnGpio, which on this board only the printer uses, since idCardPower
        // returns the LDO file instead.
        return IdPwrEnGpio;
    }
}
