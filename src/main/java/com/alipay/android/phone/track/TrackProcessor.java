/*
 * Coordinates AR tracking for a render and game processor pair: one main tracker picked by the
 * track mode, plus at most one extra tracker (face) picked by the track extra. setupTrackMode and
 * setupTrackExtra first reject image tracking combined with the face extra. They then set the
 * renderer's sync tag, destroy the old tracker and build and start the new one. Per-frame, touch
 * and hit calls go to whichever main tracker is current, and extra frames go to the extra tracker
 * under mTrackExtraLock. The class also serves device vibration, compass heading and a
 * face-support query.
 */
package com.alipay.android.phone.track;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;

import com.alipay.android.phone.alice.GameProcessor;
import com.alipay.android.phone.glrender.RenderProcessor;
import com.alipay.android.phone.slam.ConfigManager;
import com.alipay.android.phone.utils.XLog;
import com.alipay.android.phone.video.model.HitResult;
import com.ant.phone.falcon.arplatform.FalconARKitRecManager;

import java.util.List;

public class TrackProcessor implements ITrackerProcessor {
    public static final String TAG = "TrackProcessor";
    /**
     * Slot indices into mProcessors, one per main tracking mode; INDEX_COUNT sizes the array.
     */
    public static final int INDEX_NONE = 0;
    public static final int INDEX_IMAGE_TRACK = 1;
    public static final int INDEX_SENSOR_TRACK = 2;
    public static final int INDEX_SLAM_TRACK = 3;
    public static final int INDEX_COUNT = 4;
    /**
     * XTracker实现列表
     */
    public XTracker[] mProcessors = new XTracker[INDEX_COUNT];
    /**
     * 设备朝向
     */
    public BearingProvider mBearingProvider;
    /**
     * 当前跟踪模式
     */
    public TrackMode mTrackMode = new TrackMode();
    /**
     * 跟踪额外附加技能
     */
    public TrackExtra mTrackExtra;
    /**
     * 当前XTracker实现下标
     */
    public int mCurrentTrackerIndex = INDEX_NONE;
    /**
     * 外界service
     */
    public RenderProcessor mRenderProcessor;
    /**
     * Passed to every tracker built here, and told the new mode after each setupTrackMode.
     */
    public GameProcessor mGameProcessor;
    /**
     * 跟踪额外附加技能XTracker
     */
    public XExtraTracker mExtraTracker;
    /**
     * Guards replacing and using mExtraTracker; onExtraProcessYUV takes only this lock and not the
     * instance monitor, so frames never wait on setupTrackMode.
     */
    public final Object mTrackExtraLock = new Object();
    /**
     * 触屏检测处理
     */
    public long mLastClickTimestamp = 0;
    /**
     * 首次陀螺仪跟踪标记
     */
    public static boolean sFirstSensorTrack = false;

    /**
     * Status strings for callers; supportFaceTrack returns Ready or NotSupport.
     */
    public static final String Ready = "Ready";
    public static final String Initializing = "Initializing";
    public static final String Unknow = "Unknow";
    public static final String NotSupport = "NotSupport";

    public TrackProcessor(GameProcessor gameProcessor, RenderProcessor renderProcessor) {
        this.mGameProcessor = gameProcessor;
        this.mRenderProcessor = renderProcessor;
    }

    /**
     * True only for track mode 2 (image) with extra mode 0 (face); a null on either side is never
     * a conflict.
     */
    private boolean checkConflict(TrackMode trackMode, TrackExtra extra) {
        boolean conflict = false;

        if (trackMode != null && extra != null) {
            int trackType = trackMode.mode;
            int extraType = extra.mode;

            // 图像跟踪与人脸跟踪冲突
            if (trackType == 2 && extraType == 0) {
                conflict = true;
            }
        }

        return conflict;
    }

    /**
     * 获取当前XTracker
     */
    private synchronized XTracker getCurrentTracker() {
        // An in-range index can still hold null, e.g. after an unknown mode empties every slot
        // while the index keeps its old value.
        if (mCurrentTrackerIndex >= 0 && mCurrentTrackerIndex < mProcessors.length) {
            return mProcessors[mCurrentTrackerIndex];
        }

        XLog.d(TAG, "getCurrentTracker null : " + mCurrentTrackerIndex);
        return null;
    }

