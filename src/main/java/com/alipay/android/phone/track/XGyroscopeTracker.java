/*
 * Turns rotation matrices from a RotationTracker into a camera transform for the game processor,
 * measured relative to the first accepted reading. start() resets state, copies the game's current
 * matrix and rotation, registers gravity, linear-acceleration and accelerometer listeners through
 * PreStateProcessor, and creates a fresh rotation tracker. Each sensor's first sample unregisters
 * that sensor, and once every registered sensor has reported, initStatus derives a tilt angle, a
 * tilt axis and a turn about y from gravity. onIMUChanged skips a short settling phase, inverts
 * the first accepted matrix, multiplies later readings by it and applies a step chosen by the
 * attitude value. It then hands the transposed result on under the mTransformMatrix lock, which
 * stop() also takes when it sets mQuit.
 */
package com.alipay.android.phone.track;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.Matrix;

import com.alipay.android.phone.alice.GameProcessor;
import com.alipay.android.phone.alice.internal.Ant2DTracker;
import com.alipay.android.phone.glrender.RenderProcessor;
import com.alipay.android.phone.stat.Ant3DBenchmark;
import com.alipay.android.phone.utils.XLog;
import com.ant.phone.imu.RotationTracker;
import com.ant.phone.imu.math.MathUtils;
import com.ant.phone.imu.math.Vector3f;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Gyroscope tracker.
 */
public class XGyroscopeTracker extends XTracker implements RotationTracker.IMUListener {
    public static final String TAG = "XGyroscopeTracker";
    public PreStateProcessor mPreStateProcessor = null;

    /**
     * Both the IMU and the sensor callbacks check this to drop events after stop; start and
     * onCreate clear it.
     */
    public boolean mQuit = false;

    /**
     * Working matrix rebuilt on each IMU update: relative rotation first, then the
     * attitude-specific step, before it is transposed into mTransformMatrix.
     */
    public float[] mMatrix = new float[16];

    /**
     * Transposed copy passed to aliceTransformGL; it is also the lock that orders that hand-over
     * against stop setting mQuit.
     */
    public final float[] mTransformMatrix = new float[16];

    /**
     * Transposed copy of the game's current rotation, taken in start; identity if the game returns
     * null.
     */
    public float[] mCurrentRotation = new float[16];

    /**
     * Transposed copy of the game's current matrix, taken in start; identity if the game returns
     * null.
     */
    public float[] mCurrentMatrix = new float[16];

    /**
     * Model visibility sampled in start at threshold 0.7; it chooses between the two branches for
     * attitude 1024 in onIMUChanged.
     */
    public boolean mModelVisible = false;

    public float[] tmpResultMatrix = new float[16];

    /**
     * Inverse of the first accepted IMU matrix, so that reading maps to identity and later
     * readings give rotation relative to it.
     */
    public float[] mInitMatrix = new float[16];

    /**
     * Set after the first transform is handed over following start; cleared by both start and
     * stop.
     */
    public AtomicBoolean mReady = new AtomicBoolean(false);

    /**
     * Holds Float.MAX_VALUE until onCreate loads the game's default distance; stop puts it back.
     */
    public float mCamDistance = Float.MAX_VALUE;

    /**
     * Time of the last start; sensor events within 100 ms of it are ignored.
     */
    public long mRegTime = 0L;

    /**
     * Static, so the gyroscope is reported to the benchmark once for all instances.
     */
    public static boolean sGyroReported = false;

    public TrackModeSensor mMode;

    private void setCameraDistance(float distance) {
        XLog.i(TAG, "setCameraDistance:" + distance);
        mCamDistance = distance;
    }

