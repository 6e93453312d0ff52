// Stand-in for the Ant3D SDK's TrackModeSensor: gyroscope tracking (mode 1) with its sensor attitude.
package com.alipay.android.phone.track;

public class TrackModeSensor extends TrackMode {
    public int sensorAttitude;

    public TrackModeSensor() {
        mode = 1;
    }
}
