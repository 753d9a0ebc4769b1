/*
 * Keeps all sensor-fusion state in static fields, shared by every caller and updated from the
 * sensor thread. Accelerometer and magnetometer readings are stored raw and smoothed.
 * fuseAccelMagRotation turns the raw pair into a quaternion and low-pass filters it with a step
 * that grows with how far the scalar part moved. Gyro rates are integrated until
 * getGyroRotationMatrix applies them to the previous blended quaternion, pulls that 0.5% toward
 * the raw accel/mag rotation and resets the integral.
 */
package com.pelvalia.util;

import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.util.Log;

public class SensorInterpreter {

	/**
	 * Nanosecond timestamp of the previous gyro event; zero means none yet, so the first event
	 * only records its time.
	 */
	private static long lastTimestamp = 0;
	
	private static float[] rawAccel = new float[]{0.0f, 0.0f, 0.0f};
	private static float[] smoothedAccel = new float[]{0.0f, 0.0f, 0.0f};
	private static float[] lastSmoothedAccel = new float[]{0.0f, 0.0f, 0.0f};
	private static float[] rawMagnetic = new float[]{0.0f, 0.0f, 0.0f};
	private static float[] smoothedMagnetic = new float[]{0.0f, 0.0f, 0.0f};
	private static float[] lastSmoothedMagnetic = new float[]{0.0f, 0.0f, 0.0f};
	/**
	 * Refreshed only by fuseAccelMagRotation and read by getGyroRotationMatrix as its absolute
	 * reference.
	 */
	private static float[] rawRotationMatrix = new float[16];
	private static float[] smoothedRotationMatrix = new float[16];
	private static float[] filteredRotationMatrix = new float[16];

	/**
	 * Quaternions keep the scalar part first, as the identity value {1, 0, 0, 0} shows.
	 */
	private static float[] rawQuaternion = new float[]{1.0f, 0.0f, 0.0f, 0.0f}; 
	private static float[] filteredQuaternion = new float[]{1.0f, 0.0f, 0.0f, 0.0f};

	/**
	 * Gyro rotation in radians per axis, accumulated since the last resetGyroIntegral.
	 */
	private static float[] gyroAngles = new float[]{0.0f, 0.0f, 0.0f};

	private static float gyroElapsed = 0.0f;
	
	private static double[] scratchQuaternion = new double[]{0.0, 0.0, 0.0, 0.0};

	private static boolean initialized = false;
	private static double[] identityQuaternionD = {1.0, 0.0, 0.0, 0.0};
	
	/**
	 * Overwrites the input array, reordering {a, b, c} to {b, c, a} before AngleUtils builds the
	 * matrix.
	 */
	private static void eulerToMatrix(float[] azimPitchRoll, float[] transfMatrix)
	{
		float tempPitch = azimPitchRoll[0];
		float tempRoll = azimPitchRoll[1];
		float tempAzim = azimPitchRoll[2];
		azimPitchRoll[0] = tempRoll;
		azimPitchRoll[1] = tempAzim;
		azimPitchRoll[2] = tempPitch;
		AngleUtils.eulerToTransformationMatrix(azimPitchRoll, 2, 0, 1, true, true, false, transfMatrix);
	}


	private static float[] swappedGyroAngles = new float[]{0.0f, 0.0f, 0.0f};
	private static float[] scratchAngles = new float[]{0.0f, 0.0f, 0.0f};
	private static float[] swappedRotationMatrix = new float[]{1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f};
	private static float[] rawRotationQuat = new float[]{1.0f, 0.0f, 0.0f, 0.0f};
	private static float[] swappedQuat = new float[]{1.0f, 0.0f, 0.0f, 0.0f};
	private static float[] blendedQuaternion = new float[]{1.0f, 0.0f, 0.0f, 0.0f};
	private static float[] slerpQuaternion = new float[]{1.0f, 0.0f, 0.0f, 0.0f};
	private static float[] unusedQuat = new float[]{1.0f, 0.0f, 0.0f, 0.0f};
	private static float[] blendedRotationMatrix = new float[]{1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f};
	private static float[] unusedMatrix = new float[]{1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f};
	private static float[] unusedVector = new float[]{0.0f, 0.0f, 0.0f};
	private static float[] unusedQuatC = new float[]{1.0f, 0.0f, 0.0f, 0.0f};
	private static float[] unusedQuatD = new float[]{1.0f, 0.0f, 0.0f, 0.0f};

