/*
 * Base for a time-based animation that maps elapsed milliseconds to a value between from and to
 * through an Interpolator, then hands that value to the subclass's applyValue. start stamps the
 * start time, plus delay, and marks the animation running. apply and getCurrentValue then sample
 * the clock, and a non-repeating animation clears running once its duration has passed. persist
 * keeps applying the end value after that.
 */
package com.pelvalia.core.animation;

import android.view.animation.Interpolator;

import com.pelvalia.data.POI;

public abstract class PoiAnimation implements Cloneable {

    protected AnimationType type;
    protected long startTime;
    protected long duration;
    protected boolean repeat;
    protected boolean running;

    protected String interpolationName;
    protected float interpolationParam;

    protected Interpolator interpolator;

    protected long delay;
    protected float from;
    protected float to;
    protected Vector3 axis = new Vector3(0, 0, 1);

    protected boolean persist;


    protected PoiAnimation(AnimationType type) {
        this.type = type;
    }

    public void start() {
        startTime = System.currentTimeMillis() + delay;
        running = true;
    }

    public void stop() {
        running = false;
        startTime = 0;
    }

    public boolean isIdentity() {
        return true;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Negative elapsed time, which means still inside the delay, maps to 0. Repeating animations
     * wrap: 2500 ms with duration 1000 gives 500. Otherwise time is capped at duration, and
     * running is cleared once it is reached.
     */
    long clampTime(long millis) {
        if (millis < 0) {
            return 0;
        }

        if (repeat) {
            return millis % duration;
        }

        if (millis >= duration) {
            running = false;
        }
        return millis < duration ? millis : duration;
    }

    float valueAt(long ms) {
        // Example: from 0 to 90, linear, at 250 of 1000 ms gives 0 + 90 * 0.25 = 22.5.
        return from + (to - from) * interpolator.getInterpolation((float) clampTime(ms) / duration);
    }

    public void prepare(POI now, POI future) {
    }

    public final void apply(AnimationMatrices matrices) {
        if (!running && !persist) {
            return;
        }

        if (running) {
            applyValue(matrices, valueAt(System.currentTimeMillis() - startTime));
        } else if (persist) {
            applyValue(matrices, valueAt(duration));
        }
    }

    /**
     * 
     * @return The animation value at the current time.
     */
    public final float getCurrentValue() {
        if (running) {
            return valueAt(System.currentTimeMillis() - startTime);
        } else if (persist) {
            return valueAt(duration);
        } else {
            return from;
        }
    }

    public abstract void applyValue(AnimationMatrices am, float f);
    
    public PoiAnimation copy() {
        try {
            // super.clone copies fields shallowly, so axis is replaced to stop prepare or axis
            // edits on the copy from changing the source. The interpolator stays shared.
            PoiAnimation anim = (PoiAnimation) super.clone();
            anim.axis = new Vector3(axis.x, axis.y, axis.z);
            return anim;
        } catch (CloneNotSupportedException ex) {
            throw new AssertionError();
        }
    }

    public AnimationType getType() {
        return type;
    }

    @Override
    public Object clone() {
        return copy();
    }

}
