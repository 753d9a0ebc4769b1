/*
 * Shared base for two-finger gestures. updatePointers keeps the vector from pointer 0 to pointer 1
 * in both the baseline event and the current event. isEdgeTouch tells subclasses whether either
 * finger lies within the system edge slop of the display.
 */
package com.pelvalia.gesture;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Base class for recognizing two finger gestures (rotate, shove).
 */
public abstract class TwoFingerGesture extends TouchGestureDetector {

	private final float edgeSlop;
    private float anchorX;
    private float anchorY;
    private float maxX;
    private float maxY;
    
    protected float prevVectorX;
    protected float prevVectorY;
    
    protected float curVectorX;
    protected float curVectorY;

	public TwoFingerGesture(Context context) {
		super(context);
		
		ViewConfiguration configuration = ViewConfiguration.get(context);
		// Scaled to pixels, so it compares directly with screen coordinates.
		edgeSlop = configuration.getScaledEdgeSlop();
	}

    @Override
    protected void updatePointers(MotionEvent event) {
        super.updatePointers(event);

        MotionEvent prev = previousEvent;
        final MotionEvent cur = event;

        anchorX = -1;
        anchorY = -1;

        // Reads index 1 of both events, so each event must hold two pointers.
        final float prevX1 = prev.getX(0);
        final float prevY1 = prev.getY(0);
        final float prevX2 = prev.getX(1);
        final float prevY2 = prev.getY(1);

        prevVectorX = prevX2 - prevX1;
        prevVectorY = prevY2 - prevY1;

        final float curX1 = cur.getX(0);
        final float curY1 = cur.getY(0);
        final float curX2 = cur.getX(1);
        final float curY2 = cur.getY(1);

        curVectorX = curX2 - curX1;
        curVectorY = curY2 - curY1;
    }
    
    /**
     * Turns a pointer's view coordinate into a screen coordinate using pointer 0's view-to-screen
     * offset. For example, getX() of 50 and getRawX() of 150 give an offset of -100, so pointer 1
     * at 200 maps to 300. A missing index gives 0, which lies inside the edge band.
     */
    protected static float getPointerX(MotionEvent event, int index) {
        float offset = event.getX() - event.getRawX();

        if (index < event.getPointerCount()) {
            return event.getX(index) - offset;
        }

        return 0;
    }

    protected static float getPointerY(MotionEvent event, int index) {
        float offset = event.getY() - event.getRawY();

        if (index < event.getPointerCount()) {
            return event.getY(index) - offset;
        }

        return 0;
    }

    protected boolean isEdgeTouch(MotionEvent event) {
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // For example, a display 1080 pixels wide with an edge slop of 24 gives a maxX of 1056, so
        // a finger at 1060 counts as at the edge.
        maxX = metrics.widthPixels - edgeSlop;
        maxY = metrics.heightPixels - edgeSlop;

        final float x0 = event.getRawX();
        final float y0 = event.getRawY();
        final float x1 = getPointerX(event, 1);
        final float y1 = getPointerY(event, 1);

        final boolean p0 = x0 < edgeSlop || y0 < edgeSlop || x0 > maxX || y0 > maxY;
        final boolean p1 = x1 < edgeSlop || y1 < edgeSlop || x1 > maxX || y1 > maxY;

        if (p0 && p1) return true;
        if (p0) return true;
        if (p1) return true;

        return false;
    }

}
