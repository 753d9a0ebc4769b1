/*
 * Detects a two-finger rotation. The gesture can begin only when a second finger lands. While
 * either finger is near a screen edge, the start is held back until a later move leaves the edge.
 * Moves report to onRotate, and the baseline event advances only when it returns true. A cancel or
 * a lifted finger ends the gesture and resets its state.
 */
package com.pelvalia.gesture;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Gesture for rotating objects. It reports back the rotation angle on demand.
 *
 */
public class RotateGesture extends TwoFingerGesture {

    private final RotateListener listener;
    
    private boolean touchingEdge;

    public RotateGesture(Context context, RotateListener listener) {
    	super(context);
    	
    	this.listener = listener;
    }
    
    @Override
    protected void handleStart(int action, MotionEvent event) {
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            // Cannot start gesture from here
            break;

        case MotionEvent.ACTION_POINTER_DOWN:
        	reset();
            previousEvent = MotionEvent.obtain(event);
            timeDelta = 0;
            updatePointers(event);
            
            touchingEdge = isEdgeTouch(event);
            if (!touchingEdge) {
            	// started keeps the listener's answer, so a listener can decline the gesture.
            	started = listener.onRotateBegin(this);
            }
            break;

        case MotionEvent.ACTION_MOVE:
            if (touchingEdge) {
                touchingEdge = isEdgeTouch(event);

                if (!touchingEdge) {
                    started = listener.onRotateBegin(this);
                }
            }
            break;

        case MotionEvent.ACTION_POINTER_UP:

            if (touchingEdge) {
                // Do nothing, the gesture has not started here
                break;
            }
            break;
        }
    }

    @Override
    protected void handleUpdate(int action, MotionEvent event) {
        switch (action) {
        case MotionEvent.ACTION_MOVE:
            updatePointers(event);

            // Updates are ignored while the pressure drops to 67% or less of the previous pressure.
            if (currentPressure / previousPressure > 0.67f) {

                final boolean updatePrev = listener.onRotate(this);

                if (updatePrev) {
                    previousEvent.recycle();
                    previousEvent = MotionEvent.obtain(event);
                }
            }
            break;

        case MotionEvent.ACTION_CANCEL:
            // No end is reported for a gesture that never began because of an edge touch.
            if (!touchingEdge) {
        		listener.onRotateEnd(this);
            }
        	reset();
        	break;

        case MotionEvent.ACTION_POINTER_UP:
            // The vectors are refreshed from this event before the listener sees the end.
            updatePointers(event);
            if (!touchingEdge) {
        		listener.onRotateEnd(this);
            }
        	reset();
        	break;
        }
	}
    
    @Override
    protected void reset() {
    	super.reset();
    	
    	touchingEdge = false;
	}

	/**
	 * Angle from the current finger vector to the baseline one, in degrees. For example, a vector
	 * turning from (1, 0) to (0, 1) gives 0 minus 90, so -90.
	 */
	public float getRotation() {
        double rad1 = Math.atan2(prevVectorY, prevVectorX);
        double rad2 = Math.atan2(curVectorY, curVectorX);
        double inRad = rad1 - rad2;
        float inDeg = (float) (inRad * 180 / Math.PI);

        return inDeg;
    }
}
