/*
 * Tracks a drag of one or more fingers by following the centroid of all pointers. ACTION_DOWN
 * records a baseline event, the first move asks the listener to begin, and later moves report the
 * centroid shift from the baseline through getDelta. The baseline advances only when onMove
 * returns true. A listener that returns false therefore gets deltas that keep growing from the
 * older event.
 */
package com.pelvalia.gesture;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

public class MoveGesture extends TouchGestureDetector {

    /**
     * Shared zero delta used when the pointer count changes.
     */
    private static final PointF ZERO = new PointF();

    private PointF currentFocus;
    private PointF previousFocus;
    private PointF totalDelta = new PointF();
    private PointF delta = new PointF();
    private final MoveListener listener;
    
    public MoveGesture(Context context, MoveListener listener) {
    	super(context);
    	
        this.listener = listener;
	}

    @Override
    protected void handleStart(int action, MotionEvent event) {
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            reset();
            previousEvent = MotionEvent.obtain(event);
            timeDelta = 0;
            updatePointers(event);
            break;
        case MotionEvent.ACTION_MOVE:
	     		started = listener.onMoveBegin(this);
            break;
        }
	}
    
    @Override
    protected void handleUpdate(int action, MotionEvent event) {
        switch (action) {
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
    	    listener.onMoveEnd(this);
    	    reset();
    	    break;
        case MotionEvent.ACTION_MOVE:
            // The pointers are refreshed before the pressure check below. For example, a previous
            // pressure of 0.9 and a current one of 0.6 give 0.667, so that move is skipped.
            updatePointers(event);

            // Only react while the current pressure stays above a share of the previous one.
            if (currentPressure / previousPressure > 0.67f) {
                // Make change with respect to the previous event.
                boolean updatePrev = listener.onMove(this);
                
                if (updatePrev) {
                    previousEvent.recycle();
                    previousEvent = MotionEvent.obtain(event);
                }
            }
        }
	}
    
	@Override
	protected void updatePointers(MotionEvent event) {
        super.updatePointers(event);

        final MotionEvent prev = previousEvent;

        currentFocus = computeCentroid(event);
        previousFocus = computeCentroid(prev);

        // Adding or lifting a finger moves the centroid without any drag, so that event reports no
        // delta.
        final boolean wasNewPointer = prev.getPointerCount() != event.getPointerCount();

        if (wasNewPointer) {
            delta = ZERO;
        } else {
            // For example, a centroid moving from (200, 300) to (210, 290) gives a delta of (10,
            // -10).
            delta = new PointF(currentFocus.x - previousFocus.x, currentFocus.y - previousFocus.y);
        }

        totalDelta.x += delta.x;
        totalDelta.y += delta.y;
    }
	
    /**
     * Mean of all pointer positions: fingers at (100, 200) and (300, 400) give (200, 300).
     */
    private PointF computeCentroid(MotionEvent event) {
        final int pointerCount = event.getPointerCount();
        float totalX = 0;
        float totalY = 0;

        for (int i = 0; i < pointerCount; i++) {
            totalX += event.getX(i);
            totalY += event.getY(i);
        }

        final float centroidX = totalX / pointerCount;
        final float centroidY = totalY / pointerCount;

        return new PointF(centroidX, centroidY);
    }

    public PointF getDelta() {
		return delta;
    }

}
