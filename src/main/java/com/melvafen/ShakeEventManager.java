/*
 * Registers itself for accelerometer readings in init and counts readings whose total acceleration
 * is above 2.5 g. When three of them land within one second of the first, it resets the count and
 * calls the listener. The listener can be set before or after init, and readings are still counted
 * while it is null.
 */
package com.melvafen;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Reports a shake: three strong movements (over 2.5 g) within one second.
 */
public class ShakeEventManager implements SensorEventListener {

	private static final float SHAKE_THRESHOLD_GRAVITY = 2.5f;
	private static final int MOVES_FOR_SHAKE = 3;
	private static final long SHAKE_WINDOW_MS = 1000;

	private ShakeListener mListener;
	private int mMoveCount;
	private long mFirstMoveTime;

	public interface ShakeListener {
		public void onShake();
	}

	public void setListener(ShakeListener listener) {
		mListener = listener;
	}

	public void init(Context mContext) {
		SensorManager mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
		Sensor mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (mAccelerometer != null) {
			mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0], y = event.values[1], z = event.values[2];
		// This divides the length of the acceleration vector by standard gravity. A phone lying
		// still reads about (0, 0, 9.81), which gives 1.0, so passing 2.5 takes a strong jolt.
		double gForce = Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
		if (gForce <= SHAKE_THRESHOLD_GRAVITY) {
			return;
		}
		long now = System.currentTimeMillis();
		// If the first counted move is more than 1000 ms old, counting restarts with this reading
		// as the new first move.
		if (mMoveCount == 0 || now - mFirstMoveTime > SHAKE_WINDOW_MS) {
			mFirstMoveTime = now;
			mMoveCount = 0;
		}
		mMoveCount++;
		// For example, spikes at 0, 300 and 700 ms fire onShake. Spikes at 0, 600 and 1200 ms do
		// not, because the third one restarts the window and counts as one.
		if (mMoveCount >= MOVES_FOR_SHAKE) {
			mMoveCount = 0;
			if (mListener != null) {
				mListener.onShake();
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
