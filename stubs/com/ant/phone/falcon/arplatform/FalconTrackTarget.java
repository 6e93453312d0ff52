// Stand-in for the Falcon engine's FalconTrackTarget: what to track.
package com.ant.phone.falcon.arplatform;

public class FalconTrackTarget {
    public FalconTrackMode trackMode;
    public int faceNum;

    public enum FalconTrackMode {
        FalconFaceNormal, FalconFaceSmile
    }
}
