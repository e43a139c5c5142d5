/*
 * Turns accelerometer and magnetic-field samples into a compass heading for the listener. start()
 * registers for both sensors on the system SensorManager and stop() unregisters; in between, each
 * sample updates the stored vector for its sensor, and a heading is computed only once both
 * vectors exist. The listener is called only when the heading has moved a degree or more from the
 * last reported one.
 */
package com.solnomex.app.map;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Reports the device's heading (degrees clockwise from north, 0 to 360) from the accelerometer and
 * the magnetic field sensor, between start() and stop(), each time it moves by a degree or more.
 */
public class MyOrientationListener implements SensorEventListener {

	public interface OnOrientationListener {
		void onOrientationChanged(float heading);
	}

	private Context context;
	private SensorManager sensorManager;
	private OnOrientationListener onOrientationListener;
	private final float[] gravity = new float[3];
	private final float[] geomagnetic = new float[3];
	private boolean hasGravity = false;
	private boolean hasGeomagnetic = false;
	/**
	 * NaN means no heading has been reported yet, so the first computed one always goes out.
	 */
	private float lastHeading = Float.NaN;

	public MyOrientationListener(Context context) {
		this.context = context;
	}

	public void setOnOrientationListener(OnOrientationListener onOrientationListener) {
		this.onOrientationListener = onOrientationListener;
	}

	public void start() {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		if (sensorManager == null) {
			return;
		}
		Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		Sensor magnetic = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		// A device lacking either sensor never fills both vectors, so no heading is ever reported.
		if (accelerometer != null) {
			sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
		}
		if (magnetic != null) {
			sensorManager.registerListener(this, magnetic, SensorManager.SENSOR_DELAY_UI);
		}
	}

	public void stop() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			System.arraycopy(event.values, 0, gravity, 0, 3);
			hasGravity = true;
		} else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			System.arraycopy(event.values, 0, geomagnetic, 0, 3);
			hasGeomagnetic = true;
		}
		// Each sensor must have reported once, since the rotation needs both gravity and the
		// magnetic field.
		if (!hasGravity || !hasGeomagnetic) {
			return;
		}
		float[] rotation = new float[9];
		// getRotationMatrix returns false for readings it cannot use, such as free fall; that
		// sample is dropped.
		if (!SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) {
			return;
		}
		float[] orientation = new float[3];
		SensorManager.getOrientation(rotation, orientation);
		// orientation[0] is the azimuth in radians from -π to π; e.g. -90° becomes 270° below.
		float heading = (float) Math.toDegrees(orientation[0]);
		if (heading < 0) {
			heading += 360;
		}
		// The gap is measured on the 0–360 scale as it stands: after 10.0, 10.4 is dropped and
		// 11.0 is reported.
		if (Float.isNaN(lastHeading) || Math.abs(heading - lastHeading) >= 1.0f) {
			lastHeading = heading;
			if (onOrientationListener != null) {
				onOrientationListener.onOrientationChanged(heading);
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
