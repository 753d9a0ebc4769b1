/*
 * Handler that, on each message, gives every OrientationObserver attached to an OrientationTracker
 * the tracker's current display rotation. OrientationTracker.updateDisplayRotation posts
 * MSG_HEADING_CHANGED here when the rotation changes.
 */
package com.pelvalia.util;

import android.os.Handler;
import android.os.Message;

import com.pelvalia.ui.OrientationObserver;

import java.util.Iterator;

class HeadingNotifier extends Handler {
  public static final int MSG_HEADING_CHANGED = 1;

  final OrientationTracker tracker;

  HeadingNotifier(OrientationTracker tracker) {
    this.tracker = tracker;
  }

  @Override public void handleMessage(Message msg) {
    // Locks the same set that onAttach and onDetach lock, so observers are not added or removed
    // mid-iteration.
    synchronized (tracker.listeners) {
      for (Iterator iterator = tracker.listeners.iterator(); iterator.hasNext();) {
        OrientationObserver listener = (OrientationObserver) iterator.next();
        listener.onRotationChanged(tracker.displayRotation);
      }
    }
  }
}
