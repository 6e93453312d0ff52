// Stand-in for the IMU library's RotationTracker: turns Android's game rotation vector readings into 4x4 rotation matrices for its listeners.
package com.ant.phone.imu;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.concurrent.CopyOnWriteArrayList;

public class RotationTracker implements SensorEventListener {
    public final SensorManager mSensorManager;
    public final CopyOnWriteArrayList<IMUListener> mListeners = new CopyOnWriteArrayList<>();

    private RotationTracker(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public static RotationTracker createRotationTracker(Context context) {
        return new RotationTracker(context);
    }

    /** False when the device has no game rotation vector sensor. */
    public boolean startTracking() {
        Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR);
        return sensor != null && mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
    }

    public void stopTracking() {
        mSensorManager.unregisterListener(this);
    }

    public void registerListener(IMUListener listener) {
        mListeners.addIfAbsent(listener);
    }

    public void unRegisterListener(IMUListener listener) {
        mListeners.remove(listener);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] matrix = new float[16];
        SensorManager.getRotationMatrixFromVector(matrix, event.values);
        for (IMUListener listener : mListeners) {
            listener.onIMUChanged(matrix);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public interface IMUListener {
        void onIMUChanged(float[] result);
    }
}
