// Stand-in for the Falcon engine's FalconTrackObjInfo: the tracking result of one frame.
package com.ant.phone.falcon.arplatform;

import com.ant.phone.falcon.arplatform.face.FalconFaceInfo;

public class FalconTrackObjInfo {
    public boolean isSuccess;
    public FalconFaceInfo faceInfo;
    public int markerWidth;
}