	private static float[] getRawRotationMatrix() {
		return rawRotationMatrix;
	}
	
	/**
	 * A non-null array must hold at least 16 floats or arraycopy throws; with null, a fresh clone
	 * is returned.
	 */
	public static float[] getFilteredRotationMatrix(float[] transposeMatrix) {
		// copies into the given matrix, or returns a clone if none is passed
	  if (transposeMatrix != null) {
	    System.arraycopy(filteredRotationMatrix, 0, transposeMatrix, 0, filteredRotationMatrix.length);
	    return transposeMatrix;
	  } else {
	    return filteredRotationMatrix.clone();	    
	  }
	}

	public static void fuseAccelMagRotation()
	{
		SensorManager.getRotationMatrix(rawRotationMatrix, null, rawAccel, rawMagnetic);
		SensorManager.getRotationMatrix(smoothedRotationMatrix, null, smoothedAccel, smoothedMagnetic);

		AngleUtils.transfMatrixToQuat(rawRotationMatrix, rawQuaternion);

		// q and -q are the same rotation, so forcing a non-negative scalar keeps raw samples on
		// one side before they are averaged.
		if (rawQuaternion[0] < 0.0f) {
		  // invert to flip to the northern hemisphere
		  for (int i = 0; i < 4; i++) rawQuaternion[i] = -rawQuaternion[i];
		}
		// blend factor from the change in the scalar component, clamped to [0.0002, 1]
		float dot0 = 0.0002f;
		float dot1 = 1.0f;
		// Worked example: filtered w 0.90 and raw w 0.95 differ by 0.05; times 4 gives 0.2, so the
		// result is 0.2 raw plus 0.8 old. A difference above 0.25 jumps straight to raw, and an
		// unchanged w still moves by 0.0002.
		float dot = filteredQuaternion[0] > rawQuaternion[0] ? filteredQuaternion[0] - rawQuaternion[0] : rawQuaternion[0] - filteredQuaternion[0];
		dot = Math.max(dot0, Math.min(dot1, dot * 4)); 
		float dotReverse = dot1 - dot;
		for (int i = 0; i < 4; i++) {
			filteredQuaternion[i] = dot * rawQuaternion[i] + dotReverse * filteredQuaternion[i];
		}
		// The weighted sum is not unit length, so it is normalized before conversion.
		QuaternionMath.normalizeQuaternion(filteredQuaternion);
		
		AngleUtils.quatToTransfMatrix(filteredQuaternion, filteredRotationMatrix);
	}