    /**
     * Slam模式、支持同步的图像跟踪或faceTrack同步开启时 使用同步处理
     */
    private boolean isSyncTrackMode() {
        // A null track mode counts as mode 0.
        int mode = mTrackMode == null ? 0 : mTrackMode.mode;
        boolean trackFaceSync = mExtraTracker != null && mExtraTracker.isSyncTrack();
        boolean trackMarkerSync = mode == 2 && ConfigManager.getInstance().supportTrack();
        // Example: mode 1 with a face extra whose sync flag is false gives false; mode 3 gives
        // true whatever the extra is.
        return trackFaceSync || mode == 3 || trackMarkerSync;
    }

    /**
     * 重置首次陀螺仪跟踪标记
     */
    public static void resetFirsetSensorTrack(boolean reset) {
        // Static, so the flag is shared by every instance.
        sFirstSensorTrack = reset;
    }

    /**
     * 切换跟踪模式 同一个时刻只能有一个
     */
    private void setMutexTracker() {
        //第一步reset掉已有的Tracker
        for (int i = 0; i < INDEX_COUNT; i++) {
            // Every slot is destroyed and cleared first, so at most one main tracker exists after
            // the switch.
            if (mProcessors[i] != null) {
                mProcessors[i].onDestroy();
            }
            mProcessors[i] = null;
        }

        // Each case builds, onCreates, stores and indexes its tracker; all but the none tracker
        // are also started. Image mode sets the YUV read height before onCreate, SLAM after it.
        switch (mTrackMode.mode) {
            case 0:
                XTracker noneTracker = new XNoneTracker(mGameProcessor, mRenderProcessor);
                noneTracker.onCreate();
                mProcessors[INDEX_NONE] = noneTracker;
                mCurrentTrackerIndex = INDEX_NONE;
                break;
            case 1:
                // Mode 1 must arrive as a TrackModeSensor and mode 2 as a TrackModeImage, or these
                // casts throw ClassCastException.
                XTracker sensorTracker = new XGyroscopeTracker(mGameProcessor, mRenderProcessor, (TrackModeSensor) mTrackMode);
                sensorTracker.onCreate();
                mProcessors[INDEX_SENSOR_TRACK] = sensorTracker;
                mCurrentTrackerIndex = INDEX_SENSOR_TRACK;
                sensorTracker.start();
                break;
            case 2:
                XTracker yuvTracker = new XPictureTracker(mGameProcessor, mRenderProcessor, (TrackModeImage) mTrackMode);
                mRenderProcessor.setYUVReadHeight(480);
                yuvTracker.onCreate();
                mProcessors[INDEX_IMAGE_TRACK] = yuvTracker;
                mCurrentTrackerIndex = INDEX_IMAGE_TRACK;
                yuvTracker.start();
                break;
            case 3:
                XTracker slamTracker = new XSlamTracker(mGameProcessor, mRenderProcessor);
                slamTracker.onCreate();
                mProcessors[INDEX_SLAM_TRACK] = slamTracker;
                mCurrentTrackerIndex = INDEX_SLAM_TRACK;
                mRenderProcessor.setYUVReadHeight(240);
                slamTracker.start();
                break;
            // An unknown mode leaves all slots null and the index unchanged, so forwarded calls do
            // nothing.
            default:
                break;
        }
    }

