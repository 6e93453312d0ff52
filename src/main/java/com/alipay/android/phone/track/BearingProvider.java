/*
 * Combines accelerometer and magnetometer readings into a smoothed magnetic azimuth, and once a
 * location is known it adds the local magnetic declination to get a true bearing. start() checks
 * the location permissions, then registers for sensor and location updates. Each sensor event
 * rebuilds the rotation matrix, feeds the azimuth into a circular moving average and calls
 * updateBearing, which also runs on each location fix and notifies the listener only when the
 * throttle and minimum change allow. The getters return -1 when a sensor or the location service
 * is missing and -2 before the first reading, and stop() unregisters every update.
 */
package com.alipay.android.phone.track;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.alipay.android.phone.androidannotations.utils.PermissionUtils;
import com.alipay.android.phone.permission.PermissionHelper;
import com.alipay.android.phone.utils.XLog;
import com.alipay.mobile.framework.permission.RequestPermissionsResultCallback;

import java.util.Arrays;
import java.util.List;

/**
 * 方向指北针类，可方便获取到几乎实时的设备方位角。
 */
public class BearingProvider implements SensorEventListener, LocationListener {
	public static final String TAG = "BearingProvider";
	
	public Context mContext;
	public SensorManager mSensorManager;
	
	/**
	 * Set once in the constructor and true only when both sensors and the location service exist;
	 * start, stop and both getters return early or return -1 when it is false.
	 */
	public boolean enable = false;//能否使用传感器和地理位置能力

	public Sensor mSensorAccelerometer;
	public Sensor mSensorMagneticField;
	/**
	 * Latest raw readings, kept between events so that each event from one sensor is combined with
	 * the last reading of the other.
	 */
	public float[] mValuesAccelerometer;
	public float[] mValuesMagneticField;

	/**
	 * 3x3 rotation and inclination matrices stored as 9 floats and filled by getRotationMatrix;
	 * mMatrixValues receives azimuth, pitch and roll in radians from getOrientation.
	 */
	public float[] mMatrixR;
	public float[] mMatrixI;
	public float[] mMatrixValues;
	public LocationManager mLocationManager;

	/**
	 * All NaN until the first usable reading. mAzimuth is the averaged magnetic heading in degrees
	 * from -180 to 180, mBearing adds the declination when a location is known, and mLastBearing
	 * is the last value sent to the listener.
	 */
	public double mAzimuth = Double.NaN;
	public double mBearing = Double.NaN;
	public double mLastBearing = Double.NaN;
	public Location mLocation;

	/**
	 * Wall-clock time of the last dispatch; the initial -1 lets the first qualifying change pass
	 * the throttle.
	 */
	public long mLastChangeDispatchedAt = -1;
	public final double mMinDiffForEvent, mThrottleTime;
	public AverageAngle mAzimuthRadians;
	public ChangeEventListener mChangeEventListener;
	public static final String[] PERMISSIONS = { 
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION
	};

	public BearingProvider(Context context) {
		// Defaults: average over 10 frames, dispatch on a change of at least 0.1 degree, and at
		// most once per 50 ms.
		this(context, 10, 0.1, 50);
	}

	public BearingProvider(Context context, int averageBearingFrames,
			double minimumDifferenceForEventInDegrees,
			int throttleEventInMilliseconds) {
		mContext = context;
		mSensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		if (null != mSensorManager) {
			mSensorAccelerometer = mSensorManager
					.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			mLocationManager = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);
			mSensorMagneticField = mSensorManager
					.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		}

		mValuesAccelerometer = new float[3];
		mValuesMagneticField = new float[3];

		mMatrixR = new float[9];
		mMatrixI = new float[9];
		mMatrixValues = new float[3];
		mMinDiffForEvent = minimumDifferenceForEventInDegrees;
		mThrottleTime = throttleEventInMilliseconds;
		mAzimuthRadians = new AverageAngle(averageBearingFrames);

		enable = null != mSensorAccelerometer && null != mLocationManager
				&& null != mSensorMagneticField;
		
