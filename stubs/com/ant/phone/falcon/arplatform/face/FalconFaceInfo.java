// Stand-in for the Falcon engine's FalconFaceInfo: the faces found in one frame, ids ascending.
package com.ant.phone.falcon.arplatform.face;

public class FalconFaceInfo {
    public int faceNum;
    public int[] faceTrackid;
    public float[][] faceMatrix;
    public float[][] faceRect;
    public int[][] faceCropData;
    public int nCropWidth;
    public int nCropHeight;
}
