// Stand-in for the xMedia native CV engine (pose, gesture, smile): no native engine is here, so it supports no mode, loads no model and detects nothing.
package com.ant.phone.xmedia.manager;

import com.ant.phone.xmedia.params.AFrame;
import com.ant.phone.xmedia.params.XMediaResponse;
import com.ant.phone.xmedia.params.XMediaResult;

import java.util.HashMap;
import java.util.List;

public class XMediaPoseManager {
    public boolean isSupported(int mode) {
        return false;
    }

    public boolean init(int mode, String scene, String modelId, String[] modelPaths) {
        return false;
    }

    public void release() {
    }

    public XMediaResponse poseDetect(AFrame frame, float[] roi, int cameraOrientation, HashMap<String, Object> options) {
        return null;
    }

    public XMediaResponse gestureDetect(AFrame frame, float[] roi, int cameraOrientation, HashMap<String, Object> options) {
        return null;
    }

    public boolean smileDetect(AFrame frame, float[] roi, int cameraOrientation, HashMap<String, Object> options) {
        return false;
    }

    public float poseScore(List<XMediaResult> results, Integer index, int width, int height, boolean mirrored) {
        return 0;
    }

    public float gestureScore(List<XMediaResult> results, String type) {
        return 0;
    }
}