    // 重置模式为 2 时，下一次 IMU 回调会重置相机
    private void setSensorResetMode() {
        // Maps the attitude to a reset mode: 512 and 1280 give 2, 768 gives 0, 1024 gives 2 only
        // when the model is not visible at threshold 0.7, and any other value gives 1.
        int sensorAttitude = mMode.sensorAttitude;
        switch (sensorAttitude) {
            case 512:
            case 1280:
                mSensorResetMode = 2;
                break;
            case 768:
                mSensorResetMode = 0;
                break;
            case 1024:
                mSensorResetMode = mGameProcessor.getAliceModelVisible(0.7f) ? 0 : 2;
                break;
            default:
                mSensorResetMode = 1;
                break;
        }
        XLog.d(TAG, "setSensorResetMode resetMode = " + mSensorResetMode + " attitude = " + sensorAttitude);
    }

    /**
     * PreStateProcessor reads the render processor's context here, so the superclass constructor
     * must already have made mRenderProcessor available; the sensor lookups happen at once.
     */
    public XGyroscopeTracker(GameProcessor gameProcessor, RenderProcessor renderProcessor,
                             TrackModeSensor mode) {
        super(gameProcessor, renderProcessor);
        this.mPreStateProcessor = new PreStateProcessor(this.mRenderProcessor.getContext());
        this.mMode = mode;
    }

    @Override
    public void onCreate() {
        setCameraDistance(mGameProcessor.getAliceDefCamDistance());
        // Reads mMode, which the constructor has already set.
        setSensorResetMode();
        mQuit = false;
        // Looks up the gyroscope and falls back to the uncalibrated one; the report receives
        // whatever the lookup found, null included.
        if (!sGyroReported) {
            SensorManager sm = (SensorManager) mRenderProcessor.getContext().getSystemService(Context.SENSOR_SERVICE);
            if (sm != null) {
                Sensor sensor = sm.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
                if (sensor == null) {
                    sensor = sm.getDefaultSensor(Sensor.TYPE_GYROSCOPE_UNCALIBRATED);
                }
                Ant3DBenchmark.reportGyroscope(sensor);
            }
            // Set even when no SensorManager was returned, so the report is never retried.
            sGyroReported = true;
        }
    }

    @Override
    public void onDestroy() {
        stop();
    }

