/*
 * Frees the stopped manager's native processor; StopCameraTask queues it on the GL thread without
 * waiting.
 */
package com.pelvalia.camera;

class CleanupTask
    implements Runnable
{

    final StopCameraTask task;

    CleanupTask(StopCameraTask stopcameratask)
    {
        task = stopcameratask;
    }

    public void run()
    {
        CameraRenderManager.cleanup(task.manager.ptr);
    }
}
