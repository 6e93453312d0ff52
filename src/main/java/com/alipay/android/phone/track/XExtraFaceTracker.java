/*
 * Adds face tracking through the Falcon AR kit as an extra tracker. start configures a normal or
 * smile face target with a face count, and starts recognition only if tracking is supported. Each
 * frame goes to trackFrame; in smile mode the face crop data is copied into reused buffers for
 * smile detection. The result goes to FaceTrackController, which binds face track ids to render
 * nodes, applies their transforms and raises onFaceTrack only when counts change. onDestroy stops
 * recognition and, when independent, releases the engine.
 */
package com.alipay.android.phone.track;

import android.hardware.Camera;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.alipay.android.phone.alice.GameProcessor;
import com.alipay.android.phone.glrender.RenderProcessor;
import com.alipay.android.phone.utils.XLog;
import com.alipay.android.phone.wallet.ant3d.widget.IndependentState;
import com.ant.phone.falcon.ar.brain.FrameInfo;
import com.ant.phone.falcon.arplatform.FalconARKitRecManager;
import com.ant.phone.falcon.arplatform.FalconTrackObjInfo;
import com.ant.phone.falcon.arplatform.FalconTrackTarget;
import com.ant.phone.falcon.arplatform.face.FalconFaceInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class XExtraFaceTracker extends XExtraTracker {
    public static final String TAG = "XExtraFaceTracker";
    public TrackExtraFace mExtra;
    public FalconARKitRecManager mTrackManager;
    public FrameInfo mTrackFrameInfo = new FrameInfo();
    public FaceTrackController mFaceTrackController;
    /**
     * Copied from the extra in start; decides the target type and whether crops go to smile
     * detection.
     */
    public boolean isSmile = false;
    /**
     * Null here; returned by copyData for face counts outside 1 to 3 and passed on when the copy
     * throws.
     */
    public int[][] mFaceEmptyData = null;
    /**
     * Outer arrays for one, two and three faces, kept and refilled by copyData so each frame
     * reuses them.
     */
    public int[][] mFaceCropData1 = new int[1][];
    public int[][] mFaceCropData2 = new int[2][];
    public int[][] mFaceCropData3 = new int[3][];
    /**
     * Counts every frame processed while enabled, throttling the success log to every 30th frame.
     */
    public long frameCount = 0;
    /**
     * True after an empty result, so only the first empty frame of a run is logged.
     */
    public boolean preEmpty = false;

    public XExtraFaceTracker(GameProcessor gameProcessor, RenderProcessor renderProcessor, TrackExtraFace extra) {
        super(gameProcessor, renderProcessor);
        XLog.d(TAG, "new XExtraFaceTracker");
        this.mExtra = extra;
        mTrackManager = FalconARKitRecManager.getInstance();
        XLog.d(TAG, "new XExtraFaceTracker end");
    }

    @Override
    public int getExtraMode() {
        // -1 when built without an extra.
        return this.mExtra == null ? -1 : this.mExtra.mode;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        XLog.d(TAG, "XExtraFaceTracker onCreate");
        XLog.d(TAG, "XExtraFaceTracker onCreate end");
    }

    @Override
    public void start() {
        super.start();
        if (mExtra == null) {
            XLog.d(TAG, "XExtraFaceTracker start error");
        } else {
            FalconTrackTarget target = new FalconTrackTarget();
            // Smile detection picks the FalconFaceSmile target, otherwise FalconFaceNormal.
            isSmile = mExtra.smileDetect;
            if (isSmile) {
                target.trackMode = FalconTrackTarget.FalconTrackMode.FalconFaceSmile;
            } else {
                target.trackMode = FalconTrackTarget.FalconTrackMode.FalconFaceNormal;
            }
            target.faceNum = mExtra.faceNum;
            // Recognition starts only when startTracking reports support.
            boolean faceSupport = mTrackManager.startTracking(target); //开始跟踪
            if (faceSupport)
                mTrackManager.startRecognize(); //开始识别
            XLog.d(TAG, "start faceSupport = " + faceSupport);
        }
    }

    @Override
    public void onExtraProcessYUV(byte[] data, int width, int height, boolean cropVertical) {
        // Built on the first frame, not in onCreate.
        if (mFaceTrackController == null) {
            mFaceTrackController = new FaceTrackController();
        }
        // While disabled, each frame reports zero faces, which clears all bindings and can fire
        // onFaceTrack with faceCount 0.
        if (!enableTrack) {
            mFaceTrackController.onFaceTrackInfo(0, null, null, null, 0);
            return;
        }
        // One FrameInfo is reused for every frame and holds a reference to the caller's buffer.
        mTrackFrameInfo.data = data;
        mTrackFrameInfo.width = width;
        mTrackFrameInfo.height = height;
        FalconTrackObjInfo trackObjInfo = mTrackManager.trackFrame(mTrackFrameInfo, null);
        if (trackObjInfo != null && trackObjInfo.isSuccess && trackObjInfo.faceInfo != null && trackObjInfo.faceInfo.faceCropData != null) {
            // Crops reach smile detection only when the target is a smile target and
            // RecognitionInstance has smile enabled.
            if (isSmile && RecognitionInstance.getInstance().isSmileEnable()) {
                FalconFaceInfo faceInfo = trackObjInfo.faceInfo;
                int[][] cropData = mFaceEmptyData;
                try {
                    cropData = copyData(faceInfo.faceCropData);
                } catch (Exception e) {
                    XLog.e(TAG, "data error", e);
                }
                RecognitionInstance.getInstance().onSmileDetectFrame(cropData, faceInfo.nCropWidth, faceInfo.nCropHeight);
            }
        }
        // Counted for every enabled frame, found or not.
        frameCount++;
        if (trackObjInfo != null && trackObjInfo.isSuccess && trackObjInfo.faceInfo != null) {
            preEmpty = false;
            FalconFaceInfo faceInfo = trackObjInfo.faceInfo;
            mFaceTrackController.onFaceTrackInfo(faceInfo.faceNum, faceInfo.faceTrackid, faceInfo.faceMatrix, faceInfo.faceRect, trackObjInfo.markerWidth);
            if (frameCount % 30 == 0) {
                XLog.d(TAG, "TrackResult : num  = " + faceInfo.faceNum
                        + " faceTrackid = " + Arrays.toString(faceInfo.faceTrackid)
                        + " markerWidth = " + trackObjInfo.markerWidth);
            }
        } else {
            mFaceTrackController.onFaceTrackInfo(0, null, null, null, 0);
            // Logs only on the switch from faces to none.
            if (!preEmpty) {
                XLog.d(TAG, "TrackResult : num 0 ");
            }
            preEmpty = true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Recognition is stopped on every destroy.
        mTrackManager.stopRecognize(); //取消当前Recognize的模式
        // The shared engine is released only in independent state.
        if (IndependentState.independent()) {
            mTrackManager.releaseFalconEngine();
        }
        XLog.d(TAG, "onDestroy");
    }

    /**
     * Copies each face's crop into the buffer set for that face count, reallocating an inner array
     * only when its length changes. Example: two faces of lengths 100 and 120 allocate once and
     * are refilled in place next frame. The returned arrays are overwritten on the next call.
     */
    private int[][] copyData(int[][] data) {
        int[][] cropData = mFaceEmptyData;
        int length = data.length;
        switch (length) {
            case 1:
                cropData = mFaceCropData1;
                break;
            case 2:
                cropData = mFaceCropData2;
                break;
            case 3:
                cropData = mFaceCropData3;
                break;
            // Counts outside 1 to 3 return mFaceEmptyData uncopied.
            default:
                return cropData;
        }
        for (int i = 0; i < length; i++) {
            int nLen = data[i].length;
            boolean needNew = cropData[i] == null || cropData[i].length != nLen;

            if (needNew) {
                cropData[i] = new int[nLen];
            }
            System.arraycopy(data[i], 0, cropData[i], 0, nLen);
        }
        return cropData;
    }



    /**
     * Keeps face-to-node bindings stable across frames and reports the tracked nodes to script.
     */
    public class FaceTrackController {
        /**
         * Maps a face track id to the render node it drives.
         */
        public Map<Integer, String> faceNodeMap = new HashMap<Integer, String>();
        /**
         * Last marker width sent to the game, so it is only resent on change.
         */
        public int mMarkSize = 0;
        /**
         * faceCount and trackedCount hold the previous frame's values for change detection.
         */
        public int faceCount = 0;
        public int trackedCount = 0;

        private FaceTrackController() {
        }

        /**
         * Tranform model position from camera coordination into render node in OpenGL world
         * NOTE: the frontcamera is mirrored, be sure to manipulate the model Matrix if mirrored.
         * @param node
         * @param transformMatrix
         * @param isMirrored
         */
        private void transformNode(String node, float[] transformMatrix, boolean isMirrored) {
            float[] mirrorMatrix = isMirrored ? mGameProcessor.getAliceMirrorMatrix(transformMatrix) : transformMatrix;
            mGameProcessor.aliceSetModelTransform(node, mirrorMatrix, 1);
        }

        /**
         * image is mirrored and we have to map each modelMatrix after tracked.
         * @param faceCount : number of faces  being tracked
         * @param faceIds: id of each face
         * @param faceMatrixs: modelMatrix of each face, can be set for nodes.
         * @param faceRect: contain position of the face(don't use now)
         * @param width: marker width
         */
        public void onFaceTrackInfo(int faceCount, int[] faceIds, float[][] faceMatrixs, float[][] faceRect, int width) {
            // Stays empty if JSON building throws; the event is still fired with it.
            String msg = "";
            // No faces or no ids drops every binding.
            if (faceCount > 0 && faceIds != null) {
                String nodes[] = mGameProcessor.getAliceFaceTrackNodes();
                boolean contain = (nodes != null && nodes.length > 0);
                if (contain) {  //哪些node需要相应faceTrack的结果。
                    // Applied only when faces and nodes are both present.
                    if (width != mMarkSize) {
                        mMarkSize = width;
                        mGameProcessor.aliceSetMarkerSize(mMarkSize);
                    }

                    Camera.CameraInfo cameraInfo = mRenderProcessor.getCameraInfo();
                    // Front-camera frames are mirrored, so their matrices are mirrored before use.
                    boolean isMirrored = cameraInfo != null && cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;  //处理前置摄像头的特殊逻辑
                    try {
                        Iterator<Map.Entry<Integer, String>> iterator = faceNodeMap.entrySet().iterator();
                        // Searches run on unmarked copies, since the marks below break the
                        // ascending order that binarySearch needs.
                        String[] sortedNodes = nodes.clone();
                        int[] sortedIds = faceIds.clone();

                        // First pass keeps bindings whose id and node both still appear, applies
                        // their matrix and marks them consumed, with the marks written into nodes
                        // and faceIds themselves; other bindings are removed.
                        while (iterator.hasNext()) {
                            Integer trackId = iterator.next().getKey();
                            String faceNode = faceNodeMap.get(trackId);
                            boolean contains = false;
                            int indexNode = Arrays.binarySearch(sortedNodes, faceNode);
                            int index = Arrays.binarySearch(sortedIds, trackId.intValue());  //binarySearch要求faceIds为升序
                            if (indexNode >= 0 && index >= 0) {
                                // The index found in the cloned ids is also valid in faceMatrixs,
                                // because the clone keeps the same order.
                                transformNode(faceNode, faceMatrixs[index], isMirrored);
                                nodes[indexNode] = "";
                                faceIds[index] = -1;
                                contains = true;
                            }
                            if (!contains) {
                                iterator.remove();
                            }
                        }

                        // Second pass pairs the remaining ids in order with the remaining nodes.
                        // Example: nodes [a,b], ids [5,7], map {5:a}: pass one leaves nodes ["",b]
                        // and ids [-1,7]; here id 7 skips the empty node and binds to b.
                        int j = 0;
                        for (int i = 0; i < faceCount && j < nodes.length; ) {  //继续将没有replace 的nodes配置到需要的faceids。忽略那些在faceNodeMap标记过的faceids。
                            if (faceIds[i] == -1) {  //如果该faceid已经被map过,则pass
                                i++;
                                continue;
                            }
                            // An empty node name advances only j, so a face waits for the next
                            // free node; faces left over when nodes run out stay unbound.
                            if(!TextUtils.isEmpty(nodes[j])){
                                transformNode(nodes[j], faceMatrixs[i], isMirrored);
                                faceNodeMap.put(faceIds[i], nodes[j]);
                                i++;
                            }
                            j++;
                        }
                    } catch (Throwable tr) {
                        XLog.e(TAG, "onFaceTrack exception:", tr);
                    }
                } else {
                    // No configured nodes drops every binding.
                    faceNodeMap.clear();
                }
            } else {
                faceNodeMap.clear();
            }

            int trackedCount = faceNodeMap.size();
            // 没变化时不callback, 相同faceCount, trackedNodes callback也只有一次
            if (this.faceCount !=  faceCount || this.trackedCount != trackedCount) {
                this.trackedCount = trackedCount;
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("faceCount", faceCount);
                    jsonObject.put("trackedNodes", faceNodeMap.values().toArray());
                    msg = jsonObject.toJSONString();
                    XLog.d(TAG, "onFaceTrack:" + msg);
                } catch (Throwable tr) {
                    XLog.e(TAG, "onFaceTrack exception", tr);
                }
                // Fired once per change in face count or bound count.
                mGameProcessor.aliceOnJsEvent("onFaceTrack", msg);
            }
            // Stored on every call, so the next frame is compared against this one.
            this.faceCount = faceCount;
        }
    }
}
