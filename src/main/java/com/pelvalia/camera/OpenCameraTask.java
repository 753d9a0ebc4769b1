package com.pelvalia.camera;

import android.os.Handler;

import com.pelvalia.util.OffscreenEglContext;

import java.util.concurrent.CountDownLatch;

class OpenCameraTask
    implements Runnable
{

    final CountDownLatch doneLatch;
    final CameraRenderManager manager;

    OpenCameraTask(CameraRenderManager camerarendermanager, CountDownLatch countdownlatch)
    {
        manager = camerarendermanager;
        doneLatch = countdownlatch;
    }

    /**
     * Becomes the camera thread. The Looper is prepared first so cameraHandler can receive
     * StopCameraTask. start() is released once the size is chosen (or the camera cannot be opened),
     * so configuring and starting the preview happen after start() returns.
     */
    public void run()
    {
        android.os.Looper.prepare();
        manager.cameraHandler = new Handler();
        synchronized (CameraRenderManager.cameraLock)
        {
            if (manager.glSurfaceView == null)
            {
                // Without a GL view, a 16×16 offscreen context provides the GL context for native
                // init.
                manager.offscreenSurface = new OffscreenEglContext(manager.eglContextFactory, 16, 16);
            }
            try
            {
                manager.camera = android.hardware.Camera.open();
            }
            catch (RuntimeException runtimeexception)
            {
                android.util.Log.e(CameraRenderManager.TAG, "Could not open the camera", runtimeexception);
            }
            if (manager.camera == null)
            {
                // Held by another app, or none faces back: start() is released with no camera
                // open, and this thread ends.
                if (manager.offscreenSurface != null)
                {
                    manager.offscreenSurface.destroy();
                }
                manager.stopCameraThread();
                doneLatch.countDown();
                return;
            }
            android.hardware.Camera.Parameters parameters = manager.camera.getParameters();
            manager.autoFocusSupported = parameters.getSupportedFocusModes().contains("auto");
            manager.chooseSize();
            if (manager.glSurfaceView == null)
            {
                CameraRenderManager.initialize(manager.ptr, manager.isFlipped(), manager.previewWidth, manager.previewHeight);
            }
            doneLatch.countDown();
        }
        manager.configureCamera();
        android.os.Looper.loop();
    }
}