		XLog.d(TAG, "BearingProvider enable = " + enable);
	}

	public double getBearing() {
		// Returns -1 when unusable, -2 before any bearing exists, and otherwise the bearing mapped
		// into the 0 to 360 range, e.g. -90 becomes 270.
		return !enable ? -1 : (!Double.isNaN(mBearing) ? get360Value(mBearing) : -2);
	}

	/**
	 * Negative angles are shifted up by 360, e.g. -45 becomes 315; positive values are returned
	 * unchanged.
	 */
	private double get360Value(double value) {
		if (value > 0) {
			return value;
		}
		return 360 + value;
	}

	public double getMagentBearing() {
		return !enable ? -1 : (!Double.isNaN(mAzimuth) ? get360Value(mAzimuth) : -2);
	}

	public void setChangeEventListener(ChangeEventListener listener) {
		mChangeEventListener = listener;
	}

	public void start() {
		if (!enable) {
			return;
		}

		// If both location permissions are already held, everything starts at once. Otherwise a
		// request is made, and the callback starts everything only if no grant was denied.
		if (PermissionUtils.hasSelfPermissions(mContext, PERMISSIONS)) {
			startImpl(true);
		} else {
			XLog.d(TAG, "requestPermission");
			boolean requestPermission = PermissionHelper.requestPermissions(mContext, PERMISSIONS, 10,
					new RequestPermissionsResultCallback() {
						
						@Override
						public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
							XLog.d(TAG, "onRequestPermissionsResult , requestCode = " + requestCode + " permissions = " + Arrays.toString(permissions) + " grants = " + Arrays.toString(grantResults));
							// An empty grant array counts as granted.
							boolean granted = true;
							for (int grant : grantResults) {
								if (grant == PackageManager.PERMISSION_DENIED) {
									granted = false;
									break;
								}
							}
							
							if (granted) {
								startImpl(true);
							}
						}
					});
			
			// When the helper makes no request, only the sensors are registered, so mBearing
			// equals mAzimuth while mLocation stays null.
			if (!requestPermission) {
				XLog.d(TAG, "requestPermission none");
				startImpl(false);
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		switch (event.sensor.getType()) {
		case Sensor.TYPE_ACCELEROMETER:
			System.arraycopy(event.values, 0, mValuesAccelerometer, 0, 3);
			break;
		case Sensor.TYPE_MAGNETIC_FIELD:
			System.arraycopy(event.values, 0, mValuesMagneticField, 0, 3);
			break;
		}
		// Runs after every event from either sensor; when the matrix cannot be built, mAzimuth
		// keeps its previous value.
		final boolean success = SensorManager.getRotationMatrix(mMatrixR, mMatrixI,
				mValuesAccelerometer, mValuesMagneticField);
		if (success) {
			SensorManager.getOrientation(mMatrixR, mMatrixValues);
			// Averaged in radians before the conversion to degrees, so headings on either side of
			// ±180 average near 180 instead of cancelling toward 0.
			mAzimuthRadians.putValue(mMatrixValues[0]);
			mAzimuth = Math.toDegrees(mAzimuthRadians.getAverage());
		}
		// Called even when the matrix failed; updateBearing returns early while mAzimuth is still
		// NaN.
		updateBearing();
	}

	private void startImpl(boolean requestUpdate) {
		mSensorManager.registerListener(this, mSensorAccelerometer,
				SensorManager.SENSOR_DELAY_UI);
		mSensorManager.registerListener(this, mSensorMagneticField,
				SensorManager.SENSOR_DELAY_UI);

		if (requestUpdate) {
			try {
				// Subscribes to each enabled GPS, passive or network provider with no minimum time
				// and a 100 m minimum distance. mLocation is seeded from the first non-null last
				// known fix, and any exception ends the loop and is logged.
				List<String> providerList = mLocationManager.getProviders(true);
				for (String provider : providerList) {
					if (LocationManager.GPS_PROVIDER.equals(provider)
							|| LocationManager.PASSIVE_PROVIDER.equals(provider)
							|| LocationManager.NETWORK_PROVIDER.equals(provider)) {
						if (null == mLocation) {
							mLocation = mLocationManager.getLastKnownLocation(provider);
						}
						
						mLocationManager.requestLocationUpdates(provider, 0, 100,
								this);
						XLog.d(TAG, "locate requestLocationUpdates provider = " + provider);
					}
				}
			} catch (Exception e) {
				XLog.e(TAG, "locate error", e);
			}
		}
	}

	public void stop() {
		if (!enable) {
			return;
		}
		XLog.d(TAG, "stop");
		try {
			mSensorManager.unregisterListener(this, mSensorAccelerometer);
			mSensorManager.unregisterListener(this, mSensorMagneticField);
			mLocationManager.removeUpdates(this);
		} catch (Exception e) {
			XLog.e(TAG, "stop error", e);
		}
	}

	/**
	 * Ring buffer of the last mNumberOfFrames angles in radians. putValue writes at mCurrentIndex,
	 * wraps to 0 after the last slot and sets mIsFull, then recomputes the average.
	 */
	public class AverageAngle {
		public int mNumberOfFrames;
		public double mAverageValue = Double.NaN;
		public boolean mIsFull;
		public int mCurrentIndex;
		public double[] mValues;

		public AverageAngle(int numberOfFrames) {
			mNumberOfFrames = numberOfFrames;
			mCurrentIndex = 0;
			mValues = new double[mNumberOfFrames];
		}

		public double getAverage() {
			return mAverageValue;
		}

		public void putValue(double value) {
			mValues[mCurrentIndex] = value;
			if (mCurrentIndex == mNumberOfFrames - 1) {
				mCurrentIndex = 0;
				mIsFull = true;
			} else {
				++mCurrentIndex;
			}
			updateAverageValue();
		}

		private void updateAverageValue() {
			// Before the buffer fills, only the first mCurrentIndex slots hold data; e.g. after 3
			// puts into a 10-frame buffer, frames is 3.
			int frames = mIsFull ? mNumberOfFrames : mCurrentIndex;
			if (frames == 1) {
				mAverageValue = mValues[0];
				return;
			}

			// Sums unit vectors and takes atan2 of the sum, giving the circular mean; e.g. 3.1 and
			// -3.1 rad give sinSum 0 and a negative cosSum, so the mean is π rather than 0.
			double sinSum = 0, cosSum = 0;
			for (int i = 0; i < frames; i++) {
				sinSum += Math.sin(mValues[i]);
				cosSum += Math.cos(mValues[i]);
			}
			mAverageValue = Math.atan2(sinSum, cosSum);
		}
	}

	public interface ChangeEventListener {
		public void onBearingChanged(double bearing, double azimuth);
	}

	private void updateBearing() {
		if (Double.isNaN(mAzimuth)) {
			return;
		}

		// Without a fix the bearing is the raw magnetic azimuth; with one, e.g. an azimuth of 10
		// and a declination of -5 gives 5.
		if (mLocation == null) {
			mBearing = mAzimuth;
		} else {
			mBearing = getBearingForLocation(mLocation);
		}

		// Dispatch needs more than mThrottleTime ms since the last dispatch and a change of at
		// least mMinDiffForEvent from mLastBearing. Skipped updates leave mLastBearing alone, so
		// small drifts add up until they pass the threshold, e.g. two steps of 0.05 with the
		// defaults.
		if (System.currentTimeMillis() - mLastChangeDispatchedAt > mThrottleTime) {
			if (Double.isNaN(mLastBearing)
					|| Math.abs(mLastBearing - mBearing) >= mMinDiffForEvent) {
				mLastBearing = mBearing;
				if (mChangeEventListener != null) {
					mChangeEventListener.onBearingChanged(mBearing, mAzimuth);
				}
				// Stamped even when no listener is set, so the throttle still applies.
				mLastChangeDispatchedAt = System.currentTimeMillis();
			}
		}
	}

	private double getBearingForLocation(Location location) {
		final GeomagneticField geomagneticField = getGeomagneticField(location);
		return mAzimuth + geomagneticField.getDeclination();
	}

	private GeomagneticField getGeomagneticField(Location location) {
		// Built anew on each update, using the fix's latitude, longitude and altitude at the
		// current time.
		return new GeomagneticField((float) location.getLatitude(),
				(float) location.getLongitude(), (float) location.getAltitude(),
				System.currentTimeMillis());
	}

	@Override
	public void onLocationChanged(Location location) {
		// A new fix replaces the stored one and recomputes the bearing with the current azimuth.
		mLocation = location;
		updateBearing();
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

}
