/*
 * Turns accelerometer, magnetometer and, when present, gyroscope readings into a device rotation
 * matrix corrected for magnetic declination, and derives a coarse display rotation from it. start
 * spawns SensorLooperThread, whose SensorEventHandler receives sensor events forwarded by
 * onSensorChanged, runs the math through SensorInterpreter and writes results into this object's
 * package fields. Matrix listeners run on that sensor thread, while display-rotation changes reach
 * OrientationObservers through HeadingNotifier. start calls AppServices.requireInstance, so
 * AppServices must exist first.
 */
package com.pelvalia.util;

import android.content.Context;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.opengl.Matrix;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

import com.pelvalia.ui.OrientationObserver;
import com.pelvalia.ui.RotationObserver;
import com.pelvalia.util.location.LocationProvider;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * OrientationTracker reads the sensor data needed for orientation tracking.
 * it resolves manufacturer-specific quirks (e.g.. LGE star phones reports
 * gyro rotation rates in degrees rather than radians), translates to and from
 * rotation matrices, and provides abstract tracking events to objects that
 * previously asked to be notified via the {@link OrientationObserver} interface.
 */
public class OrientationTracker implements SensorEventListener, RotationObserver {
  static private final String LOG_TAG = OrientationTracker.class.getSimpleName(); 

  /**
   * Created once by getInstance and never replaced, so only the first caller's Context is used for
   * the sensor service.
   */
  private static OrientationTracker instance;

  /**
   * 4x4 column-major rotation about Z by the negative declination. It stays identity until start
   * finds a location.
   */
  final float[] declinationMatrix = new float[16];
  /**
   * OrientationObserver set guarded by its own monitor; HeadingNotifier iterates it under the same
   * lock.
   */
  final HashSet listeners = new HashSet();

  /**
   * One of Surface.ROTATION_0, ROTATION_90 or ROTATION_270; starts at 0 and is changed only by
   * updateDisplayRotation.
   */
  int displayRotation = 0;

  private final SensorManager sensorManager;
  
  float azimuth;
  float pitch;
  float roll;

  final float[] sensorRemapMatrix = new float[16];
  /**
   * Per-event result: the remapped sensor rotation times declinationMatrix. It is handed to matrix
   * listeners by reference and overwritten by the next event.
   */
  public final float[] rotationMatrix = new float[16];
  final float[] orientationMatrix = new float[16];
  final float[] orientationAngles = new float[3];

  private final Set matrixListeners = new HashSet();

  /**
   * Buffer filled by SensorInterpreter with either the gyro-blended or the filtered rotation,
   * depending on hasGyroscope.
   */
  float[] sensorRotationMatrix = new float[16];

  private final HeadingNotifier notifier = new HeadingNotifier(this);

  private boolean started;

  /**
   * Set by SensorEventHandler only for accelerometer and magnetometer events, to decide when to
   * refuse the accel/mag rotation.
   */
  boolean sensorDataReady = false;
  /**
   * Fixed at construction: true when the sensor service lists any gyroscope.
   */
  boolean hasGyroscope;

  public static OrientationTracker getInstance(Context context) {
    if (instance == null) {
      instance = new OrientationTracker(context);
    }
    return instance;
  }

  private OrientationTracker(Context context) {
    Matrix.setIdentityM(declinationMatrix, 0);
    Matrix.setIdentityM(rotationMatrix, 0);

    sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    hasGyroscope = checkGyroscope();
  }

  private boolean checkGyroscope() {
    List gyroSensors = sensorManager.getSensorList(Sensor.TYPE_GYROSCOPE);
    return (gyroSensors != null && !gyroSensors.isEmpty());
  }

  /**
   * Worked example: a declination of 10° east becomes -0.1745 rad, so entries 0 and 5 become about
   * 0.985, entry 1 about -0.174 and entry 4 about 0.174. Only the upper-left 2x2 block is written;
   * the rest stays identity.
   */
  private void updateDeclination(Location location) {
    GeomagneticField geomagField = new GeomagneticField(
        (float) location.getLatitude(),
        (float) location.getLongitude(),
        (float) location.getAltitude(),
        System.currentTimeMillis());
    final float declination = -(float) Math.toRadians(geomagField.getDeclination());
    declinationMatrix[0] = (float) Math.cos(declination);
    declinationMatrix[1] = (float) Math.sin(declination);
    declinationMatrix[4] = (float) -Math.sin(declination);
    declinationMatrix[5] = (float) Math.cos(declination);
  }