    @Override
    public TrackMode getCurrentTrackMode() {
        // Not synchronized; a null mode is reported as a fresh default TrackMode.
        TrackMode mode = mTrackMode != null ? mTrackMode : new TrackMode();

        try {
            if (mode instanceof TrackModeImage) {
                TrackModeImage imageMode = (TrackModeImage) mode;

                // A hybrid image mode whose picture tracker reports sub-track 1 is presented as a
                // sensor mode carrying the image mode's attitude; any exception is logged and the
                // stored mode returned.
                if (imageMode.isHybrid
                        && mProcessors[INDEX_IMAGE_TRACK] instanceof XPictureTracker
                        && ((XPictureTracker) mProcessors[INDEX_IMAGE_TRACK]).getCurrentTrack() == 1) {
                    TrackModeSensor trackModeSensor = new TrackModeSensor();
                    trackModeSensor.sensorAttitude = imageMode.sensorAttitude;
                    mode = trackModeSensor;
                }
            }
        } catch (Exception e) {
            XLog.e(TAG, "waring exceptio", e);
        }

        return mode;
    }

    public synchronized void setupTrackMode(TrackMode trackMode) {
        // A rejected pairing leaves the mode and trackers unchanged and logs a stack trace.
        if (checkConflict(trackMode, mTrackExtra)) {
            XLog.e(TAG, "setupTrackMode conflict mode = " + trackMode + " extra = " + mTrackExtra, new Exception());
            return;
        }

        mTrackMode = trackMode != null ? trackMode : new TrackMode();
        XLog.d(TAG, "setupTrackMode mTrackMode = " + mTrackMode);
        // The sync tag is computed from the new mode before the trackers are rebuilt.
        mRenderProcessor.setSyncTag(isSyncTrackMode());
        setMutexTracker();
        // The game is told the new mode only after its tracker exists.
        mGameProcessor.onTrackChange(mTrackMode.mode);
        XLog.d(TAG, "setupTrackMode mCurrentTrackerIndex = " + mCurrentTrackerIndex);
    }

    public synchronized void setupTrackExtra(TrackExtra trackExtra) {
        XLog.d(TAG, "setupTrackExtra trackExtra = " + trackExtra);

        if (checkConflict(mTrackMode, trackExtra)) {
            XLog.e(TAG, "setupTrackExtra conflict mode = " + mTrackMode + " extra = " + trackExtra, new Exception());
            return;
        }

        // An equal extra skips the rebuild; a null extra always passes on and tears down any extra
        // tracker.
        if (trackExtra != null && trackExtra.equals(mTrackExtra)) {
            XLog.d(TAG, "same extra");
            return;
        }

        // Held for the whole swap so onExtraProcessYUV never runs against a destroyed or
        // half-built tracker.
        synchronized (mTrackExtraLock) {
            mTrackExtra = trackExtra;

            if (mExtraTracker != null) {
                XLog.d(TAG, "setupTrackExtra stoped extraTracker = " + mExtraTracker
                        + " mTrackExtra = " + mTrackExtra);
                mExtraTracker.onDestroy();
                mExtraTracker = null;
            }

            if (mTrackExtra == null) {
                return;
            }

            switch (mTrackExtra.mode) {
                case 0:
                    mExtraTracker = new XExtraFaceTracker(mGameProcessor, mRenderProcessor, (TrackExtraFace) mTrackExtra);
                    mExtraTracker.onCreate();
                    // The face tracker is marked unsynced before the tag is recomputed, so it does
                    // not on its own force sync mode.
                    mExtraTracker.setSyncTrack(false);
                    mRenderProcessor.setSyncTag(isSyncTrackMode());
                    mExtraTracker.start();
                    break;
                // For other extra modes mTrackExtra is stored but no extra tracker exists.
                default:
                    break;
            }
        }
    }

    @Override
    public List<HitResult> processPlaneHit(float x, float y) {
        List<HitResult> hitResults = null;
        // Returns null when there is no current tracker.
        XTracker tracker = getCurrentTracker();

        if (tracker != null) {
            hitResults = tracker.processPlaneHit(x, y);
        }

        return hitResults;
    }

    @Override
    public void processScreenClick(float x, float y) {
        long clickTimestamp = System.currentTimeMillis();
        // Focus runs only after more than 1000 ms of no clicks. Example: clicks at t, t+500 and
        // t+1200 focus only on the first, since each gap is measured from the previous click.
        if (clickTimestamp - mLastClickTimestamp > 1000) {
            mRenderProcessor.doCameraFocus();
        }
        // Updated on every click, so steady tapping keeps postponing refocus.
        mLastClickTimestamp = clickTimestamp;
        XTracker tracker = getCurrentTracker();

        if (tracker != null) {
            tracker.processScreenClick(x, y);
        }
    }

