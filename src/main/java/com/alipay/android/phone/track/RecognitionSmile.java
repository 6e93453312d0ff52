/*
 * Detects smiles across batches of ARGB frames and reports a hit to the listener by stopping
 * detection, then calling onDetectEvent with "smileFound". It computes no score and produces no
 * result string.
 */
package com.alipay.android.phone.track;

import com.ant.phone.xmedia.params.AFrame;
import com.ant.phone.xmedia.params.ARGBFrame;
import com.ant.phone.xmedia.params.XMediaResponse;
import com.ant.phone.xmedia.params.XMediaResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RecognitionSmile  extends RecognitionBase<List<AFrame>,int[][],Object> {

    /**
     * Guards mListener so that setListener cannot swap it between the null check and the callback
     * in onDetect.
     */
    public final Object mLock = new Object();
    public List<AFrame> mDataList = new ArrayList<>();
    public IDetectListener mListener;

    public RecognitionSmile(){
        super(4);
        TAG = "RecognitionSmile";
    }

    @Override
    public boolean isSupport() {
        return xMediaManager != null && xMediaManager.isSupported(4);
    }

    @Override
    public String[] getModelPath(String caffeModelPath, String dataPath) {
        // Only the model file is used; the data path is dropped.
        return new String[]{caffeModelPath};
    }

    public void setListener(IDetectListener listener){
        synchronized (mLock){
            mListener = listener;
        }
    }

    @Override
    public List<AFrame> obtainFrame(int[][] data, int width, int height) {
        // The same list is cleared and refilled on each call, one ARGBFrame per int array; null
        // input gives an empty list.
        mDataList.clear();
        if (data != null) {
            for (int[] eachData : data) {
                mDataList.add(new ARGBFrame(eachData, width, height));
            }
        }
        return mDataList;
    }

    @Override
    public XMediaResponse onDetect(List<AFrame> data, HashMap<String,Object> options ) {
        boolean result = false;
        if (data != null && !data.isEmpty()) {
            for (AFrame frame : data) {
                // |= does not short-circuit, so every frame in the batch is sent to smileDetect
                // even after one has matched.
                result |= xMediaManager != null && xMediaManager.smileDetect(frame, null, cameraOrientation, options);
            }
        }
        if (result) {
            synchronized (mLock) {
                if (mListener != null) {
                    stopDetect();
                    mListener.onDetectEvent("smileFound","");
                }
            }
        }
        // Always null: smiles are reported through the listener, not through the response.
        return null;
    }

    @Override
    public float score(List<XMediaResult> result, Object data, int width, int height) {
        return 0;
    }

    @Override
    public String obtainResult(List<XMediaResult> result) {
        return null;
    }
}
