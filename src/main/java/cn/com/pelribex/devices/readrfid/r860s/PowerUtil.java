package cn.com.pelribex.devices.readrfid.r860s;

import com.lorbevex.rskdevices.DeviceUtils;

/**
 * Switches the UHF module's supply and enable nodes through the board table.
 */
public class PowerUtil {
    public static void powerOn() {
        DeviceUtils.setUhfPower(true);
        DeviceUtils.setUhfEnable(true);
    }

    public static void powerOff() {
        DeviceUtils.setUhfEnable(false);
        DeviceUtils.setUhfPower(false);
    }
}
