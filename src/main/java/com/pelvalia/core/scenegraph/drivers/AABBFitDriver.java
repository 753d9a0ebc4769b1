/*
 * Forwards zoom, panning, pitch and yaw reads and writes, plus a flag allowing yaw and pitch, to a
 * native driver handle. Instances come only through the private constructor, and the handle is
 * released on finalization. The short setters pass zero offsets and no animation to the full
 * setters, and setYaw logs each requested value before forwarding it.
 */
package com.pelvalia.core.scenegraph.drivers;

import android.util.Log;

public class AABBFitDriver implements Driver {

    /**
     * Log tag used by setYaw.
     */
    private static final String tag = AABBFitDriver.class.getSimpleName();

    private long ptr;

    private AABBFitDriver(long ptr) {
        this.ptr = ptr;
    }

    @Override
    protected void finalize() {
        delete(ptr);
    }

    public float getZoom() {
        return getZoom(ptr);
    }

    public void setZoom(float zoomFactor, float zoomAbout, boolean animate) {
        setZoom(ptr, zoomFactor, zoomAbout, animate);
    }

    /**
     * @return [panX, panY]
     */
    public float[] getPanning() {
        // The native array holds the pan as two values, panX first and panY second.
        return getPanning(ptr);
    }

    /**
     * Passes zero normalized deltas and turns animation off, so the pan goes straight to the given
     * position.
     */
    public void setPanningXY(float panX, float panY) {
        /* No panning animation */
        setPanning(panX, panY, 0f, 0f, false);
    }

    public void setPanning(float panX, float panY, float normalizedPanDx, float normalizedPanDy, boolean animate) {
        setPanning(ptr, panX, panY, normalizedPanDx, normalizedPanDy, animate);
    }

    public float getPitch() {
        return getPitch(ptr);
    }

    public void setPitch(float pitch) {
        // Uses a rotation centre offset of zero along Z and no animation.
        setPitch(pitch, 0, false);
    }

    public void setPitch(float pitch, float rotationCentreOffsetZ, boolean animate) {
        setPitch(ptr, pitch, rotationCentreOffsetZ, animate);
    }

    public float getYaw() {
        return getYaw(ptr);
    }

    public void setYaw(float yaw, float yawAbout, boolean animate) {
        // Writes a debug log line on every call, before the native setter runs.
        Log.d(tag, "setYaw(" + yaw + ")");
        setYaw(ptr, yaw, yawAbout, animate);
    }

    /**
     * Checks if yaw and pitch rotation are allowed.
     */
    public boolean isYawAndPitchAllowed() {
        return allowsYawAndPitch(ptr);
    }

    public void setYawAndPitchAllowed(boolean allowsYawAndPitch) {
        setAllowsYawAndPitch(ptr, allowsYawAndPitch);
    }

    // Drivers

    private static native void delete(long ptr);

    private static native float getZoom(long ptr);

    private static native void setZoom(long ptr, float zoomFactor, float zoomAbout, boolean animate);

    private static native float[] getPanning(long ptr);

    private static native void setPanning(long ptr, float panX, float panY, float normalizedPanDx, float normalizedPanDy, boolean animate);

    private static native float getPitch(long ptr);

    private static native void setPitch(long ptr, float pitch, float rotationCentreOffsetZ, boolean animate);

    private static native float getYaw(long ptr);

    private static native void setYaw(long ptr, float yaw, float yawAbout, boolean animate);

    private static native boolean allowsYawAndPitch(long ptr);

    private static native void setAllowsYawAndPitch(long ptr, boolean allowsYawAndPitch);

}
