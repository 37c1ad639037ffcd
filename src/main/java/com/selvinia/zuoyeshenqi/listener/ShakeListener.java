package com.selvinia.zuoyeshenqi.listener;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇一摇监听
 * <p>
 * A change in acceleration between two readings past SHAKE_THRESHOLD counts as a shake.
 */
public class ShakeListener implements SensorEventListener {

	/** 加速度变化阈值(m/s²) */
	private static final float SHAKE_THRESHOLD = 15f;

	private SensorManager sensorManager;
	private OnShakeListener onShakeListener;
	private float lastX, lastY, lastZ;
	private boolean hasLast = false;

	public ShakeListener(Context context) {
		sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
	}

	/**
	 * 开始监听; a phone without an accelerometer never shakes
	 */
	public void start() {
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor != null) {
			// Cleared so that a reading from an earlier session is never compared with the first
			// new one.
			hasLast = false;
			sensorManager.registerListener(this, sensor,
					SensorManager.SENSOR_DELAY_GAME);
		}
	}

	/**
	 * 停止监听
	 */
	public void stop() {
		// Unregisters this listener from every sensor it was on.
		sensorManager.unregisterListener(this);
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		if (hasLast) {
			float dx = x - lastX, dy = y - lastY, dz = z - lastZ;
			// For example, going from (0, 0, 9.8) to (20, 15, 9.8) is a change of 25, past 15.
			if (Math.sqrt(dx * dx + dy * dy + dz * dz) > SHAKE_THRESHOLD
					&& onShakeListener != null) {
				// The shaken reading is not kept, so the next reading becomes a fresh baseline and
				// one swing can't fire twice.
				hasLast = false;
				onShakeListener.onShake();
				return;
			}
		}
		lastX = x;
		lastY = y;
		lastZ = z;
		hasLast = true;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * 摇一摇回调
	 */
	public interface OnShakeListener {
		void onShake();
	}
}