  /**
   * Returns early if already started. Declination is computed only here, from the location known
   * at this moment. Sensors are registered right after the looper thread starts, so events that
   * come before that thread sets sensorHandler are dropped by onSensorChanged.
   */
  public void start() {
      if (started) return;
      new SensorLooperThread(this, "SensorCalculationThread").start();

    sensorManager.registerListener(this,
        sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
        SensorManager.SENSOR_DELAY_GAME);
    sensorManager.registerListener(this,
        sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
        SensorManager.SENSOR_DELAY_GAME);
    if(hasGyroscope)
    {
        try
        {
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), SensorManager.SENSOR_DELAY_GAME);
        }
        catch (NullPointerException nullpointer)
        {
            // seems like we do not have a gyroscope, nevertheless - it is reported in the service list
        }
    }

    // Throws IllegalStateException if AppServices.getInstance has not been called.
    AppServices as = AppServices.requireInstance();
    LocationProvider lp = as.getLocationProvider();
    Location location = LocationProvider.getCurrentLocation();
    if (location != null) {
      updateDeclination(location);
    } else {
      Log.e(LOG_TAG, "Location not know. Cannot calculate magnetic declination heading");
    }

    started = true;
  }

  /**
   * Unregisters every sensor of this listener and quits the sensor thread's Looper, which ends
   * SensorLooperThread. A later start creates a new thread and handler.
   */
  public void stop() {
    sensorManager.unregisterListener(this);
    if (sensorHandler != null) {
      Looper looper = sensorHandler.getLooper();
      looper.quit();
      sensorHandler = null;      
    }
    started = false;
  }

  public void onAccuracyChanged(Sensor sensor, int accuracy) {
  }

  SensorEventHandler sensorHandler = null;

  /**
   * Runs on the sensor delivery thread and only forwards the event to the sensor thread's handler;
   * while sensorHandler is null, events are dropped.
   */
  public void onSensorChanged(SensorEvent event) {
      if (sensorHandler != null)
      {
          Message msg = sensorHandler.obtainMessage(SensorEventHandler.MSG_SENSORDATA_CHANGED, event);
          sensorHandler.sendMessage(msg);
      }
  }


  float toDegrees(float rad) {
    return (float) Math.toDegrees(rad);
  }

  @Override public int getRotation() {
    return displayRotation;
  }

  @Override public void onAttach(OrientationObserver observer) {
    synchronized (listeners) {
      listeners.add(observer);
    }
  }

  @Override public void onDetach(OrientationObserver observer) {
    synchronized (listeners) {
      listeners.remove(observer);
    }
  }

  /**
   * Pitch above 45 leaves the rotation unchanged, and roll is first wrapped into [-180, 180], so
   * 270 becomes -90. Worked example: from ROTATION_0, a roll of 90 moves to ROTATION_90. From
   * ROTATION_90 it takes a roll below 15 to return to 0, so rolls between 15 and 75 keep whichever
   * state is current.
   */
  final void updateDisplayRotation(float pitch, float roll) {
    if (pitch > 45.0f) return;

    while (roll > 180) {
      roll -= 360;
    }
    while (roll < -180) {
      roll += 360;
    }

    int newDisplayRotation = displayRotation;
    switch (displayRotation) {
      case Surface.ROTATION_0:
        if (roll > 75 && roll < 105) {
          newDisplayRotation = Surface.ROTATION_90;
        } else if (roll < -75 && roll > -105) {
          newDisplayRotation = Surface.ROTATION_270;
        }
        break;
      case Surface.ROTATION_90:
        if (roll < -45) {
          if (roll > -135) {
            newDisplayRotation = Surface.ROTATION_270;
          }
        } else if (roll < 15) {
          newDisplayRotation = Surface.ROTATION_0;
        }
        break;
      case Surface.ROTATION_270:
        if (roll > 45) {
          newDisplayRotation = Surface.ROTATION_90;
        } else if (roll > -15) {
          newDisplayRotation = Surface.ROTATION_0;
        }
        break;
      default:
        // do nothing
    }
    // Only a real change notifies, and it goes through HeadingNotifier, so observers run on that
    // handler's Looper thread, not the sensor thread.
    if (displayRotation != newDisplayRotation) {
      displayRotation = newDisplayRotation;
      notifier.sendEmptyMessage(HeadingNotifier.MSG_HEADING_CHANGED);
    }
  }

  public void addMatrixListener(MatrixListener listener) {
    synchronized (matrixListeners) {
      matrixListeners.add(listener);
    }
  }

  public void removeMatrixListener(MatrixListener listener) {
    synchronized (matrixListeners) {
      matrixListeners.remove(listener);
    }
  }

  /**
   * Called on the sensor thread; listeners get the live array and run while matrixListeners is
   * locked.
   */
  public void notifyMatrixListeners(float[] matrix) {
    synchronized (matrixListeners) {
      for (Iterator iterator = matrixListeners.iterator(); iterator.hasNext();) {
        MatrixListener listener = (MatrixListener) iterator.next();
        listener.onMatrixChanged(matrix);
      }
    }
  }
}