    @Override
    public void onIMUChanged(float[] result) {
        // Null readings and readings that arrive after stop are dropped before any state changes.
        if (result == null || mQuit) {
            XLog.w(TAG, "onIMUChanged invalid , matrix = " + result + " mQuit = " + mQuit);
            return;
        }
        // Settling phase: readings are discarded until four have arrived or a decomposed angle
        // exceeds 2 degrees. Example: a still device passes on its fourth reading (mAdjustNum 4),
        // while a third reading showing 3 degrees of pitch passes at once; the passing reading is
        // then used.
        if (!mHasInitPassed) {
            mAdjustNum++;
            float[] attitude = Ant2DTracker.decomposeMatrix(result);
            double absPitch = 0;
            double absYaw = 0;
            double absRoll = 0;
            // A null decomposition, or one not nine long, leaves all angles at 0, so only the
            // count can end the phase.
            if (attitude != null && attitude.length == 9) {
                absPitch = Math.abs(Math.toDegrees(attitude[6]));
                absYaw = Math.abs(Math.toDegrees(attitude[7]));
                absRoll = Math.abs(Math.toDegrees(attitude[8]));
            }
            mHasInitPassed = (mAdjustNum >= 4 || absPitch > 2 || absYaw > 2 || absRoll > 2);
            XLog.e(TAG, "init mAdjustNum  = " + mAdjustNum + " attidtude = " + Ant2DTracker.getDecomposePrintStr(attitude));
            if (!mHasInitPassed) {
                return;
            }
        }
        // The inverse is captured only once per start, so the reading that passed the settling
        // phase becomes the reference.
        if (mHasGetInitMatrix.compareAndSet(false, true)) {
            Matrix.setIdentityM(mInitMatrix, 0);
            Matrix.invertM(mInitMatrix, 0, result, 0);
            XLog.d(TAG, "onIMUChanged init matrix = " + Ant2DTracker.getMatrixPrintStr(result));
            XLog.d(TAG, "onIMUChanged init initMatrix = " + Ant2DTracker.getMatrixPrintStr(mInitMatrix));
        }
        // tmpResultMatrix = matrix * initMatrix
        Matrix.multiplyMM(tmpResultMatrix, 0, result, 0, mInitMatrix, 0);
        // tmpResultMatrix is reused as scratch by the branches below, so the product is copied out
        // first.
        System.arraycopy(tmpResultMatrix, 0, mMatrix, 0, 16);

        // 512, and 1024 with the model hidden, push the camera back by mCamDistance and then apply
        // the saved rotation; 768, and 1024 with the model visible, apply the saved full matrix;
        // 256 only translates; other values keep the bare relative rotation.
        switch (mMode.sensorAttitude) {
            case 512:
                Matrix.translateM(mMatrix, 0, 0.f, 0.f, -mCamDistance);
                Matrix.multiplyMM(tmpResultMatrix, 0, mMatrix, 0, mCurrentRotation, 0);
                System.arraycopy(tmpResultMatrix, 0, mMatrix, 0, tmpResultMatrix.length);
                break;
            case 1024:
                if (mModelVisible) {
                    Matrix.multiplyMM(tmpResultMatrix, 0, mMatrix, 0, mCurrentMatrix, 0);
                    System.arraycopy(tmpResultMatrix, 0, mMatrix, 0, tmpResultMatrix.length);
                } else {
                    Matrix.translateM(mMatrix, 0, 0.f, 0.f, -mCamDistance);
                    Matrix.multiplyMM(tmpResultMatrix, 0, mMatrix, 0, mCurrentRotation, 0);
                    System.arraycopy(tmpResultMatrix, 0, mMatrix, 0, tmpResultMatrix.length);
                }
                break;
            case 768:
                Matrix.multiplyMM(tmpResultMatrix, 0, mMatrix, 0, mCurrentMatrix, 0);
                System.arraycopy(tmpResultMatrix, 0, mMatrix, 0, tmpResultMatrix.length);
                break;
            case 1280://keepgravity
                if (mNormalVector == null) { // 没有获取到朝向信息
                    // Returning here skips the hand-over, so mode 1280 sends nothing and mReady
                    // stays false until initStatus has run.
                    return;
                }
                Matrix.translateM(mMatrix, 0, 0.f, 0.f, -mCamDistance);
                // Tilts by mAngle about the axis from initStatus, then turns about y by
                // mGravityFaceRotation; both come from the first gravity data.
                Matrix.rotateM(mMatrix, 0, mAngle, mNormalVector.x, mNormalVector.y, mNormalVector.z);
                Matrix.rotateM(mMatrix, 0, mGravityFaceRotation, 0, 1, 0);
                break;
            case 256:
                Matrix.translateM(mMatrix, 0, 0.f, 0.f, -mCamDistance);
                break;
            default:
                break;

        }

        // Rechecking mQuit inside the lock is what stops a late hand-over, since the check at the
        // top may have passed before stop ran.
        synchronized (mTransformMatrix) {
            Matrix.transposeM(mTransformMatrix, 0, mMatrix, 0);
            if (mQuit == false) {
                if (mSensorResetMode == 2) {
                    XLog.d(TAG, "TAG_SENSOR" + " mFirstSensorTrack = " + mSensorResetMode);
                    // sFirstSensorTrack is read before resetFirsetSensorTrack(false) below clears
                    // it, so these two calls must stay in this order; the reset mode then drops to
                    // 0 and the camera is reset only once.
                    mGameProcessor.aliceResetCamera(!TrackProcessor.sFirstSensorTrack);
                    mSensorResetMode = 0;
                }
                TrackProcessor.resetFirsetSensorTrack(false);
                mGameProcessor.aliceTransformGL(mTransformMatrix);
                mReady.compareAndSet(false, true);
            }
        }
    }

