/*
 * Wraps one native tracking object, held as a handle from alloc, and forwards each public call to
 * a static native method that takes that handle as its first argument. Targets are registered by
 * key from image files and can then be toggled, linked or cleared. Camera frames arrive through
 * onFrame, after which callers ask for detected keys, per-key model-view matrices or target sizes.
 * The first frame also configures the camera matrix and smoothing, so its size fixes the native
 * camera setup.
 */
package com.pelvalia.tracking;

import com.pelvalia.util.DeviceQuirks;

public class LayarTrackingController implements TrackingEngine {

    private static final String TAG = LayarTrackingController.class.getSimpleName();

    /**
     * Native handle from alloc; each native call receives it, and it is released only from
     * finalize, so this wrapper must stay reachable while its native calls run.
     */
    private long ptr;

    /**
     * Set once the first frame has configured the native camera; it is never reset, so later
     * frames of another size keep the first frame's dimensions.
     */
    private boolean cameraConfigured;

    /**
     * Mirrors the last value given to setTrackingEnabled. It starts true without any native call,
     * so the native default is never read back.
     */
    private boolean trackingEnabled = true;

    public LayarTrackingController() {
        ptr = alloc();
    }

    private static native long alloc();

    @Override
    protected void finalize() {
        // Frees the native object when the garbage collector finalizes this wrapper; no other
        // method here releases it.
        delete(ptr);
    }

    private static native void delete(long ptr);

    public void addTargetFromFile(String key, String filename) {
        addTargetFromFile(ptr, key, filename);
    }

    private static native void addTargetFromFile(long ptr, String key, String filename);

    public void removeAllTargets() {
        removeAllTargets(ptr);
    }

    private static native void removeAllTargets(long ptr);

    public boolean hasTarget(String key) {
        return hasTarget(ptr, key);
    }

    private static native boolean hasTarget(long ptr, String key);

    public void setTargetActive(String key, boolean isActive) {
        setTargetActive(ptr, key, isActive);
    }

    private static native void setTargetActive(long ptr, String key, boolean isActive);

    @Override
    public float[] getTargetSize(String key) {
        return getTargetSize(ptr, key);
    }

    private static native float[] getTargetSize(long ptr, String key);

    public void addTargetLink(String key, String linkUrl, float r[]) {
        addTargetLink(ptr, key, linkUrl, r);
    }

    private static native void addTargetLink(long ptr, String key, String linkUrl,
            float r[]);

    public void removeTargetLinks(String key) {
        removeTargetLinks(ptr, key);
    }

    private static native void removeTargetLinks(long ptr, String key);

    @Override
    public void onFrame(long timestampNanos, byte[] data, int dataWidth,
            int dataHeight) {
        if (!cameraConfigured) {
            // Field of view is fixed at 70 degrees and passed in radians, about 1.2217, together
            // with the first frame's width and height.
            setCameraMatrix(ptr, dataWidth, dataHeight, (float) Math.toRadians(70));
            // Smoothing is switched on or off from a device flag that is read once, at the first
            // frame.
            setImageSmoothing(ptr, DeviceQuirks.notGlass);
            cameraConfigured = true;
        }

        // Every frame, the first included, is passed on with its timestamp after any configuration
        // is done.
        addFrame(ptr, timestampNanos, data, dataWidth, dataHeight);
    }

    private static native void addFrame(long ptr, long timestampNanos,
            byte[] data, int dataWidth, int dataHeight);

    private static native void setCameraMatrix(long ptr, int width, int height,
            float fieldOfView);

    private static native void setImageSmoothing(long ptr, boolean val);

    @Override
    public long computeCameraDelayTimestamp(long nowInNanos) {
        // The result comes from the native side, which compares the given time against timestamps
        // of frames already passed in.
        return computeCameraDelayTimestamp(ptr, nowInNanos);
    }

    private static native long computeCameraDelayTimestamp(long ptr, long nowInNanos);

    @Override
    public String[] getDetectedKeys(long nowInNano) {
        // Keys are looked up for the given time against frames that onFrame has already handed to
        // native code.
        return getDetectedKeys(ptr, nowInNano);
    }

    private static native String[] getDetectedKeys(long ptr, long nowInNano);

    @Override
    public float[] getModelViewMatrix(String key) {
        return getModelViewMatrix(ptr, key);
    }

    private static native float[] getModelViewMatrix(long ptr, String key);

    @Override
    public void setPortraitOrientation(boolean isPortraitMode) {
        setPortraitOrientation(ptr, isPortraitMode);
    }

    private static native void setPortraitOrientation(long ptr, boolean isPortraitMode);

    public void setQRTrackingActive(boolean val) {
        setQRTrackingActive(ptr, val);
    }

    private static native void setQRTrackingActive(long ptr, boolean val);

    public boolean isQRCode(String key) {
        return isQRCode(ptr, key);
    }

    private static native boolean isQRCode(long ptr, String key);

    public String getQRCodeData(String key) {
        return getQRCodeData(ptr, key);
    }

    private static native String getQRCodeData(long ptr, String key);  
    
    /**
     * Both bounds go to native code unchanged; their unit and any range check are left to it.
     */
    public void setCameraDelayBoundaries(int lower, int upper) {
        setCameraDelayBoundaries(ptr, lower, upper);
    }
    
     private static native void setCameraDelayBoundaries(long ptr, int lower, int upper);
    

    public void setTrackingEnabled (boolean trackingEnabled) {
        // Updates the cached flag, then the native state; isTrackingEnabled reads only the cached
        // value.
        this.trackingEnabled = trackingEnabled;
        setTrackingEnabled(ptr, trackingEnabled);
    }

    public boolean isTrackingEnabled() {
        return trackingEnabled;
    }

    private static native void setTrackingEnabled(long ptr, boolean enabled);

}
