// Stand-in for the Ant3D SDK's TrackModeImage: image tracking (mode 2), optionally hybrid with the gyroscope.
package com.alipay.android.phone.track;

public class TrackModeImage extends TrackMode {
    public boolean isHybrid;
    public int sensorAttitude;

    public TrackModeImage() {
        mode = 2;
    }
}
