package com.prirovo.newsomatic.schoolpro.puzzle;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Accelerometer listener that reports a shake: several strong moves of the device within a short
 * time. A single bump or the pull of gravity alone is not a shake.
 */
public class ShakeEventListener implements SensorEventListener {

	/** Acceleration beyond gravity, in m/s², that counts as one move. */
	private static final float MIN_FORCE = 8f;

	/** Moves needed within MAX_SHAKE_DURATION for a shake. */
	private static final int MIN_MOVES = 3;

	/** Time in ms in which the moves of one shake must fall. */
	private static final long MAX_SHAKE_DURATION = 800;

	private long mFirstMoveTime;
	private int mMoveCount;
	private OnShakeListener mShakeListener;

	public interface OnShakeListener {
		void onShake();
	}

	public void setOnShakeListener(OnShakeListener listener) {
		mShakeListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		float force = Math.abs((float) Math.sqrt(x * x + y * y + z * z)
				- SensorManager.GRAVITY_EARTH);
		if (force < MIN_FORCE) {
			return;
		}
		long now = System.currentTimeMillis();
		if (mMoveCount == 0 || now - mFirstMoveTime > MAX_SHAKE_DURATION) {
			// a new series of moves starts here
			mFirstMoveTime = now;
			mMoveCount = 0;
		}
		mMoveCount++;
		if (mMoveCount >= MIN_MOVES) {
			mMoveCount = 0;
			if (mShakeListener != null) {
				mShakeListener.onShake();
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
