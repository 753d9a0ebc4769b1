package com.pelvalia.tracking;

import com.pelvalia.camera.FrameCallback;

/**
 * Extends FrameCallback, so an implementation also receives camera frames through onFrame.
 */
public interface TrackingEngine extends FrameCallback {

    /**
     * Returns the size of the target with the given key.
     */
    float[] getTargetSize(String key);

    /**
     * Computes the camera delay timestamp for the given current time.
     * 
     * @param nowInNanos
     *            the current timestamp, which is compared with frame timestamps
     */
    long computeCameraDelayTimestamp(long nowInNanos);

    /**
     * Returns an array of all POI/feature keys active for the given timestamp.
     * 
     * @param nowInNano
     *            the current timepoint
     * @return an array of all POI/feature keys active for the given timestamp.
     */
    String[] getDetectedKeys(long nowInNano);

    /**
     * Returns the model-view matrix for the given key.
     * 
     * @param key
     *            The POI/feature key for which we need to get the model-view
     *            matrix.
     */
    float[] getModelViewMatrix(String key);

    /**
     * Sets the portrait orientation.
     * 
     * @param isPortraitMode
     *            Use true for portrait mode, false for landscape mode.
     */
    void setPortraitOrientation(boolean isPortraitMode);

}