    @Override
    public void setRealPlaneParams(float heightFromFloor, float[] extrinsicParams) {
        XTracker tracker = getCurrentTracker();
        if (tracker != null) {
            tracker.setRealPlaneParams(heightFromFloor, extrinsicParams);
        }
    }

    @Override
    public void onTestTouch(View view, MotionEvent motionEvent) {
        XTracker tracker = getCurrentTracker();
        if (tracker != null) {
            tracker.onTestTouch(view, motionEvent);
        }
    }

    @Override
    public void onModeProcessYUV(byte[] data, int width, int height, boolean cropVertical) {
        // Frames are dropped while there is no current tracker.
        XTracker tracker = getCurrentTracker();
        if (tracker != null) {
            tracker.onModeProcessYUV(data, width, height, cropVertical);
        }
    }

    @Override
    public void onRenderTimeCoast(long time, long fps) {
        XTracker tracker = getCurrentTracker();
        if (tracker != null) {
            tracker.onRenderTimeCoast(time, fps);
        }
    }

    @Override
    public void onExtraProcessYUV(byte[] data, int width, int height, boolean cropVertical) {
        synchronized (mTrackExtraLock) {
            if (mExtraTracker != null) {
                boolean currentSyncTag = mExtraTracker.isSyncTrack();
                // Only frames whose cropVertical equals the tracker's sync flag reach it; the face
                // tracker is set unsynced, so it gets frames with cropVertical false.
                if (cropVertical == currentSyncTag) {
                    mExtraTracker.onExtraProcessYUV(data, width, height, cropVertical);
                }
            }
        }
    }

    public void enableFaceTrack(boolean enbale) {
        XLog.d(TAG, "enableFaceTrack = " + enbale);
        try {
            if (mExtraTracker != null) {
                int mode = mExtraTracker.getExtraMode();
                // Applies only to the face extra (mode 0); other extras ignore the call.
                if (mode == 0) {
                    mExtraTracker.setEnbaleTrack(enbale);
                }
            }
        } catch (Exception e) {
            XLog.e(TAG, "enableFaceTrack exception ", e);
        }
    }

    public String supportFaceTrack() {
        boolean support = FalconARKitRecManager.getInstance().isSupportFace();
        XLog.d(TAG, "supportFaceTrack = " + support);
        return support ? Ready : NotSupport;
    }

    public void deviceVibrator(int type) {
        // Fetches the vibrator through the renderer's context.
        Vibrator vibrator = (Vibrator)mRenderProcessor.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        if(vibrator != null) {
            // Cancels any running vibration before starting the new one.
            vibrator.cancel();

            // Type 0 gives 80 ms at amplitude 30; any other type gives 320 ms at amplitude 100.
            long time = type == 0 ? 80 : 320;
            int amplitude = type == 0 ? 30 : 100;
            // Below Android O only the duration is applied, with no amplitude.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                VibrationEffect effect = VibrationEffect.createOneShot(time, amplitude);
                vibrator.vibrate(effect);
            } else {
                vibrator.vibrate(time);
            }
        } else {
            XLog.e(TAG, "no Vibrator");
        }
    }


    public double deviceHeading(boolean trueHeading) {
        // The provider is created and started on the first call after construction or stopHeading.
        if (mBearingProvider == null) {
            mBearingProvider = new BearingProvider(mRenderProcessor.getContext());
            mBearingProvider.start();
        }
        // trueHeading selects getBearing, otherwise getMagentBearing.
        return trueHeading ? mBearingProvider.getBearing() : mBearingProvider.getMagentBearing();
    }


    public void stopHeading() {
        try {
            if (mBearingProvider != null) {
                mBearingProvider.stop();
                // Dropped, so the next deviceHeading builds and starts a new provider.
                mBearingProvider = null;
            }
        } catch (Exception e) {
            XLog.e(TAG, "stopHeading", e);
        }
    }
}
