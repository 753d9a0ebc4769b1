/*
 * Prepares a Looper and creates the tracker's SensorEventHandler on it, so sensor events are
 * processed on this thread until OrientationTracker.stop quits the Looper.
 */
package com.pelvalia.util;

import android.os.Looper;

class SensorLooperThread extends Thread {
  final OrientationTracker tracker;

  SensorLooperThread(OrientationTracker tracker, String name) {
    super(name);
    this.tracker = tracker;
  }

  @Override
  public void run() {
    Looper.prepare();
    // Created after Looper.prepare so the handler binds to this thread's Looper; until then
    // onSensorChanged drops events.
    tracker.sensorHandler = new SensorEventHandler(tracker);
    Looper.loop();
  }
}
