/*
 * Receives each raw preview frame, its native timestamp and size, on the camera thread.
 */
package com.pelvalia.camera;

public interface FrameCallback
{

    public abstract void onFrame(long timestamp, byte data[], int width, int height);
}