    @Override
    public synchronized void start() {
        XLog.i(TAG, "startImpl");
        // reset status
        mQuit = false;
        mReady.set(false);
        // Stamped before the sensors register, so the 100 ms guard covers the new listeners.
        mRegTime = System.currentTimeMillis();
        // Clearing the normal vector holds back mode 1280 hand-overs until fresh gravity data
        // arrive.
        mNormalVector = null;
        mHasGetInitMatrix.set(false);
        // Identity is written first, so a null from the game leaves identity rather than the
        // previous session's matrix.
        Matrix.setIdentityM(mCurrentMatrix, 0);
        Matrix.setIdentityM(mCurrentRotation, 0);
        updateAttitude();
        mModelVisible = mGameProcessor.getAliceModelVisible(0.7f);
        mPreStateProcessor.init();
        mAdjustNum = 0;
        mHasInitPassed = false;
        if (mRotationTracker != null) {
            mRotationTracker.unRegisterListener(this);
            mRotationTracker.stopTracking();
            mRotationTracker = null;
        }
        mRotationTracker = RotationTracker.createRotationTracker(mRenderProcessor.getContext());
        mRotationTracker.startTracking();
        mRotationTracker.registerListener(this);
    }

    /**
     * Called from onDestroy. It unregisters every pre-state listener and tears down the tracker,
     * and clears the init flag so a later start captures a new reference matrix.
     */
    private synchronized void stop() {
        XLog.i(TAG, "stopImpl");
        // Set first so that IMU and sensor callbacks arriving during teardown return early. The
        // lock waits for a transform being handed over, so it cannot set mReady after this stop.
        synchronized (mTransformMatrix) {
            mQuit = true;
        }
        // Only onCreate sets the distance again; start does not.
        mCamDistance = Float.MAX_VALUE;
        mPreStateProcessor.uninit();
        if (mRotationTracker != null) {
            mRotationTracker.stopTracking();
            mRotationTracker.unRegisterListener(this);
            mRotationTracker = null;
        }
        mReady.set(false);
        mHasGetInitMatrix.set(false);
        XLog.i(TAG, "stopImpl end");
    }

    /**
     * Replaced on each start and set to null by stop.
     */
    public RotationTracker mRotationTracker;

    public int getResetMode() {
        return mSensorResetMode;
    };

    /**
     * 1 until onCreate computes it; 2 makes the next hand-over reset the camera, after which it
     * becomes 0.
     */
    public int mSensorResetMode = 1;

    /**
     * Game matrices are transposed on the way in, just as the result is transposed on the way out,
     * so both sides use the same layout here.
     */
    private void updateAttitude() {

        float mat[] = mGameProcessor.getAliceCurrentMatrix();
        if (mat != null) {
            Matrix.transposeM(mCurrentMatrix, 0, mat, 0);
        }

        float rotation[] = mGameProcessor.getAliceCurrentRotation();
        if (rotation != null) {
            Matrix.transposeM(mCurrentRotation, 0, rotation, 0);
        }
    }

