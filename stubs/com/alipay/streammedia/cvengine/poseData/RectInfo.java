// Stand-in for the CV native engine's RectInfo: a tracked rectangle, or a lost track.
package com.alipay.streammedia.cvengine.poseData;

public class RectInfo {
    public float x;
    public float y;
    public float width;
    public float height;
    public boolean isLost;
}
