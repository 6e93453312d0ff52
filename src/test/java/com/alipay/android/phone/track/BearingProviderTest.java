package com.alipay.android.phone.track;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.alipay.android.phone.glrender.RenderProcessor;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class BearingProviderTest {
    final Application app = RuntimeEnvironment.getApplication();
    final SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);

    Sensor sensor(int type) {
        Sensor s = ShadowSensor.newInstance(type);
        shadowOf(sensors).addSensor(s);
        return s;
    }

    @Test
    public void headingComesFromAccelerometerAndCompassOnceBothExist() {
        assertEquals(-1, new TrackProcessor(null, new RenderProcessor(app)).deviceHeading(true), 0);
        Sensor acc = sensor(Sensor.TYPE_ACCELEROMETER), compass = sensor(Sensor.TYPE_MAGNETIC_FIELD);
        BearingProvider bearing = new BearingProvider(app);
        List<Double> changes = new ArrayList<>();
        bearing.setChangeEventListener((b, azimuth) -> changes.add(b));
        assertEquals(-2, bearing.getBearing(), 0);
        bearing.start();
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[]{0, 0, 9.81f}).build(), acc);
        // Lying flat with north to the right: the top points west.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(compass, new float[]{20, 0, -40}).build(), compass);
        assertEquals(270, bearing.getMagentBearing(), 1e-3);
        assertEquals(270, bearing.getBearing(), 1e-3);
        assertEquals(1, changes.size());
    }

    @Test
    public void anglesAverageAcrossTheWrapAt180() {
        BearingProvider.AverageAngle average = new BearingProvider(app).new AverageAngle(3);
        average.putValue(Math.toRadians(179));
        average.putValue(Math.toRadians(-179));
        assertEquals(180, Math.abs(Math.toDegrees(average.getAverage())), 1e-6);
    }
}