    /**
     * Uses only the first sample of each sensor: each case counts down the pending number, stores
     * the values, tries initStatus, then unregisters that sensor.
     */
    public final SensorEventListener mEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // Early samples are skipped while the sensor stays registered, so a later sample is
            // used instead.
            if (System.currentTimeMillis() - mRegTime < 100 || mQuit) {
                return;
            }
            int sensorType = event.sensor.getType();
            switch (sensorType) {
                case Sensor.TYPE_ACCELEROMETER:
                    mPreSensorNum--;
                    XLog.i(TAG, "acc data come mPreSensorNum = " + mPreSensorNum);
                    mAccFieldValues = event.values;
                    initStatus();
                    mSensorManager.unregisterListener(this, mASensor);
                    break;
                case Sensor.TYPE_GRAVITY:
                    mPreSensorNum--;
                    XLog.i(TAG, "gravity data come  mPreSensorNum = " + mPreSensorNum);
                    mGravityFieldValues = event.values;
                    initStatus();
                    mSensorManager.unregisterListener(this, mGSensor);
                    break;
                case Sensor.TYPE_LINEAR_ACCELERATION:
                    mPreSensorNum--;
                    XLog.i(TAG, "linear_acc come mPreSensorNum = " + mPreSensorNum);
                    mLinearFieldValues = event.values;
                    initStatus();
                    mSensorManager.unregisterListener(this, mLSensor);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    /**
     * Inner class that writes the outer fields, so the manager and sensors it looks up are the
     * ones the listener and initStatus use.
     */
    public class PreStateProcessor {

        public PreStateProcessor(Context context) {
            mSensorManager = (SensorManager) context.getApplicationContext().getSystemService(
                    Context.SENSOR_SERVICE);
            mASensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            mGSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
            mLSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
            // A missing sensor is only logged; init counts a sensor only when its registration
            // succeeds.
            if (mASensor == null || mLSensor == null || mGSensor == null) {
                XLog.e(TAG, "PreStateProcessor mLSensor or mASensor or mGSensor failed!");
            }
            XLog.d(TAG, "PreStateProcessor constructed.");
        }

        /**
         * Counts successful registrations into mPreSensorNum, and each first sample counts it back
         * down. If nothing registers, the count stays 0, but initStatus is then never reached
         * because it is only called from sample callbacks.
         */
        public void init() {
            mPreSensorNum = 0;
            XLog.d(TAG, "PreStateProcessor init begin");
            if (!mSensorManager.registerListener(mEventListener, mGSensor, SensorManager.SENSOR_DELAY_GAME)) {
                XLog.e(TAG, "PreStateProcessor registerListener mGSensor failed!");
            } else {
                mPreSensorNum++;
            }
            if (!mSensorManager.registerListener(mEventListener, mLSensor, SensorManager.SENSOR_DELAY_GAME)) {
                XLog.e(TAG, "PreStateProcessor registerListener mLSensor failed!");
            } else {
                mPreSensorNum++;
            }

            if (!mSensorManager.registerListener(mEventListener, mASensor, SensorManager.SENSOR_DELAY_GAME)) {
                XLog.e(TAG, "registerListener mASensor failed!");
            } else {
                mPreSensorNum++;
            }
            XLog.d(TAG, "PreStateProcessor PreStateProcessor init end , mPreSensorNum = " + mPreSensorNum);
        }

        public void uninit() {
            // Unregisters the listener from every sensor, including any that never sent a sample.
            mSensorManager.unregisterListener(mEventListener);
            mPreSensorNum = 0;
            XLog.d(TAG, "PreStateProcessor uninited");
        }
    }

    public SensorManager mSensorManager;
    public Sensor mASensor = null;
    public Sensor mGSensor = null;
    public Sensor mLSensor = null;
    /**
     * Replaced by the event's values on the first sample; a sensor that never reports leaves its
     * array at zeros.
     */
    public float[] mGravityFieldValues = new float[3];
    public float[] mAccFieldValues = new float[3];
    public float[] mLinearFieldValues = new float[3];
    public int mPreSensorNum = 0;

    private void initStatus() {
        // 等已注册的传感器都收到首次数据后再计算
        if (mPreSensorNum != 0) {
            return;
        }
        // Accelerometer readings should equal linear acceleration plus gravity. Example: acc z
        // 9.8, linear 0.1 and gravity 9.6 leave 0.1, so gravity is kept; a gap above 0.8 on any
        // axis switches to the raw accelerometer.
        float absX = Math.abs(mAccFieldValues[0] - mLinearFieldValues[0] - mGravityFieldValues[0]);
        float absY = Math.abs(mAccFieldValues[1] - mLinearFieldValues[1] - mGravityFieldValues[1]);
        float absZ = Math.abs(mAccFieldValues[2] - mLinearFieldValues[2] - mGravityFieldValues[2]);
        XLog.d(TAG, "initStatus absX = " + absX + " absY = " + absY + " absZ = " + absZ);
        float[] gravityValues = mGravityFieldValues;
        if (absX > 0.8f || absY > 0.8f || absZ > 0.8f) { // 使用重力计算结果差距大于0.8时，使用加速计替代重力计算
            XLog.e(TAG, "initStatus acc replace gravity");
            gravityValues = mAccFieldValues;
        }

        // Dividing by standard gravity gives roughly unit length at rest; the sign of gx later
        // sets the turn direction.
        float gx = gravityValues[0] / SensorManager.STANDARD_GRAVITY;
        float gy = gravityValues[1] / SensorManager.STANDARD_GRAVITY;
        float gz = gravityValues[2] / SensorManager.STANDARD_GRAVITY;
        //重力方向
        Vector3f gravity = new Vector3f(-gx, -gy, -gz);
        //y轴的负方向
        Vector3f yAxis = new Vector3f(0f, -1f, 0f);
        //得到重力方向和y轴负方向的夹角
        mAngle = -1.f * (float) Math.toDegrees(gravity.angle(yAxis));
        XLog.d(TAG, "initStatus gravity = " + Arrays.toString(new float[] { gx, gy, gz, mAngle }));
        // The cross product of gravity and −y is perpendicular to both; it is zero when gravity
        // lies along y.
        mNormalVector = new Vector3f();
        mNormalVector.cross(gravity, yAxis);

        XLog.d(TAG,
                "initStatus normalVector = " + Arrays.toString(new float[] { mNormalVector.x, mNormalVector.y, mNormalVector.z }));

        //绕法向量旋转mAngle的矩阵及其转置矩阵
        float[] matrix = new float[16];
        // Builds the tilt rotation and its transpose, which for a rotation is also its inverse.
        Matrix.setIdentityM(matrix, 0);
        Matrix.rotateM(matrix, 0, mAngle, mNormalVector.x, mNormalVector.y, mNormalVector.z);
        float[] matrixTranspose = new float[16];
        Matrix.transposeM(matrixTranspose, 0, matrix, 0);

        //z轴经转置矩阵变换后记为（Tx,Ty,Tz）,令C = sqrt(1-Ty^2), b = C-Tz,
        //则需要绕y轴旋转的角度为：x = 2*asin(sqrt(b^2+Tx^2)/(2C))
        Vector3f zAxis = new Vector3f(0f, 0f, 1f);
        Vector3f targetZ = new Vector3f(0f, 0f, 0f);
        MathUtils.transformPoint(zAxis, targetZ, matrixTranspose);

        float tx = targetZ.x;
        float ty = targetZ.y;
        float tz = targetZ.z;
        // c is the length of the target's xz projection; chord is the distance from that point to
        // (0, c) on the same circle, so the angle is 2·asin(chord/2c). Example: target (1, 0, 0)
        // gives c 1, chord √2 and asin(0.707) of 45°, so the turn is 90°.
        double c = Math.sqrt(1 - Math.pow(ty, 2));
        double b = c - tz;
        double chord = Math.sqrt(Math.pow(b, 2) + Math.pow(tx, 2));
        mGravityFaceRotation = (float) Math.toDegrees(Math.asin(chord / (c * 2))) * 2;
        if (gx > 0) {//gx 为正时反向旋转
            mGravityFaceRotation = -mGravityFaceRotation;
        }
    }

    /**
     * Tilt in degrees, the negated angle between gravity and −y; mode 1280 uses it with
     * mNormalVector.
     */
    public float mAngle;
    /**
     * Null until initStatus runs; start clears it.
     */
    public Vector3f mNormalVector = null;
    /**
     * Turn about y in degrees, at most 180 in magnitude, because the asin is taken of a
     * non-negative ratio.
     */
    public float mGravityFaceRotation;

    public int mAdjustNum = 0;
    public boolean mHasInitPassed = false;
    /**
     * Guards the one-time capture of mInitMatrix; both start and stop reset it.
     */
    public AtomicBoolean mHasGetInitMatrix = new AtomicBoolean(false);
}
