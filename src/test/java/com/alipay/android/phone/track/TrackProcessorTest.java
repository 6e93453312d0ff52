/*
 * Exercises TrackProcessor under Robolectric in three areas. First, how a TrackMode picks a
 * tracker slot and configures RenderProcessor and GameProcessor. Second, how the face extra maps
 * face ids to scene nodes and raises onFaceTrack events. Third, how the gyroscope tracker turns
 * rotation-vector readings into a camera transform. Each test instance builds its own
 * GameProcessor, RenderProcessor and TrackProcessor and watches their fields, such as mJsEvents,
 * mModelTransforms and mCameraTransform. Sensor readings come from shadow sensors added to the
 * SensorManager; face frames are queued with FalconARKitRecManager.putTrackResult and consumed by
 * onExtraProcessYUV.
 */
package com.alipay.android.phone.track;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.Matrix;

import com.alipay.android.phone.alice.GameProcessor;
import com.alipay.android.phone.glrender.RenderProcessor;
import com.ant.phone.falcon.arplatform.FalconARKitRecManager;
import com.ant.phone.falcon.arplatform.FalconTrackObjInfo;
import com.ant.phone.falcon.arplatform.face.FalconFaceInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class TrackProcessorTest {
    final Application app = RuntimeEnvironment.getApplication();
    final GameProcessor game = new GameProcessor(app);
    final RenderProcessor render = new RenderProcessor(app);
    final TrackProcessor tp = new TrackProcessor(game, render);
    final SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);

    @After
    public void reset() {
        FalconARKitRecManager.putTrackResult(null);
        // The independent executor is static, so a test that sets it would otherwise redirect
        // async work in later tests.
        ThreadExecutor.sIndependentExecutor = null;
    }

    static TrackMode mode(int m) {
        // Mode 1 gets a TrackModeSensor, mode 2 a TrackModeImage and any other number a base
        // TrackMode, with the number stored in mode.
        TrackMode t = m == 1 ? new TrackModeSensor() : m == 2 ? new TrackModeImage() : new TrackMode();
        t.mode = m;
        return t;
    }

    Sensor sensor(int type) {
        // Adds a shadow sensor of this type to the SensorManager so that listeners registered for
        // it receive the events sent by read.
        Sensor s = ShadowSensor.newInstance(type);
        shadowOf(sensors).addSensor(s);
        return s;
    }

    void read(Sensor s, float... values) {
        // Builds an event with the given values and delivers it to the listeners registered on
        // that sensor.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(s, values).build(), s);
    }

    /** A game rotation vector for a turn about x. */
    static float[] aboutX(double degrees) {
        // The vector part of a unit quaternion for a turn of θ about x is (sin(θ/2), 0, 0);
        // Android derives the scalar part when only three values are given. For 40 degrees the x
        // value is sin 20° ≈ 0.342.
        return new float[]{(float) Math.sin(Math.toRadians(degrees / 2)), 0, 0};
    }

    /** One frame in which the face engine sees faces with these ids; face i's matrix has x = id. */
    void faces(boolean cropVertical, int... ids) {
        // markerWidth 640 is expected to reach game.mMarkerSize. Each matrix is the identity with
        // translation x (index 12 in OpenGL column-major order) set to the face id, so a node's
        // transform shows which face it follows.
        FalconTrackObjInfo info = new FalconTrackObjInfo();
        info.isSuccess = true;
        info.markerWidth = 640;
        info.faceInfo = new FalconFaceInfo();
        info.faceInfo.faceNum = ids.length;
        info.faceInfo.faceTrackid = ids;
        info.faceInfo.faceMatrix = new float[ids.length][16];
        for (int i = 0; i < ids.length; i++) {
            Matrix.setIdentityM(info.faceInfo.faceMatrix[i], 0);
            info.faceInfo.faceMatrix[i][12] = ids[i];
        }
        FalconARKitRecManager.putTrackResult(info);
        tp.onExtraProcessYUV(new byte[0], 640, 480, cropVertical);
    }

    @Test
    public void eachModeGetsItsOwnTrackerSlotAndReadHeight() {
        // Mode 3 fills the SLAM slot, reads 240 YUV rows and sets the sync tag. Mode 2 then clears
        // the SLAM slot, fills the image slot and reads 480 rows without sync.
        tp.setupTrackMode(mode(3));
        assertTrue(tp.mProcessors[TrackProcessor.INDEX_SLAM_TRACK] instanceof XSlamTracker);
        assertEquals(240, render.mYUVReadHeight);
        assertTrue(render.mSyncTag);
        assertEquals(3, game.mTrackMode);
        tp.setupTrackMode(mode(2));
        assertNull(tp.mProcessors[TrackProcessor.INDEX_SLAM_TRACK]);
        assertTrue(tp.mProcessors[TrackProcessor.INDEX_IMAGE_TRACK] instanceof XPictureTracker);
        assertEquals(480, render.mYUVReadHeight);
        assertFalse(render.mSyncTag);
        tp.setupTrackMode(mode(1));
        assertTrue(tp.mProcessors[TrackProcessor.INDEX_SENSOR_TRACK] instanceof XGyroscopeTracker);
        // A null mode uses the INDEX_NONE slot; an unknown mode 9 leaves all four slots empty, and
        // plane hits then return null.
        tp.setupTrackMode(null);
        assertTrue(tp.mProcessors[TrackProcessor.INDEX_NONE] instanceof XNoneTracker);
        tp.setupTrackMode(mode(9));
        assertEquals(Arrays.asList(null, null, null, null), Arrays.asList(tp.mProcessors));
        assertNull(tp.processPlaneHit(1, 1));
    }

    @Test
    public void imageTrackingAndTheFaceExtraExcludeEachOther() {
        // While image tracking is active a face extra is refused. While a face extra is active,
        // switching to image mode is refused and the mode stays 0.
        tp.setupTrackMode(mode(2));
        tp.setupTrackExtra(new TrackExtraFace());
        assertNull(tp.mExtraTracker);
        tp.setupTrackMode(mode(0));
        tp.setupTrackExtra(new TrackExtraFace());
        tp.setupTrackMode(mode(2));
        assertEquals(0, tp.mTrackMode.mode);
        assertNotNull(tp.mExtraTracker);
    }

    @Test
    public void anEqualExtraKeepsItsTrackerAndNullTearsItDown() {
        tp.setupTrackExtra(new TrackExtraFace());
        XExtraTracker first = tp.mExtraTracker;
        // An equal extra keeps the same tracker, while one that differs in smileDetect replaces
        // it. Null removes the tracker and stops FalconARKitRecManager from recognizing.
        tp.setupTrackExtra(new TrackExtraFace());
        assertSame(first, tp.mExtraTracker);
        TrackExtraFace smile = new TrackExtraFace();
        smile.smileDetect = true;
        tp.setupTrackExtra(smile);
        assertNotSame(first, tp.mExtraTracker);
        tp.setupTrackExtra(null);
        assertNull(tp.mExtraTracker);
        assertFalse(FalconARKitRecManager.getInstance().mRecognizing);
    }

    @Test
    public void facesKeepTheirNodesAcrossFramesAndEventsComeOnlyOnChange() {
        game.mFaceTrackNodes = new String[]{"a", "b"};
        tp.setupTrackExtra(new TrackExtraFace());
        // Faces 3 and 5 take nodes a and b. The repeated frame raises no event. In 5,7 face 5
        // keeps b and 7 takes the freed a, and the count stays 2 with no event. Adding 9 raises
        // the count to 3 with no node left for it, so the event lists [b, a].
        faces(false, 3, 5);
        faces(false, 3, 5);
        faces(false, 5, 7);
        faces(false, 5, 7, 9);
        assertEquals(Arrays.asList("onFaceTrack:{\"faceCount\":2,\"trackedNodes\":[\"a\",\"b\"]}",
                "onFaceTrack:{\"faceCount\":3,\"trackedNodes\":[\"b\",\"a\"]}"), game.mJsEvents);
        Map<Integer, String> expected = new HashMap<>();
        expected.put(5, "b");
        expected.put(7, "a");
        assertEquals(expected, ((XExtraFaceTracker) tp.mExtraTracker).mFaceTrackController.faceNodeMap);
        // Node a now follows face 7, so its translation x is 7.
        assertEquals(7f, game.mModelTransforms.get("a")[12], 0);
        assertEquals(640, game.mMarkerSize);
    }

    @Test
    public void aFaceKeepsItsNodeWhenANewFaceComesBeforeIt() {
        game.mFaceTrackNodes = new String[]{"a", "b", "c"};
        tp.setupTrackExtra(new TrackExtraFace());
        // Faces 3,5 take a,b. In 5,7,9, face 5 keeps b, 7 takes the freed a and 9 takes c. The new
        // face 1 placed first shifts no existing assignment, and with every node taken it gets
        // none.
        faces(false, 3, 5);
        faces(false, 5, 7, 9);
        faces(false, 1, 5, 7, 9);
        Map<Integer, String> expected = new HashMap<>();
        expected.put(5, "b");
        expected.put(7, "a");
        expected.put(9, "c");
        assertEquals(expected, ((XExtraFaceTracker) tp.mExtraTracker).mFaceTrackController.faceNodeMap);
    }

    @Test
    public void onlyFramesMatchingTheSyncFlagArriveAndADisabledTrackerSeesNoFace() {
        game.mFaceTrackNodes = new String[]{"a"};
        render.mCameraInfo = new Camera.CameraInfo();
        // With the front camera the face translation x comes out negated, so face 4 gives -4.
        render.mCameraInfo.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        tp.setupTrackExtra(new TrackExtraFace());
        // No mode sets the sync tag here, so a frame marked cropVertical is not processed and
        // raises no event.
        faces(true, 4);
        assertTrue(game.mJsEvents.isEmpty());
        faces(false, 4);
        assertEquals(-4f, game.mModelTransforms.get("a")[12], 0);
        // After enableFaceTrack(false) a frame that contains a face still reports zero faces and
        // no nodes, which is the second event.
        tp.enableFaceTrack(false);
        faces(false, 4);
        assertEquals("onFaceTrack:{\"faceCount\":0,\"trackedNodes\":[]}", game.mJsEvents.get(1));
    }

    @Test
    public void independentTasksGoToTheHostsExecutor() {
        List<Runnable> tasks = new ArrayList<>();
        // Tasks passed to asyncExecute go to the executor given here, which is a list that
        // collects them.
        ThreadExecutor.setIndependentExecutor(tasks::add);
        Runnable task = () -> { };
        ThreadExecutor.asyncExecute(task);
        assertEquals(Arrays.asList(task), tasks);
    }

    @Test
    public void focusNeedsASecondOfQuietSinceTheLastClick() {
        // Two clicks in quick succession focus only once. Moving the last click time back 1.5 s
        // lets the next click focus again.
        tp.processScreenClick(1, 1);
        tp.processScreenClick(1, 1);
        assertEquals(1, render.mFocusCount);
        tp.mLastClickTimestamp -= 1500;
        tp.processScreenClick(1, 1);
        assertEquals(2, render.mFocusCount);
    }

    @Test
    public void aHybridImageModeOnTheGyroscopeIsReportedAsSensorMode() {
        TrackModeImage image = new TrackModeImage();
        image.isHybrid = true;
        image.sensorAttitude = 512;
        tp.setupTrackMode(image);
        // The image mode is returned unchanged while its tracker reports no other track. Once
        // getCurrentTrack returns 1, a TrackModeSensor with mode 1 and the image mode's
        // sensorAttitude is reported instead.
        assertSame(image, tp.getCurrentTrackMode());
        tp.mProcessors[TrackProcessor.INDEX_IMAGE_TRACK] = new XPictureTracker(game, render, image) {
            @Override
            public int getCurrentTrack() {
                return 1;
            }
        };
        TrackMode reported = tp.getCurrentTrackMode();
        assertEquals(1, reported.mode);
        assertEquals(512, ((TrackModeSensor) reported).sensorAttitude);
    }

    @Test
    public void gyroscopeReadingsWaitForATiltOrFourCallsThenTurnRelativeToTheFirst() {
        Sensor rotation = sensor(Sensor.TYPE_GAME_ROTATION_VECTOR);
        TrackModeSensor gyro = new TrackModeSensor();
        gyro.sensorAttitude = 768;
        tp.setupTrackMode(gyro);
        // Readings at 0, 1 and 0 degrees leave the camera transform unset. The fourth reading, at
        // 40 degrees, is the first one used, and it becomes the identity reference.
        read(rotation, aboutX(0));
        read(rotation, aboutX(1));
        read(rotation, aboutX(0));
        assertNull(game.mCameraTransform);
        read(rotation, aboutX(40));
        float[] identity = new float[16];
        Matrix.setIdentityM(identity, 0);
        assertArrayEquals(identity, game.mCameraTransform, 1e-5f);
        // 10 degrees is 30 degrees away from the 40-degree reference, so the matrix holds cos 30°
        // at [0]… [5] and [10], 1 at [0], and sin 30° in magnitude at [6].
        read(rotation, aboutX(10));
        float[] m = game.mCameraTransform;
        float cos = (float) Math.cos(Math.toRadians(30)), sin = (float) Math.sin(Math.toRadians(30));
        assertArrayEquals(new float[]{1, cos, cos, sin}, new float[]{m[0], m[5], m[10], Math.abs(m[6])}, 1e-5f);
        // Once the mode is cleared, the sensor listener no longer updates the transform.
        tp.setupTrackMode(null);
        game.mCameraTransform = null;
        read(rotation, aboutX(20));
        assertNull(game.mCameraTransform);
    }

    @Test
    public void attitudesDecideCameraResetAndDistance() {
        Sensor rotation = sensor(Sensor.TYPE_GAME_ROTATION_VECTOR);
        game.mDefCamDistance = 2;
        // Each row is attitude, model visible, expected resets. Attitude 512 resets the camera,
        // 768 does not, and 1024 resets only while the model is hidden. After a reset, index 11
        // holds -mDefCamDistance, here -2; otherwise it holds 0.
        int[][] attitudeVisibleResets = {{512, 0, 1}, {768, 0, 0}, {1024, 1, 0}, {1024, 0, 1}};
        for (int[] c : attitudeVisibleResets) {
            game.mModelVisible = c[1] == 1;
            TrackModeSensor gyro = new TrackModeSensor();
            gyro.sensorAttitude = c[0];
            tp.setupTrackMode(gyro);
            int before = game.mResetCameraCount;
            read(rotation, aboutX(40));
            read(rotation, aboutX(40));
            assertEquals("attitude " + c[0], c[2], game.mResetCameraCount - before);
            assertEquals(c[2] == 1 ? -2 : 0, game.mCameraTransform[11], 1e-5f);
        }
    }

    @Test
    public void keepGravityWaitsForGravityAccelerationAndLinearReadings() {
        Sensor rotation = sensor(Sensor.TYPE_GAME_ROTATION_VECTOR);
        Sensor gravity = sensor(Sensor.TYPE_GRAVITY);
        Sensor linear = sensor(Sensor.TYPE_LINEAR_ACCELERATION);
        Sensor acc = sensor(Sensor.TYPE_ACCELEROMETER);
        TrackModeSensor gyro = new TrackModeSensor();
        gyro.sensorAttitude = 1280;
        tp.setupTrackMode(gyro);
        XGyroscopeTracker tracker = (XGyroscopeTracker) tp.mProcessors[TrackProcessor.INDEX_SENSOR_TRACK];
        tracker.mRegTime = 0;
        // Attitude 1280 with gravity and linear-acceleration readings but no accelerometer reading
        // yields no camera transform yet.
        read(gravity, 9.81f, 0, 0);
        read(linear, 0, 0, 0);
        read(rotation, aboutX(40));
        assertNull(game.mCameraTransform);
        // The accelerometer disagrees with gravity + linear by far more than 0.8, so it stands in for gravity:
        // lying flat, 90 degrees from -y about (-1, 0, 0).
        read(acc, 0, 0, 9.81f);
        assertEquals(-90, tracker.mAngle, 1e-3f);
        assertArrayEquals(new float[]{-1, 0, 0}, new float[]{tracker.mNormalVector.x, tracker.mNormalVector.y, tracker.mNormalVector.z}, 1e-3f);
        read(rotation, aboutX(40));
        assertNotNull(game.mCameraTransform);
    }

    @Test
    public void headingComesFromAccelerometerAndCompassOnceBothExist() {
        // deviceHeading gives -1 when no sensors exist, and a BearingProvider gives -2 before it
        // has readings.
        assertEquals(-1, tp.deviceHeading(true), 0);
        Sensor acc = sensor(Sensor.TYPE_ACCELEROMETER), compass = sensor(Sensor.TYPE_MAGNETIC_FIELD);
        BearingProvider bearing = new BearingProvider(app);
        List<Double> changes = new ArrayList<>();
        bearing.setChangeEventListener((b, azimuth) -> changes.add(b));
        assertEquals(-2, bearing.getBearing(), 0);
        // One accelerometer reading plus one compass reading produce bearing 270 and exactly one
        // change event.
        bearing.start();
        read(acc, 0, 0, 9.81f);
        read(compass, 20, 0, -40); // lying flat with north to the right: the top points west
        assertEquals(270, bearing.getMagentBearing(), 1e-3);
        assertEquals(270, bearing.getBearing(), 1e-3);
        assertEquals(1, changes.size());
        // Calling stopHeading between two deviceHeading calls does not stop the later call from
        // using fresh readings, and east gives 90.
        TrackProcessor heading = new TrackProcessor(game, render);
        heading.deviceHeading(false);
        heading.stopHeading();
        heading.deviceHeading(false);
        read(acc, 0, 0, 9.81f);
        read(compass, -20, 0, -40); // north to the left: the top points east
        assertEquals(90, heading.deviceHeading(false), 1e-3);
        // AverageAngle averages on the circle: 179° and -179° average to ±180°, not the 0° an
        // arithmetic mean would give.
        BearingProvider.AverageAngle average = bearing.new AverageAngle(3);
        average.putValue(Math.toRadians(179));
        average.putValue(Math.toRadians(-179));
        assertEquals(180, Math.abs(Math.toDegrees(average.getAverage())), 1e-6);
    }
}
