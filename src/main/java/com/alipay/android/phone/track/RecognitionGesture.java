/*
 * Turns NV21 camera frames into hand-gesture results by switching between the media manager's
 * gesture detector and an optional native hand tracker. onDetect runs detection when not tracking,
 * or when the tracker was last started more than TRACK_INTERVAL ms ago. A hit is stored in
 * mLastGestureResult in pixels with axes swapped and, once gestureTrack has loaded the native
 * library, seeds the tracker through initHandTracker. Between detections, getTrackResult maps the
 * tracker's rectangle back into the same units and wraps it as a response carrying the last
 * detected label. obtainResult then turns the first result into JSON in view coordinates.
 */
package com.alipay.android.phone.track;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.android.phone.slam.ConfigManager;
import com.alipay.android.phone.utils.XLog;
import com.alipay.streammedia.cvengine.CVNativeEngineApi;
import com.alipay.streammedia.cvengine.CVNativeException;
import com.alipay.streammedia.cvengine.poseData.RectInfo;
import com.ant.phone.xmedia.params.AFrame;
import com.ant.phone.xmedia.params.BoundingBox;
import com.ant.phone.xmedia.params.ErrorInfo;
import com.ant.phone.xmedia.params.NV21Frame;
import com.ant.phone.xmedia.params.XMediaDetectResult;
import com.ant.phone.xmedia.params.XMediaResponse;
import com.ant.phone.xmedia.params.XMediaResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RecognitionGesture  extends RecognitionBase<AFrame, byte[], String> {
    /**
     * Static, so once any instance has loaded the native tracker library in gestureTrack, every
     * instance treats tracking as available; only gestureTrack sets it.
     */
    public static boolean TRACKING_SUPPORT = false;
    /**
     * Milliseconds; while tracking, detection re-runs only after this much time has passed since
     * the tracker was last initialised, and the tracker fills the frames in between.
     */
    public static final long TRACK_INTERVAL = 600;

    public boolean mIsTracking = false;
    public boolean mIsNodeTracking = false;
    public String mTrackingNode = null;
    /**
     * Last hand box in frame pixels with axes swapped: mLeft and mWidth scale with frame height,
     * mTop and mHeight with frame width. Detection, tracker init and tracker output all read or
     * write it.
     */
    public BoundingBox mLastGestureResult = null;
    /**
     * Response returned by the last onDetect; getTrackResult also copies the label from its first
     * result.
     */
    public XMediaResponse mLastResponse = null;
    public long mLastInitTrackTime = 0;
    /**
     * Refreshed from mOptions under CAMERA_FACE_KEY; 0 selects one coordinate mapping and any
     * other value selects the horizontally mirrored one.
     */
    public int mCameraFacing = 0;
    public NV21Frame mYUVFrame;

    public RecognitionGesture(){
        // Type 2, the same value isSupport passes to isSupported.
        super(2);
        TAG = "RecognitionGesture";
        XLog.d(TAG,"RecognitionGesture Created.");
    }

    @Override
    public boolean isSupport() {
        return xMediaManager != null && xMediaManager.isSupported(2);
    }

    @Override
    public String[] getModelPath(String caffeModelPath, String dataPath) {
        return new String[]{caffeModelPath, dataPath};
    }

    @Override
    public AFrame obtainFrame(byte[] data, int width, int height) {
        // Keeps one NV21Frame: later calls point it at the new array and size, so a frame returned
        // earlier changes under whoever still holds it.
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
        // Only NV21 frames are handled; anything else yields null.
        if (!(data instanceof NV21Frame)) {
            XLog.e("RecognitionGesture","GestureDetect frame is not yuv frame.");
            return null;
        }

        XMediaResponse response = null;
        NV21Frame frame =(NV21Frame) data;
        if (frame.isValid() && xMediaManager != null && frame.width != 0 && frame.height != 0) {
            // Detection runs on every frame while not tracking. While tracking, it runs only after
            // TRACK_INTERVAL: a tracker started at t=1000 ms is checked again by detection on the
            // first frame after t=1600. Otherwise response stays null and the tracker branch below
            // supplies the result.
            if (!mIsTracking || System.currentTimeMillis() - mLastInitTrackTime > TRACK_INTERVAL) {
                response = xMediaManager.gestureDetect(data, null, cameraOrientation, options);
                // An empty result list counts as no detection, so it neither overwrites the box
                // nor starts the tracker.
                if(response!=null && response.mResult.isEmpty()){
                    response = null;
                }
                handleXnnReuslt(response,frame.width,frame.height);
            }
            if (TRACKING_SUPPORT) {
                if(response == null) {
                    mLastResponse = mIsTracking ? getTrackResult(frame) : response;
                }else {
                    mLastResponse = response;
                    // A fresh detection re-seeds the tracker from the box that handleXnnReuslt
                    // just stored, which also restarts the TRACK_INTERVAL window.
                    initHandTracker(frame);
                }
            }else {
                mLastResponse = response;
            }

            handleGestureTrack(frame.width, frame.height);
            return mLastResponse;
        }
        return null;
    }

    @Override
    public float score(List<XMediaResult> frames, String type, int width, int height) {
        // 调用接口获取分数
        return xMediaManager == null ? 0 : xMediaManager.gestureScore(frames, type);
    }

    /**
     * Builds a JSON string from the first result only: label, confidence and, when a box exists,
     * bbox as [left, top, width, height]. The box is scaled from normalised values to view pixels,
     * so mLeft 0.25 with a view width of 1080 gives 270. An empty list or a non-detect result
     * throws inside the try and is logged, and the method returns the empty string.
     */
    @Override
    public String obtainResult(List<XMediaResult> result) {
        // 解析返回值
        String value = "";
        try {
            XMediaDetectResult ret = (XMediaDetectResult) result.get(0);
            JSONObject json = new JSONObject();

            json.put("label", ret.mLabel);
            json.put("confidence", ret.mConfidence);

            BoundingBox bbox = ret.mBoundingBox;
            if(bbox!=null){
                JSONArray jsonArrayExtend = new JSONArray();
                jsonArrayExtend.add(bbox.mLeft*mViewWidth);
                jsonArrayExtend.add(bbox.mTop*mViewHeight);

                jsonArrayExtend.add(bbox.mWidth*mViewWidth);
                jsonArrayExtend.add(bbox.mHeight*mViewHeight);

                json.put("bbox",jsonArrayExtend);
            }
            value = json.toJSONString();
        } catch (Exception e) {
            XLog.e(TAG, "obtainResult error", e);
        }

        return value;
    }

    /**
     * Stores the first detection's normalised box as pixels, scaling left and width by frame
     * height and top and height by frame width. For a 640x480 frame, mLeft 0.5 becomes 240 and
     * mTop 0.5 becomes 320. The existing BoundingBox is reused rather than allocated per frame.
     */
    private void handleXnnReuslt(XMediaResponse response,int frameWidth,int frameHeight){
        // 从xnn的结果解析出bbox信息
        if(response==null){
            return;
        }
        if (response.mResult.isEmpty()) {
            XLog.e(TAG, "handleXnnReuslt response's result is empty.");
            return;
        }

        if (mLastGestureResult == null) {
            mLastGestureResult = new BoundingBox(0, 0, 0, 0);
        }
        XMediaDetectResult ret = (XMediaDetectResult) response.mResult.get(0);
        mLastGestureResult.mLeft = ret.mBoundingBox.mLeft * frameHeight;
        mLastGestureResult.mTop = ret.mBoundingBox.mTop * frameWidth;
        mLastGestureResult.mWidth = ret.mBoundingBox.mWidth * frameHeight;
        mLastGestureResult.mHeight = ret.mBoundingBox.mHeight * frameWidth;
    }

    /**
     * On first use, needs the SLAM bundle and a successful native library load, after which
     * TRACKING_SUPPORT stays true. If either fails, it returns false and leaves mIsNodeTracking
     * and mTrackingNode unchanged. Otherwise both are overwritten with the arguments, including
     * when enable is false.
     */
    public boolean gestureTrack(String node, boolean enable) {
        if(!TRACKING_SUPPORT){
            if(!ConfigManager.getInstance().isSlamBundleExist()) {
                XLog.d(TAG, "RecognitionGesture handtracking not support.");
                return false;
            }
            try {
                CVNativeEngineApi.loadLibrariesOnce(null);
                TRACKING_SUPPORT = true;
                XLog.d(TAG, "RecognitionGesture handtracking enabled.");
            } catch (CVNativeException e) {
                e.printStackTrace();
                XLog.d(TAG, "RecognitionGesture loadLibrariesOnce failed:" + e.toString());
                return false;
            }
        }
        XLog.d(TAG,"RecognitionGesture gestureTrack status, nodeId:"+node+", enable:" + enable);
        mIsNodeTracking = enable;
        mTrackingNode = node;
        return true;
    }

    /**
     * Converts the swapped-axis box back to frame axes for the native tracker. With a 640x480
     * frame and a box of left 100, top 50, width 80, height 60, facing 0 gives x 50, y
     * 480-(100+80)=300, width 60, height 80. Other facings mirror x to 640-(50+60)=530.
     */
    private void initHandTracker(NV21Frame frame) {
        if (mOptions.containsKey(CAMERA_FACE_KEY)) {
            mCameraFacing = (Integer) mOptions.get(CAMERA_FACE_KEY);
        }
        RectInfo rectInfo = new RectInfo();
        if(mCameraFacing == 0) {
            rectInfo.x = mLastGestureResult.mTop;
            rectInfo.y = frame.height - (mLastGestureResult.mLeft + mLastGestureResult.mWidth);
            rectInfo.width = mLastGestureResult.mHeight;
            rectInfo.height = mLastGestureResult.mWidth;
        }else {
            rectInfo.x = frame.width - (mLastGestureResult.mTop + mLastGestureResult.mHeight);
            rectInfo.y = frame.height - (mLastGestureResult.mLeft + mLastGestureResult.mWidth);
            rectInfo.width = mLastGestureResult.mHeight;
            rectInfo.height = mLastGestureResult.mWidth;
        }

        // Tracking is marked and timestamped before the native call; if the call throws, the flag
        // is cleared but the timestamp stays.
        mIsTracking = true;
        mLastInitTrackTime = System.currentTimeMillis();
        try {
            CVNativeEngineApi.HandTrackerInit_CV(frame.data, frame.width, frame.height, frame.width,rectInfo);
        } catch (CVNativeException e) {
            XLog.e(TAG,"RecognitionGesture HandTrackerInit_CV error:"+e.toString());
            mIsTracking = false;
        }
    }

    /**
     * Uninitialises the native tracker only when the library was loaded; errors are logged, not
     * rethrown.
     */
    public void releaseNativeTracker() {
        if(TRACKING_SUPPORT){
            try {
                XLog.d(TAG,"RecognitionGesture handTrackerUninit_CV");
                CVNativeEngineApi.handTrackerUninit_CV();
            } catch (CVNativeException e) {
                e.printStackTrace();
                XLog.d(TAG, "CVNativeEngineApi handTrackerUninit_CV error:" + e.toString());
            }
        }
    }

    private void handleGestureTrack(float width, float height) {

        if (mIsNodeTracking  && mLastResponse != null && mLastGestureResult != null) {
            BoundingBox bbox = new BoundingBox(mLastGestureResult.mLeft, mLastGestureResult.mTop,
                    mLastGestureResult.mWidth, mLastGestureResult.mHeight);
            bbox.mLeft = bbox.mLeft / height * mViewWidth;
            bbox.mTop = bbox.mTop / width * mViewHeight;
            bbox.mWidth = bbox.mWidth / height * mViewWidth;
            bbox.mHeight = bbox.mHeight / width * mViewHeight;
        }
    }

    /**
     * Runs the native tracker on this frame and rebuilds a detection-shaped response from its
     * rectangle. Any failure clears mIsTracking and returns null, so the next onDetect runs
     * detection again. Failures are an exception, no rectangle, a lost target, or no previous
     * response or result to take the label from.
     */
    private XMediaResponse getTrackResult(NV21Frame frame) {

        RectInfo resultRect;
        try {
            resultRect = CVNativeEngineApi.TrackHand_CV(frame.data, frame.width, frame.height,frame.width);
        } catch (CVNativeException e) {
            mIsTracking = false;
            XLog.e(TAG,"CVNativeEngineApi TrackHand_CV error:"+e.toString());
            e.printStackTrace();
            return null;
        }
        if (resultRect == null || resultRect.isLost || mLastResponse==null) {
            mIsTracking = false;
            XLog.d(TAG,"CVNativeEngineApi TrackHand_CV failed.");
            return null;
        }

        if(mLastResponse.mResult.isEmpty()){
            mIsTracking = false;
            XLog.e(TAG,"getTrackResult mLastResponse's result is empty.");
            return null;
        }

        if (mOptions.containsKey(CAMERA_FACE_KEY)) {
            mCameraFacing = (Integer) mOptions.get(CAMERA_FACE_KEY);
        }

        if (mLastGestureResult == null) {
            mLastGestureResult = new BoundingBox(0, 0, 0, 0);
        }
        // Inverse of initHandTracker's mapping: continuing its example, facing 0 with x 50, y 300,
        // width 60, height 80 on 640x480 gives back left 480-300-80=100, top 50, width 80, height
        // 60.
        if(mCameraFacing == 0) {
            mLastGestureResult.mLeft = frame.height - resultRect.y- resultRect.height;
            mLastGestureResult.mTop = resultRect.x;
            mLastGestureResult.mWidth = resultRect.height;
            mLastGestureResult.mHeight = resultRect.width;
        }else {
            mLastGestureResult.mLeft = frame.height - resultRect.y- resultRect.height;
            mLastGestureResult.mTop = frame.width - resultRect.x-resultRect.width;
            mLastGestureResult.mWidth = resultRect.height;
            mLastGestureResult.mHeight = resultRect.width;
        }

        XMediaResponse response = new XMediaResponse();
        response.mErrInfo = new ErrorInfo(0, "no error");
        XMediaDetectResult ret = new XMediaDetectResult();
        ret.mLabel = ((XMediaDetectResult) mLastResponse.mResult.get(0)).mLabel;
        // Tracked boxes carry a fixed confidence of 1.0 and reuse the last detected label.
        ret.mConfidence = 1.0f;
        // Left and width were built from frame.height and top and height from frame.width, as in
        // handleXnnReuslt, so they are normalised the same way.
        ret.mBoundingBox = new BoundingBox(mLastGestureResult.mLeft / frame.height,
                mLastGestureResult.mTop / frame.width,
                mLastGestureResult.mWidth / frame.height,
                mLastGestureResult.mHeight / frame.width);
        response.mResult = new ArrayList<>();
        response.mResult.add(ret);


        return response;
    }

}
