// Stand-in for the Falcon AR native face engine: it cannot see faces, so while tracking it reports for the next frame what putTrackResult handed in (the faces a camera would show), logged under "Device".
package com.ant.phone.falcon.arplatform;

import android.util.Log;

import com.ant.phone.falcon.ar.brain.FrameInfo;

public class FalconARKitRecManager {
    private static final FalconARKitRecManager INSTANCE = new FalconARKitRecManager();
    private static FalconTrackObjInfo sNext;
    public FalconTrackTarget mTarget;
    public boolean mRecognizing;

    public static FalconARKitRecManager getInstance() {
        return INSTANCE;
    }

    /** Hook: the result of the next tracked frame; null for a frame without faces. */
    public static synchronized void putTrackResult(FalconTrackObjInfo info) {
        sNext = info;
    }

    public boolean isSupportFace() {
        return true;
    }

    public synchronized boolean startTracking(FalconTrackTarget target) {
        mTarget = target;
        Log.i("Device", "face engine tracks " + target.trackMode + " x" + target.faceNum);
        return true;
    }

    public void startRecognize() {
        mRecognizing = true;
    }

    public void stopRecognize() {
        mRecognizing = false;
    }

    public synchronized void releaseFalconEngine() {
        mTarget = null;
    }

    /** Null unless tracking; otherwise the handed-in result, consumed by this frame. */
    public FalconTrackObjInfo trackFrame(FrameInfo frame, Object options) {
        synchronized (FalconARKitRecManager.class) {
            if (mTarget == null) {
                return null;
            }
            FalconTrackObjInfo info = sNext;
            sNext = null;
            Log.i("Device", "face frame " + frame.width + "x" + frame.height + ": "
                    + (info == null || info.faceInfo == null ? 0 : info.faceInfo.faceNum) + " faces");
            return info;
        }
    }
}
