/*
 * A template for gesture detectors. onTouchEvent routes each event by the started flag, and
 * subclasses set that flag and keep previousEvent as their baseline. updatePointers needs a
 * baseline and throws NullPointerException without one. reset recycles previousEvent, so a
 * subclass must store an event it owns, such as one from MotionEvent.obtain, not the event passed
 * in.
 */
package com.pelvalia.gesture;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Base class of the gesture detectors. Until a gesture has started, events go to handleStart;
 * after that, to handleUpdate. previousEvent is the baseline the subclass compares each event
 * with.
 */
public abstract class TouchGestureDetector {

    protected final Context context;

    protected boolean started;

    protected MotionEvent previousEvent;

    /**
     * Milliseconds from the baseline event to the current one.
     */
    protected long timeDelta;

    /**
     * The pressure of all pointers added up, in the baseline event and in the current one. It
     * drops when a finger leaves the screen.
     */
    protected float previousPressure;
    protected float currentPressure;

    public TouchGestureDetector(Context context) {
        this.context = context;
    }

    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getActionMasked();
        if (started) {
            handleUpdate(action, event);
        } else {
            handleStart(action, event);
        }
        // Always true, which consumes every event, so the view keeps receiving the rest of the
        // gesture after the down event.
        return true;
    }

    protected abstract void handleStart(int action, MotionEvent event);

    protected abstract void handleUpdate(int action, MotionEvent event);

    protected void updatePointers(MotionEvent event) {
        // For example, a baseline at 1000 ms and a current event at 1016 ms give a timeDelta of
        // 16.
        timeDelta = event.getEventTime() - previousEvent.getEventTime();
        // Two fingers at 0.5 and 0.6 add up to 1.1. When one lifts, the current sum falls below
        // the previous one.
        previousPressure = pressure(previousEvent);
        currentPressure = pressure(event);
    }

    protected void reset() {
        if (previousEvent != null) {
            previousEvent.recycle();
            // Nulling the field after recycling means a second reset does not recycle the same
            // event twice.
            previousEvent = null;
        }
        started = false;
    }

    private static float pressure(MotionEvent event) {
        float sum = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            sum += event.getPressure(i);
        }
        return sum;
    }
}
