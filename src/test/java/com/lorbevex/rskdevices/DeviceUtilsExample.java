/*
 * Goes through several system-on-chip models and prints each board's serial ports and the result
 * of switching on its printer power. It then checks a few values. The last model in the loop stays
 * set for the first assertions. Changing SDK_INT shows that the same board can use a different
 * ID-card port depending on the Android version.
 */
package com.lorbevex.rskdevices;

import static org.junit.Assert.assertEquals;

import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

/**
 * Example of the board library: DeviceUtils' serial ports and power switches per board (the power
 * nodes under /sys exist on the boards only, so here the writes fail and are logged).
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsExample {
    @Test
    public void listsThePortsAndSwitchesOfEachBoard() {
        for (String soc : new String[]{"SM6225", "SM2290", "MT7885", "SM6225/2290", "QCM2150"}) {
            ShadowBuild.setSystemOnChipModel(soc);
            System.out.println(soc + ": printer " + DeviceUtils.printerSerial() + ", ID card " + DeviceUtils.idCardSerial()
                    + ", scanner " + DeviceUtils.scannerSerial() + ", UHF " + DeviceUtils.uhfSerial()
                    + "; printer power on: " + DeviceUtils.setPrinterPower(true));
        }
        // The loop leaves QCM2150 set, so this checks that board: no printer serial port, and -1
        // for ID-card power.
        assertEquals("", DeviceUtils.printerSerial());
        assertEquals(-1, DeviceUtils.setIdCardPower(true));
        ShadowBuild.setSystemOnChipModel("SM6225/2290");
        // With SDK_INT at 35, the combined SM6225/2290 model uses ttyHS2 for the ID card.
        assertEquals("/dev/ttyHS2", DeviceUtils.idCardSerial());
        // At SDK 28 the same model reports ttyHS0 instead.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            System.out.println("Android 9 board (450): ID card " + DeviceUtils.idCardSerial() + ", scanner power: " + DeviceUtils.setScannerPower(true));
            assertEquals("/dev/ttyHS0", DeviceUtils.idCardSerial());
        } finally {
            // The finally block puts SDK_INT back to 35 so that later code doesn't see 28.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
    }
}
