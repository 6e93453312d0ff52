/*
 * Holds the device node and control-file paths for the board that DeviceUtils selects on API level
 * 28, with one static getter per function. DeviceUtils reaches this class by SDK level alone, so
 * SOC_NAME is not consulted by the shown code. Serial getters hand out four distinct /dev/ttyHS*
 * nodes: ID card on ttyHS0, printer on ttyHS1, scanner on ttyHS2 and UHF on ttyHS3.
 */
package com.lorbevex.rskdevices;

public class Device450 {
    public static String SOC_NAME = "450(8953)";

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
    private static String IdPwrEnGpio = "sys/devices/platform/soc/soc:ruisike_gpio_demo/IdPwrEnGpio";
    private static String scanPowerGpio = "sys/devices/platform/soc/soc:ruisike_gpio_demo/scanPowerGpio";
    private static String scanResetGpio = "sys/devices/platform/soc/soc:ruisike_gpio_demo/scanResetGpio";
    private static String scanWhiteProconGpio = "sys/devices/platform/soc/soc:ruisike_gpio_demo/scanWhiteProconGpio";
    private static String scanLaserPositionGpio = "sys/devices/platform/soc/soc:ruisike_gpio_demo/scanLaserPositionGpio";
    private static String scanRingGpio = "sys/devices/platform/soc/soc:ruisike_gpio_demo/scanRingGpio";
    private static String Slr5300PowerEn = "sys/devices/platform/soc/soc:ruisike_gpio_demo/Slr5300PowerEn";
    private static String LdoSys3v3PwrEnGpio = "sys/devices/platform/soc/soc:ruisike_gpio_demo/LdoSys3v3PwrEnGpio";

    private static String gpio19 = "sys/devices/platform/soc/soc:ruisike_gpio_demo/gpio19";
    private static String gpio42 = "sys/devices/platform/soc/soc:ruisike_gpio_demo/gpio42";
    private static String gpio65 = "sys/devices/platform/soc/soc:ruisike_gpio_demo/gpio65";
    private static String otgPwrEnGpio = "sys/devices/platform/soc/soc:ruisike_gpio_demo/otgPwrEnGpio";
    private static String usbSwGpio = "sys/devices/platform/soc/soc:ruisike_gpio_demo/usbSwGpio";

    public static String uhfSerial() {
        return ttyHS3;
    }

    public static String uhfPower() {
        return LdoSys3v3PwrEnGpio;
    }

    public static String uhfEnable() {
        // The UHF function has two control files: uhfPower returns the LDO file and this returns
        // gpio65, and DeviceUtils writes each through its own setter.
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
        // Returns the same file as idCardPower, so DeviceUtils.setPrinterPower and setIdCardPower
        // write one control file, and switching either off also cuts the other.
        return IdPwrEnGpio;
    }
}
