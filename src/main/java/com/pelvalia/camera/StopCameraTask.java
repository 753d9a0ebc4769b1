/*
 * Posted by stop() to the camera thread, it holds the shared camera lock while it stops and
 * releases the camera and destroys any offscreen EGL context. It then queues native cleanup
 * without waiting, quits the camera looper and finally releases the blocked stop() caller.
 */
package com.pelvalia.camera;

import java.util.concurrent.CountDownLatch;

class StopCameraTask
    implements Runnable
{

    final CountDownLatch doneLatch;
    final CameraRenderManager manager;

    StopCameraTask(CameraRenderManager camerarendermanager, CountDownLatch countdownlatch)
    {
        manager = camerarendermanager;
        doneLatch = countdownlatch;
    }

    public void run()
    {
        synchronized (CameraRenderManager.cameraLock)
        {
            android.util.Log.d(CameraRenderManager.TAG, "stop() runnable");
            manager.camera.stopPreview();
            manager.camera.release();
            manager.camera = null;
            if (manager.offscreenSurface != null)
            {
                manager.offscreenSurface.destroy();
            }
            manager.runOnGlThread(new CleanupTask(this), false);
            manager.stopCameraThread();
            doneLatch.countDown();
        }
    }
}
