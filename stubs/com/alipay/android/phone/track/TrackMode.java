// Stand-in for the Ant3D SDK's TrackMode: the track mode, 0 none, 1 gyroscope, 2 image, 3 SLAM.
package com.alipay.android.phone.track;

public class TrackMode {
    public int mode;
}
