/*
 * Carries one preview frame and its timestamp to the GL thread, or runs inline, calling the
 * manager's two hooks in order and then native processFrame with the current transform matrix.
 */
package com.pelvalia.camera;

class ProcessFrameTask
    implements Runnable
{

    final long timestamp;
    final byte frame[];
    final CameraRenderManager manager;

    ProcessFrameTask(CameraRenderManager camerarendermanager, long l, byte abyte0[])
    {
        manager = camerarendermanager;
        timestamp = l;
        frame = abyte0;
    }

    public void run()
    {
        manager.onFrameAvailable(timestamp, frame);
        manager.onProcessFrame();
        CameraRenderManager.processFrame(manager.ptr, timestamp, manager.transformMatrix);
    }
}
