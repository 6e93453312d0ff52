// Stand-in for the Ant3D benchmark reporter: logs what would be reported.
package com.alipay.android.phone.stat;

import android.hardware.Sensor;

import com.alipay.android.phone.utils.XLog;

public class Ant3DBenchmark {
    public static void reportGyroscope(Sensor sensor) {
        XLog.i("Ant3DBenchmark", "gyroscope = " + (sensor == null ? "none" : sensor.getName()));
    }
}
