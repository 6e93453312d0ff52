/*
 * Drives the pose, gesture and smile recognizers against an XMediaPoseManager subclass whose
 * answers each test sets through plain fields, under Robolectric. A test gives the engine to a
 * recognizer's xMediaManager and marks it supported. It then feeds NV21 frames through onFrame, or
 * face crops through TrackProcessor.onExtraProcessYUV. Detection runs off the calling thread, so
 * each test polls mRunning through await before it reads a result. After every test, reset clears
 * the RecognitionInstance singleton, the static track results and the TRACKING_SUPPORT flag,
 * because static state would otherwise leak into the next test.
 */
package com.alipay.android.phone.track;

import static org.junit.Assert.*;

import android.hardware.Camera;

import com.alipay.android.phone.alice.GameProcessor;
import com.alipay.android.phone.glrender.RenderProcessor;
import com.alipay.streammedia.cvengine.CVNativeEngineApi;
import com.alipay.streammedia.cvengine.poseData.RectInfo;
import com.ant.phone.falcon.arplatform.FalconARKitRecManager;
import com.ant.phone.falcon.arplatform.FalconTrackObjInfo;
import com.ant.phone.falcon.arplatform.face.FalconFaceInfo;
import com.ant.phone.xmedia.manager.XMediaPoseManager;
import com.ant.phone.xmedia.params.AFrame;
import com.ant.phone.xmedia.params.BoundingBox;
import com.ant.phone.xmedia.params.ErrorInfo;
import com.ant.phone.xmedia.params.XMediaDetectResult;
import com.ant.phone.xmedia.params.XMediaResponse;
import com.ant.phone.xmedia.params.XMediaResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecognitionTest {
    /** The CV engine as a device that has it would answer. */
    static class Engine extends XMediaPoseManager {
        /**
         * support answers isSupported, initOk answers init, smile answers smileDetect, and next is
         * the response gestureDetect returns. width and height record the frame size that
         * poseScore last received, so a test can check whether the preview dimensions were
         * swapped.
         */
        boolean support = true, initOk = true, smile;
        XMediaResponse next;
        int width, height;

        @Override public boolean isSupported(int mode) { return support; }
        @Override public boolean init(int mode, String scene, String modelId, String[] paths) { return initOk; }
        @Override public XMediaResponse gestureDetect(AFrame f, float[] roi, int o, HashMap<String, Object> opt) { return next; }
        @Override public boolean smileDetect(AFrame f, float[] roi, int o, HashMap<String, Object> opt) { return smile; }
        @Override public float poseScore(List<XMediaResult> r, Integer i, int w, int h, boolean m) { width = w; height = h; return 0.5f; }
    }

    /**
     * JUnit builds a new test instance for each test method, so every test starts with an engine
     * whose support and initOk are true and whose next is null.
     */
    final Engine engine = new Engine();

    @After
    public void reset() {
        // Static and singleton state outlives the test instance, so it is cleared here; otherwise
        // a smile recognizer or a queued track result from one test would reach the next.
        RecognitionInstance.destroyInstance();
        FalconARKitRecManager.putTrackResult(null);
        CVNativeEngineApi.putTrack(null);
        RecognitionGesture.TRACKING_SUPPORT = false;
    }

    static void await(RecognitionBase<?, ?, ?> rec) throws InterruptedException {
        // Polls every 20 ms for at most 250 rounds, about five seconds, and returns as soon as
        // mRunning turns false. On timeout it returns silently, so a stuck detection shows up as a
        // failing assertion afterwards.
        for (int i = 0; i < 250 && rec.mRunning.get(); i++) {
            Thread.sleep(20);
        }
    }

    @Test
    public void statusFollowsSupportModelPathsAndInit() {
        RecognitionHPose pose = new RecognitionHPose();
        pose.xMediaManager = engine;
        // Without support the status is NotSupport. With support but no model paths set it stays
        // Initializing.
        engine.support = false;
        assertEquals("NotSupport", pose.getStatus());
        engine.support = true;
        assertEquals("Initializing", pose.getStatus());
        // Once paths are set, init's result decides the status: a failing init gives NotSupport
        // and a passing one gives Ready.
        pose.setModelPath("model", "data");
        engine.initOk = false;
        assertEquals("NotSupport", pose.getStatus());
        engine.initOk = true;
        assertEquals("Ready", pose.getStatus());
        // Once Ready, a later unsupported answer no longer changes the status; only release brings
        // it back to NotSupport.
        engine.support = false;
        assertEquals("Ready", pose.getStatus());
        pose.release();
        assertEquals("NotSupport", pose.getStatus());
    }

    @Test
    public void scoreNeedsReadinessAndDetectionAndSwapsARotatedPreview() {
        RecognitionHPose pose = new RecognitionHPose();
        // With no engine the score is -1; with an engine and a result but before startDetect it is
        // 0.
        assertEquals(-1f, pose.score(0), 0);
        pose.xMediaManager = engine;
        pose.isSupported = true;
        pose.xMediaResults = new ArrayList<>(Collections.singletonList(new XMediaResult()));
        assertEquals(0f, pose.score(0), 0);
        pose.startDetect();
        // The preview is 1280x720 and the camera info carries 90, so poseScore receives width 720
        // and height 1280, the swapped pair.
        pose.updateCameraPreviewSize(Camera.open().new Size(1280, 720));
        pose.updateCameraInfo(1, 90);
        assertEquals(0.5f, pose.score(0), 0);
        assertEquals(720, engine.width);
        assertEquals(1280, engine.height);
    }

    @Test
    public void aGestureFrameGivesItsResultInViewPixelsUntilAFailedFrameClearsIt() throws Exception {
        RecognitionGesture gesture = new RecognitionGesture();
        gesture.xMediaManager = engine;
        gesture.isSupported = true;
        // The view is 720x1280. Scaling the box (0.25, 0.5, 0.5, 0.25) by width for x and width
        // and by height for y and height gives 0.25*720=180, 0.5*1280=640, 0.5*720=360 and
        // 0.25*1280=320, the bbox expected below.
        gesture.updataViewSize(720, 1280);
        gesture.updateCameraInfo(0, 90);
        XMediaDetectResult fist = new XMediaDetectResult();
        fist.mLabel = "fist";
        fist.mConfidence = 0.5f;
        fist.mBoundingBox = new BoundingBox(0.25f, 0.5f, 0.5f, 0.25f);
        engine.next = new XMediaResponse();
        engine.next.mErrInfo = new ErrorInfo(0, "");
        engine.next.mResult.add(fist);
        // A 4x4 NV21 frame takes 4*4*3/2 = 24 bytes: a full luma plane plus an interleaved chroma
        // plane at half size.
        byte[] nv21 = new byte[4 * 4 * 3 / 2];
        // Before startDetect a frame is ignored and no executor is created.
        gesture.onFrame(nv21, 4, 4);
        assertNull(gesture.mThreadExexutor);
        gesture.startDetect();
        gesture.onFrame(nv21, 4, 4);
        await(gesture);
        assertEquals("{\"confidence\":0.5,\"bbox\":[180.0,640.0,360.0,320.0],\"label\":\"fist\"}", gesture.getResultForNow());
        // A response with a nonzero error code clears the previous result, so getResultForNow
        // falls back to an empty JSON object.
        engine.next = new XMediaResponse();
        engine.next.mErrInfo = new ErrorInfo(1, "failed");
        gesture.onFrame(nv21, 4, 4);
        await(gesture);
        assertEquals("{}", gesture.getResultForNow());
        gesture.release();
    }

    @Test
    public void aTrackedHandThatStaysPutKeepsItsBoxOnAWideFrame() throws Exception {
        RecognitionGesture gesture = new RecognitionGesture();
        gesture.xMediaManager = engine;
        gesture.isSupported = true;
        gesture.updataViewSize(720, 1280);
        gesture.updateCameraInfo(0, 90);
        XMediaDetectResult fist = new XMediaDetectResult();
        fist.mLabel = "fist";
        fist.mBoundingBox = new BoundingBox(0.25f, 0.5f, 0.5f, 0.25f);
        engine.next = new XMediaResponse();
        engine.next.mErrInfo = new ErrorInfo(0, "");
        engine.next.mResult.add(fist);
        // On an 8x4 frame the box is x 4, y 1, 2x2 pixels in the tracker's coordinates.
        RectInfo hand = new RectInfo();
        hand.x = 4;
        hand.y = 1;
        hand.width = hand.height = 2;
        // putTrack supplies the rectangle the tracker returns, and TRACKING_SUPPORT switches the
        // tracking path on.
        CVNativeEngineApi.putTrack(hand);
        RecognitionGesture.TRACKING_SUPPORT = true;
        gesture.startDetect();
        byte[] nv21 = new byte[8 * 4 * 3 / 2];
        // The tracked box matches the detected one, so after two frames the result keeps the
        // detected bbox with confidence 1.0, although the detection itself set no confidence.
        for (int i = 0; i < 2; i++) {
            gesture.onFrame(nv21, 8, 4);
            await(gesture);
        }
        assertTrue(gesture.mIsTracking);
        assertEquals("{\"confidence\":1.0,\"bbox\":[180.0,640.0,360.0,320.0],\"label\":\"fist\"}", gesture.getResultForNow());
        gesture.release();
    }

    @Test
    public void aSmileSeenByTheFaceExtraIsReportedOnceAndStopsDetection() throws Exception {
        // A TrackProcessor given a face extra with smileDetect set creates the smile recognizer in
        // RecognitionInstance, which the test then points at the engine.
        GameProcessor game = new GameProcessor(RuntimeEnvironment.getApplication());
        TrackProcessor tp = new TrackProcessor(game, new RenderProcessor(game.getContext()));
        TrackExtraFace extra = new TrackExtraFace();
        extra.smileDetect = true;
        tp.setupTrackExtra(extra);
        RecognitionSmile smile = RecognitionInstance.getInstance().mSmileRec;
        smile.xMediaManager = engine;
        smile.isSupported = true;
        engine.smile = true;
        List<String> events = new ArrayList<>();
        // Smile detection stays off until startSmileDetect registers a listener.
        assertFalse(RecognitionInstance.getInstance().isSmileEnable());
        RecognitionInstance.getInstance().startSmileDetect((event, data) -> events.add(event));
        assertTrue(RecognitionInstance.getInstance().isSmileEnable());
        // Both frames carry a 2x2 face crop, and the engine reports a smile each time. Yet only
        // one smileFound event arrives, because the first hit switches smile detection off.
        for (int i = 0; i < 2; i++) {
            FalconTrackObjInfo info = new FalconTrackObjInfo();
            info.isSuccess = true;
            info.faceInfo = new FalconFaceInfo();
            info.faceInfo.faceCropData = new int[][]{{1, 2, 3, 4}};
            info.faceInfo.nCropWidth = info.faceInfo.nCropHeight = 2;
            FalconARKitRecManager.putTrackResult(info);
            tp.onExtraProcessYUV(new byte[0], 640, 480, false);
            await(smile);
        }
        assertEquals(Collections.singletonList("smileFound"), events);
        assertFalse(RecognitionInstance.getInstance().isSmileEnable());
    }
}
