package com.alipay.android.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.Matrix;
import android.os.Looper;

import com.alipay.android.phone.alice.GameProcessor;
import com.alipay.android.phone.glrender.RenderProcessor;
import com.alipay.android.phone.render.plugin.AudioPluginManager;
import com.alipay.android.phone.tex2d.views.TransparentVideoView;
import com.alipay.android.phone.track.TrackExtraFace;
import com.alipay.android.phone.track.TrackModeSensor;
import com.alipay.android.phone.track.TrackProcessor;
import com.ant.phone.falcon.arplatform.FalconARKitRecManager;
import com.ant.phone.falcon.arplatform.FalconTrackObjInfo;
import com.ant.phone.falcon.arplatform.face.FalconFaceInfo;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

/** The AR engine side on its stand-ins: gyroscope tracking, the face extra, a sound, a transparent video. */
@RunWith(RobolectricTestRunner.class)
public class Ant3DExample {
    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GameProcessor game = new GameProcessor(app);
        RenderProcessor render = new RenderProcessor(app);
        TrackProcessor tracker = new TrackProcessor(game, render);

        // Gyroscope mode: game rotation vector readings become the camera matrix handed to the game (the first
        // tilted reading is the origin, the next one turns 30 degrees back about x).
        Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_GAME_ROTATION_VECTOR);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(rotation);
        game.mDefCamDistance = 3;
        TrackModeSensor gyro = new TrackModeSensor();
        gyro.sensorAttitude = 256;
        tracker.setupTrackMode(gyro);
        float half = (float) Math.sin(Math.toRadians(15));
        for (float[] q : new float[][]{{half, 0, 0}, {0, 0, 0}}) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(rotation, q).build(), rotation);
        }
        System.out.println("camera matrix -> " + Arrays.toString(game.mCameraTransform));

        // Face extra: a frame showing one face (the face engine's hook plays the camera) maps it to a face node.
        game.mFaceTrackNodes = new String[]{"faceA", "faceB"};
        render.mCameraInfo = new Camera.CameraInfo();
        render.mCameraInfo.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        tracker.setupTrackExtra(new TrackExtraFace());
        FalconTrackObjInfo seen = new FalconTrackObjInfo();
        seen.isSuccess = true;
        seen.markerWidth = 640;
        seen.faceInfo = new FalconFaceInfo();
        seen.faceInfo.faceNum = 1;
        seen.faceInfo.faceTrackid = new int[]{7};
        float[] pose = new float[16];
        Matrix.setIdentityM(pose, 0);
        pose[12] = 0.2f;
        seen.faceInfo.faceMatrix = new float[][]{pose};
        FalconARKitRecManager.putTrackResult(seen);
        tracker.onExtraProcessYUV(new byte[640 * 480 * 3 / 2], 640, 480, false);
        System.out.println("face frame -> " + game.mJsEvents + ", faceA at " + Arrays.toString(game.mModelTransforms.get("faceA")));

        // A sound played twice by AudioPluginManager (the media player is Robolectric's), then its playEnd event.
        game.mResourceDir = app.getFilesDir().getPath();
        File sound = new File(game.mResourceDir, "ding.mp3");
        sound.createNewFile();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound.getPath()), new ShadowMediaPlayer.MediaInfo(400, 0));
        AudioPluginManager audio = new AudioPluginManager(game);
        audio.setAudio("ding.mp3", "{\"repeatCount\":2,\"playEnd\":\"dingDone\"}");
        audio.play("ding.mp3");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("sound done -> " + game.mJsEvents);

        // A transparent video: started before its surface exists, it plays once the GL thread has set up.
        File video = new File(app.getFilesDir(), "intro.mp4");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        TransparentVideoView view = new TransparentVideoView(app);
        view.start(video.getPath());
        view.onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 240);
        for (int i = 0; i < 100 && view.mPendingStart.get(); i++) {
            Thread.sleep(20);
        }
        System.out.println("video started -> " + view.mVideoPlayer.mStarted + ", pending " + view.mPendingStart.get());
        view.onSurfaceTextureDestroyed(view.mVideoTexture);
    }
}
