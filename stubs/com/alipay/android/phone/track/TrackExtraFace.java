// Stand-in for the Ant3D SDK's TrackExtraFace: the face extra (mode 0), with smile detection and a face count.
package com.alipay.android.phone.track;

public class TrackExtraFace extends TrackExtra {
    public boolean smileDetect;
    public int faceNum;

    public TrackExtraFace() {
        mode = 0;
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o) && ((TrackExtraFace) o).smileDetect == smileDetect && ((TrackExtraFace) o).faceNum == faceNum;
    }

    @Override
    public int hashCode() {
        return faceNum * 2 + (smileDetect ? 1 : 0);
    }
}
