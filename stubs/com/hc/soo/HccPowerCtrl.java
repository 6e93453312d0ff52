// Stand-in for the HC scanner power control: each pin level goes to the log.
package com.hc.soo;

import android.util.Log;

public class HccPowerCtrl {
    public void scanPower(int level) {
        Log.i("Device", "scanner power " + level);
    }

    public void scanWakeup(int level) {
        Log.i("Device", "scanner wakeup " + level);
    }

    public void scanPwrdwn(int level) {
        Log.i("Device", "scanner pwrdwn " + level);
    }

    public void scanTrig(int level) {
        Log.i("Device", "scanner trig " + level);
    }
}
