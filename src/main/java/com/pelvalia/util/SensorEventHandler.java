/*
 * Processes sensor events on the sensor looper thread. Each event updates SensorInterpreter's
 * state, then the rotation is rebuilt and written into the tracker. With a gyroscope the
 * gyro-blended rotation is used, otherwise the filtered accel/mag rotation. The result is
 * corrected for declination, turned into azimuth, pitch and roll in degrees, and used for the
 * display rotation and the matrix listeners. Every event, light or gyro included, triggers the
 * full recompute.
 */
package com.pelvalia.util;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Message;

class SensorEventHandler extends Handler {
  public static final int MSG_SENSORDATA_CHANGED = 1;

  final OrientationTracker tracker;

  SensorEventHandler(OrientationTracker tracker) {
    this.tracker = tracker;
  }

  @Override
  public void handleMessage(Message msg)
  {
    super.handleMessage(msg);
    SensorEvent sensorEvent = (SensorEvent)(msg.obj);
    // Reset per event so only an accelerometer or magnetometer reading reruns the accel/mag
    // fusion; gyro and light events reuse the last fused result.
    tracker.sensorDataReady = false;

    switch (sensorEvent.sensor.getType())
    {
      case Sensor.TYPE_ACCELEROMETER:
        SensorInterpreter.onAccelerometer(sensorEvent);
        tracker.sensorDataReady = true;
        break;
      case Sensor.TYPE_MAGNETIC_FIELD:
        SensorInterpreter.onMagnetometer(sensorEvent);
        tracker.sensorDataReady = true;
        break;

      case Sensor.TYPE_GYROSCOPE:
        if (DeviceQuirks.lgeStar)
        {
          // convert degrees/sec --> radians/sec

          sensorEvent.values[0] = (float) Math.toRadians(sensorEvent.values[0]);
          sensorEvent.values[1] = (float) Math.toRadians(sensorEvent.values[1]);
          sensorEvent.values[2] = (float) Math.toRadians(sensorEvent.values[2]);
        }

        SensorInterpreter.onGyroscope(sensorEvent);
        break;
      case Sensor.TYPE_LIGHT:
        SensorInterpreter.onLightSensor(sensorEvent);
        break;
    }

    if (tracker.sensorDataReady)
    {
      SensorInterpreter.fuseAccelMagRotation();
    }

    float[] rotationSource;
    if (tracker.hasGyroscope)
    {
      // getGyroRotationMatrix also clears the gyro integral, so each event blends in only the
      // rotation gathered since the previous event.
      rotationSource = SensorInterpreter.getGyroRotationMatrix(tracker.sensorRotationMatrix);
    } else
    {
      rotationSource = SensorInterpreter.getFilteredRotationMatrix(tracker.sensorRotationMatrix);
    }
    // Mapping X to X and Y to Y leaves the axes as they are, so this copies the matrix into
    // sensorRemapMatrix.
    SensorManager.remapCoordinateSystem(rotationSource, SensorManager.AXIS_X, SensorManager.AXIS_Y, tracker.sensorRemapMatrix);

    // rotationMatrix = sensorRemapMatrix × declinationMatrix, in that operand order.
    Matrix.multiplyMM(tracker.rotationMatrix, 0, tracker.sensorRemapMatrix, 0, tracker.declinationMatrix, 0);
    // The X/Z remap gives angles for a device held upright; its pitch and roll drive
    // updateDisplayRotation.
    SensorManager.remapCoordinateSystem(tracker.rotationMatrix, SensorManager.AXIS_X, SensorManager.AXIS_Z, tracker.orientationMatrix);
    SensorManager.getOrientation(tracker.orientationMatrix, tracker.orientationAngles);

    tracker.azimuth = tracker.toDegrees(tracker.orientationAngles[0]);
    tracker.pitch = tracker.toDegrees(tracker.orientationAngles[1]);
    tracker.roll = tracker.toDegrees(tracker.orientationAngles[2]);
    tracker.updateDisplayRotation(tracker.pitch, tracker.roll);

    tracker.notifyMatrixListeners(tracker.rotationMatrix);
  }
}
