/*
 * Detects two fingers moving up or down together. Like RotateGesture, it begins when a second
 * finger lands. It also treats a finger pair that is not roughly horizontal as an edge touch, so
 * the start waits until a later move brings the fingers level. Moves report to onShove only when
 * the average height has shifted by more than half a pixel from the baseline event. The baseline
 * advances when onShove returns true.
 */
package com.pelvalia.gesture;

import android.content.Context;
import android.view.MotionEvent;

public class ShoveGesture extends TwoFingerGesture {
	
	private final ShoveListener listener;
    private float currentAverageY;
    private float startAverageY;

    private boolean touchingEdge;

	public ShoveGesture(Context context, ShoveListener listener) {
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
            	started = listener.onShoveBegin(this);
            }
            break;

        case MotionEvent.ACTION_MOVE:
            if (touchingEdge) {
                // The angle is checked on this move's fingers; one finger left is always an edge
                // touch.
                if (event.getPointerCount() > 1) {
                    updatePointers(event);
                }
                touchingEdge = isEdgeTouch(event);

                if (!touchingEdge) {
                    started = listener.onShoveBegin(this);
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

            // For example, baseline finger heights of 400 and 420 average 410, and current heights
            // of 404 and 424 average 414. That is a shove of 4, which passes the 0.5 threshold.
            if (currentPressure / previousPressure > 0.67f && Math.abs(getShove()) > 0.5f) {

                final boolean updatePrev = listener.onShove(this);

                if (updatePrev) {
                    previousEvent.recycle();
                    previousEvent = MotionEvent.obtain(event);
                }
            }
            break;

        case MotionEvent.ACTION_CANCEL:
            if (!touchingEdge) {
        		listener.onShoveEnd(this);
            }
        	reset();
        	break;

        case MotionEvent.ACTION_POINTER_UP:
            updatePointers(event);
            if (!touchingEdge) {
        		listener.onShoveEnd(this);
            }
        	reset();
        	break;
        }
	}
	
    @Override
    protected void reset() {
    	super.reset();
    	
    	touchingEdge = false;
    	// The averages are cleared so a new gesture starts from zero shove.
    	startAverageY = 0;
    	currentAverageY = 0;
	}
    
    @Override
	protected void updatePointers(MotionEvent event) {
        super.updatePointers(event);

        final MotionEvent prev = previousEvent;
        
        // Both events must hold at least two pointers, since index 1 is read.
        startAverageY = (prev.getY(0) + prev.getY(1)) / 2; 
        currentAverageY = (event.getY(0) + event.getY(1)) / 2;
        
    }
    
    @Override
    protected boolean isEdgeTouch(MotionEvent event) {
        if (super.isEdgeTouch(event)) return true;

        double rad2 = Math.atan2(curVectorY, curVectorX);
        double abs = Math.abs(rad2);
        // 0.35 and 2.79 radians are about 20 degrees from horizontal either way. For example,
        // fingers at (100, 500) and (300, 540) give a vector of (200, 40) and an angle of 0.197,
        // so angle1 holds. Fingers at (100, 500) and (150, 700) give an angle of 1.33 and count as
        // an edge touch.
        boolean angle1 = 0 < abs && abs < .35f;
        boolean angle2 = 2.79f < abs && abs < Math.PI;

        // Only a roughly horizontal pair of fingers may start a shove
        return !angle1 && !angle2;

    }

    /**
     * The vertical distance the average of both fingers moved since the previous event.
     */
    public float getShove() {
        return currentAverageY - startAverageY;
    }
}