	public static float[] getGyroRotationMatrix(float[] transposeMatrix)
	{
		System.arraycopy(gyroAngles, 0, swappedGyroAngles, 0, gyroAngles.length);

		// remap from {pitch,roll,azim} to {azim,pitch,roll}
		float gyroPitch = swappedGyroAngles[0];
		float gyroRoll = swappedGyroAngles[1];
		float gyroAzim = swappedGyroAngles[2];
		// Together with eulerToMatrix's reorder, gyro angles {x, y, z} reach AngleUtils as {-x, y,
		// -z}.
		swappedGyroAngles[0] = -gyroAzim;
		swappedGyroAngles[1] = -gyroPitch;
		swappedGyroAngles[2] = gyroRoll;
		eulerToMatrix(swappedGyroAngles, swappedRotationMatrix);
		AngleUtils.transfMatrixToQuat(swappedRotationMatrix, swappedQuat);
		
		AngleUtils.transfMatrixToQuat(getRawRotationMatrix(), rawRotationQuat);

		float filterCoeff = 0.995f;
		// Applies the new gyro increment to the previous blended orientation, writing into
		// slerpQuaternion.
		QuaternionMath.multiplyQuaternions(blendedQuaternion, swappedQuat, slerpQuaternion);
		QuaternionMath.normalizeQuaternion(slerpQuaternion);
		// A negative 4D dot product means the two quaternions are in opposite hemispheres.
		// Flipping the gyro estimate keeps the weighted sum from cancelling.
		float dot = slerpQuaternion[0] * rawRotationQuat[0] + slerpQuaternion[1] * rawRotationQuat[1] + slerpQuaternion[2] * rawRotationQuat[2] + slerpQuaternion[3] * rawRotationQuat[3];
		if (dot < 0.0f) {
			// invert to flip to the northern hemisphere
			for (int i = 0; i < 4; i++) {
                slerpQuaternion[i] = -slerpQuaternion[i];
			}
		}
		for (int i = 0; i < 4; i++) {
            // Each call keeps 99.5% of the gyro-propagated orientation and takes 0.5% from the
            // absolute accel/mag one, so gyro drift is pulled back toward that reference over many
            // events.
            blendedQuaternion[i] = (filterCoeff*slerpQuaternion[i]) + ((1.0f-filterCoeff)*rawRotationQuat[i]);
		}
		QuaternionMath.normalizeQuaternion(blendedQuaternion);
		// Clearing here means each integral is applied once; a second call with no new gyro events
		// adds no further rotation.
		resetGyroIntegral();
		AngleUtils.quatToTransfMatrix(blendedQuaternion, blendedRotationMatrix);

		// if no matrix passed as param, return a clone of the (static) rotationMatrix
		if (transposeMatrix != null) {
	      System.arraycopy(blendedRotationMatrix, 0, transposeMatrix, 0, blendedRotationMatrix.length);
	      return transposeMatrix;
		} else {
          return blendedRotationMatrix.clone();          
		} 
	}

	public static void resetGyroIntegral()
	{
		gyroElapsed = 0.0f;
		gyroAngles[0] = 0.0f;
		gyroAngles[1] = 0.0f;
		gyroAngles[2] = 0.0f;
	}

	public static void onAccelerometer(SensorEvent event) {
		System.arraycopy(event.values, 0, rawAccel, 0, rawAccel.length);
		float alpha = 0.666f;
		for (int i = 0; i < 3; i++) {
			// Worked example: with alpha 0.666, a previous value of 0 and a reading of 9.81 give
			// about 6.53.
			smoothedAccel[i] = alpha * rawAccel[i] + (1.0f - alpha) * lastSmoothedAccel[i];
		}
		lastSmoothedAccel = smoothedAccel;
	}

	public static void onMagnetometer(SensorEvent event) {
		System.arraycopy(event.values, 0, rawMagnetic, 0, rawMagnetic.length);
		float alpha = 0.666f;
		for (int i = 0; i < 3; i++) {
			smoothedMagnetic[i] = alpha * rawMagnetic[i] + (1.0f - alpha) * lastSmoothedMagnetic[i];
		}
		lastSmoothedMagnetic = smoothedMagnetic;
	}

	public static void onGyroscope(SensorEvent event) {
		if (lastTimestamp != 0) {		
			// Timestamps are in nanoseconds, so 20 ms between events gives dT 0.02, and a rate of
			// 1.5 rad/s adds 0.03 rad.
			final float dT = (event.timestamp - lastTimestamp) * (1.0f / 1000000000.0f); // in secs
			gyroAngles[0] += (event.values[0] * dT);
			gyroAngles[1] += (event.values[1] * dT);
			gyroAngles[2] += (event.values[2] * dT);
			gyroElapsed += dT;
		}
		lastTimestamp = event.timestamp;
	}

	
	/**
	 * Only logs the lux value; it does not feed the fusion.
	 */
	public static void onLightSensor(SensorEvent event) {
		float lightLevel = event.values[0]; // lux value of light
		Log.d("SensorInterpreter", "LIGHT LEVEL = " + lightLevel);		
	}

}
