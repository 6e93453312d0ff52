/*
 * Holds one pose, gesture and smile recognizer behind a process-wide singleton and forwards
 * configuration, start/stop, scoring and frames to them. onFrame passes the same byte array to
 * both the pose and gesture recognizers, while smile frames arrive separately as ARGB int arrays
 * through onSmileDetectFrame. Camera info and preview size go to all three recognizers; view size
 * goes only to the gesture one.
 */
package com.alipay.android.phone.track;

import android.hardware.Camera;

import com.alipay.android.phone.utils.XLog;

public class RecognitionInstance {

    public static final String TAG = "RecognitionInstance";

    /**
     * volatile so that the double-checked lock in getInstance publishes a fully constructed
     * instance.
     */
    public static volatile RecognitionInstance sInstance = null;

    public RecognitionHPose mPoseRec = new RecognitionHPose();
    public RecognitionGesture mGestureRec = new RecognitionGesture();
    public RecognitionSmile mSmileRec = new RecognitionSmile();

    /**
     * Only drops the singleton reference and does not call release, so recognizers keep their
     * state unless release ran first.
     */
    public static void destroyInstance(){
        synchronized (RecognitionInstance.class) {
            if(sInstance!=null) sInstance = null;
        }
    }

    public static RecognitionInstance getInstance(){
        if(sInstance==null) {
            synchronized (RecognitionInstance.class) {
                if (sInstance == null) {
                    sInstance = new RecognitionInstance();
                }
            }
        }
        return sInstance;
    }

    public void setPoseModelPaths(String caffeModelPath, String dataPath){
        mPoseRec.setModelPath(caffeModelPath,dataPath);
    }

    public void setGestureModelPaths(String caffeModelPath, String dataPath){
        mGestureRec.setModelPath(caffeModelPath,dataPath);
    }

    public void setSmileModelPaths(String caffeModelPath, String dataPath){
        mSmileRec.setModelPath(caffeModelPath,dataPath);
    }

    public void startPoseDetect(){
        mPoseRec.startDetect();
    }

    public void stopPoseDetect(){
        mPoseRec.stopDetect();
    }

    public void startGestureDetect(){
        mGestureRec.startDetect();
    }

    public void stopGestureDetect(){
        mGestureRec.stopDetect();
    }

    /**
     * The listener is set before detection starts, so a smile found on the first frame can be
     * reported; stopSmileDetect clears it only after stopping.
     */
    public void startSmileDetect(IDetectListener listener){
        mSmileRec.setListener(listener);
        mSmileRec.startDetect();
    }

    public void stopSmileDetect(){
        mSmileRec.stopDetect();
        mSmileRec.setListener(null);
    }

    private void stopAll(){
        stopPoseDetect();
        stopGestureDetect();
        stopSmileDetect();
    }

    public float poseScore(int index){
        return mPoseRec.score(index);
    }

    public float gestureScore(String type){
        return mGestureRec.score(type);
    }

    public boolean gestureTrack(String node, boolean enable){
        return mGestureRec.gestureTrack(node,enable);
    }

    public String getGestureResult(){
        return mGestureRec.getResultForNow();
    }

    public String getGestureStatus(){
        return mGestureRec.getStatus();
    }
    public String getPoseStatus(){
        return mPoseRec.getStatus();
    }

    public String getSmileStatus(){
        return mSmileRec.getStatus();
    }

    public final boolean isSmileEnable(){
        return mSmileRec.isEnabled;
    }

    /**
     * Stops every recognizer before releasing them; the native hand tracker is uninitialised after
     * the gesture recognizer's own release.
     */
    public void release() {
        stopAll();
        mPoseRec.release();
        mGestureRec.release();
        mGestureRec.releaseNativeTracker();
        mSmileRec.release();
    }

    public final void updateCameraInfo(int facing, int orientation){
        XLog.d(TAG, "updateCameraInfo facing = " + facing + " orientation = "+orientation);
        mPoseRec.updateCameraInfo(facing,orientation);
        mGestureRec.updateCameraInfo(facing,orientation);
        mSmileRec.updateCameraInfo(facing,orientation);
    }

    public final void updataGestureViewSize(int width, int height) {
        XLog.d(TAG, "updataGestureViewSize width = " + width + " height = "+height);
        mGestureRec.updataViewSize(width,height);
    }

    public final void updateCameraPreviewSize(Camera.Size previewSize){
        XLog.d(TAG, "updateCameraPreviewSize previewSize = " + (previewSize==null?"null":previewSize.width+"_"+previewSize.height));
        mPoseRec.updateCameraPreviewSize(previewSize);
        mGestureRec.updateCameraPreviewSize(previewSize);
        mSmileRec.updateCameraPreviewSize(previewSize);
    }

    public final void onFrame(byte[] data, int width, int height){
        mPoseRec.onFrame(data,width,height);
        mGestureRec.onFrame(data,width,height);
    }

    public final void onSmileDetectFrame(int[][] dataList, int width, int height){
        mSmileRec.onFrame(dataList,width,height);
    }

}
