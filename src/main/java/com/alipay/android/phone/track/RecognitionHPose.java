/*
 * Runs human pose detection on NV21 camera frames through the media manager under type 1, and
 * scores results against a pose index using the frame size.
 */
package com.alipay.android.phone.track;

import com.ant.phone.xmedia.params.AFrame;
import com.ant.phone.xmedia.params.NV21Frame;
import com.ant.phone.xmedia.params.XMediaResponse;
import com.ant.phone.xmedia.params.XMediaResult;

import java.util.HashMap;
import java.util.List;

public class RecognitionHPose  extends RecognitionBase<AFrame, byte[], Integer> {

    public NV21Frame mYUVFrame;
    public RecognitionHPose(){
        super(1);
        TAG = "RecognitionHPose";
    }

    @Override
    public boolean isSupport() {
        return xMediaManager != null && xMediaManager.isSupported(1);
    }

    @Override
    public String[] getModelPath(String caffeModelPath, String dataPath) {
        return new String[]{caffeModelPath, dataPath};
    }

    @Override
    public AFrame obtainFrame(byte[] data, int width, int height) {
        // Keeps one NV21Frame and points it at each new array and size, so only the latest frame
        // is valid.
        if(mYUVFrame==null) {
            mYUVFrame = new NV21Frame(data, width, height);
        }else{
            mYUVFrame.data = data;
            mYUVFrame.width = width;
            mYUVFrame.height = height;
        }
        return mYUVFrame;
    }

    @Override
    public XMediaResponse onDetect(AFrame data, HashMap<String,Object> options ) {
        // Returns null when no media manager is set.
        return xMediaManager != null ? xMediaManager.poseDetect(data, null, cameraOrientation, options) : null;
    }

    @Override
    public float score(List<XMediaResult> frames, Integer index, int width, int height) {
        // 调用接口获取分数
        return xMediaManager == null ? 0 : xMediaManager.poseScore(frames, index, width, height, true);
    }

    @Override
    public String obtainResult(List<XMediaResult> result) {
        // Pose results are not turned into a string; this always returns null.
        return null;
    }
}
