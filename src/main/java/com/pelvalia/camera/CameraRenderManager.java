/*
 * Drives the android.hardware.Camera preview and feeds each preview frame to a native frame
 * processor identified by ptr. start() launches a "camera" thread through OpenCameraTask, which
 * opens the camera and picks a preview size, then calls configureCamera to set focus, frame rate
 * and one callback buffer and start the preview. Each frame arrives in onPreviewFrame on that
 * thread and goes to the optional FrameCallback. runOnGlThread then hands it to the GL thread, or
 * runs it inline without a GLSurfaceView, and the buffer goes back to the camera once processed.
 * stop() posts StopCameraTask to the camera thread's Handler and blocks until the camera is
 * released and the looper has quit. Opening and releasing are serialized on the static cameraLock,
 * and subclasses supply the preview surface and the mirroring flag.
 */
package com.pelvalia.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Handler;

import com.pelvalia.util.DeviceInfo;
import com.pelvalia.util.NativeUtil;
import com.pelvalia.util.OffscreenEglContext;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public abstract class CameraRenderManager
    implements android.hardware.Camera.PreviewCallback
{

    static final String TAG = CameraRenderManager.class.getSimpleName();
    /**
     * Static, so it is shared by every manager; OpenCameraTask and StopCameraTask both hold it, so
     * opening one camera never overlaps releasing another.
     */
    static final Object cameraLock = new Object();
    protected Camera camera;
    GLSurfaceView glSurfaceView;
    /**
     * Created by OpenCameraTask only when no GLSurfaceView is set, as a 16x16 EGL context so
     * frames can be processed inline; destroyed on stop or after a failed open.
     */
    OffscreenEglContext offscreenSurface;
    /**
     * Receives every preview frame on the camera thread before GL processing; null skips it.
     */
    public FrameCallback frameCallback;
    /**
     * Handle from the native alloc(); every native call for this instance takes it, including the
     * cleanup queued on stop.
     */
    long ptr;
    /**
     * Starts as identity and is passed to native processFrame for every frame, read at the moment
     * each frame is processed.
     */
    protected float transformMatrix[] = new float[16];
    protected Context context;
    GLSurfaceView.EGLContextFactory eglContextFactory;
    /**
     * Set by chooseSize, from the device override or the best supported size, and used for the
     * camera preview size, native initialize and frame callbacks.
     */
    int previewWidth;
    int previewHeight;
    /**
     * Target size from the constructor; chooseSize uses only its long and short sides, and
     * isPortrait uses its orientation.
     */
    private int requestedWidth;
    private int requestedHeight;
    /**
     * Holds the single buffer the camera fills; while onPreviewFrame still holds it, the camera
     * has no buffer and drops incoming frames.
     */
    private byte callbackBuffers[][];
    private boolean running;
    boolean autoFocusSupported;
    private boolean continuousFocus;
    /**
     * Invoked with the next frame only, then cleared in onPreviewFrame.
     */
    private android.hardware.Camera.PreviewCallback oneShotPreviewCallback;
    /**
     * Bound to the camera thread's Looper by OpenCameraTask; null after stopCameraThread.
     */
    Handler cameraHandler;

    /**
     * Allocates the native processor at once, so ptr is valid before start(); the camera is not
     * touched until start().
     */
    protected CameraRenderManager(Context context, GLSurfaceView.EGLContextFactory eglContextFactory, int width, int height)
    {
        this.context = context;
        this.eglContextFactory = eglContextFactory;
        requestedWidth = width;
        requestedHeight = height;
        Matrix.setIdentityM(transformMatrix, 0);
        ptr = alloc();
    }

    public void setGlSurfaceView(GLSurfaceView glsurfaceview)
    {
        glSurfaceView = glsurfaceview;
    }

    public void start()
    {
        android.util.Log.d(TAG, "start()");
        // Repeated calls do nothing, and startCameraThread blocks until the camera is open. A
        // camera that could not be opened leaves the manager stopped.
        if (!running)
        {
            startCameraThread();
        }
        running = camera != null;
    }

    public void stop()
    {
        android.util.Log.d(TAG, "stop()");
        // Clears running first, then blocks the caller until StopCameraTask on the camera thread
        // has released the camera and counted down the latch.
        if (running)
        {
            running = false;
            CountDownLatch countdownlatch = new CountDownLatch(1);
            cameraHandler.post(new StopCameraTask(this, countdownlatch));
            try
            {
                countdownlatch.await();
            }
            catch (InterruptedException interruptedexception) { }
        }
    }

    public void setFrameCallback(FrameCallback framecallback)
    {
        frameCallback = framecallback;
    }

    /**
     * Blocks until OpenCameraTask counts down, which happens after the size is chosen or after a
     * failed open. With a GLSurfaceView the native processor is initialized here on the caller's
     * thread; without one OpenCameraTask does it on the camera thread.
     */
    private void startCameraThread()
    {
        CountDownLatch countdownlatch = new CountDownLatch(1);
        (new Thread(new OpenCameraTask(this, countdownlatch), "camera")).start();
        try
        {
            countdownlatch.await();
        }
        catch (InterruptedException interruptedexception) { }
        if (glSurfaceView != null && camera != null)
        {
            initialize(ptr, isFlipped(), previewWidth, previewHeight);
        }
    }

    /**
     * Quitting the looper lets OpenCameraTask's Looper.loop() return so the camera thread ends;
     * called on that thread from StopCameraTask or after a failed open.
     */
    final void stopCameraThread()
    {
        if (cameraHandler != null)
        {
            cameraHandler.getLooper().quit();
            cameraHandler = null;
        }
    }

    /**
     * Runs on the camera thread after chooseSize. Parameters are applied first, because the
     * callback buffer is sized from the preview size and format read back from the camera, and the
     * surface is configured before startPreview.
     */
    @SuppressLint("NewApi")
    final void configureCamera()
    {
        android.hardware.Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(previewWidth, previewHeight);
        // Skipped on one quirk-flagged device and below API 14, where setRecordingHint does not
        // exist.
        if (!com.pelvalia.util.DeviceQuirks.samsungAdreno225 && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            parameters.setRecordingHint(true);
        }
        if (autoFocusSupported)
        {
            // Falls back to "auto"; with continuous focus requested, continuous-picture is
            // preferred over continuous-video, and the chosen mode is set only if the device lists
            // it.
            String focusMode = "auto";
            List focusModes = parameters.getSupportedFocusModes();
            if (continuousFocus)
            {
                if (focusModes.contains("continuous-picture"))
                {
                    focusMode = "continuous-picture";
                } else
                if (focusModes.contains("continuous-video"))
                {
                    focusMode = "continuous-video";
                }
            }
            if (focusModes.contains(focusMode))
            {
                parameters.setFocusMode(focusMode);
            }
        }
        int minFps = 0;
        int maxFps = 0;
        List fpsRanges = parameters.getSupportedPreviewFpsRange();
        if (fpsRanges != null)
        {
            int rangeMax;
            // Keeps the last range whose minimum is at least the best minimum so far, with that
            // range's maximum. E.g. [15000-30000], [30000-30000], [7500-30000] end with
            // 30000-30000, since 7500 is below 30000 and leaves the pair unchanged.
            for (Iterator iterator = fpsRanges.iterator(); iterator.hasNext(); maxFps = rangeMax)
            {
                int range[] = (int[])iterator.next();
                android.util.Log.d(TAG, (new StringBuilder()).append("Supported fps range: ").append(range[0]).append(" - ").append(range[1]).toString());
                rangeMax = maxFps;
                if (range[0] >= minFps)
                {
                    minFps = range[0];
                    rangeMax = range[1];
                }
            }

        }
        // The range is used only when its minimum is at least 30 fps (ranges are in thousandths);
        // otherwise the highest discrete frame rate is used.
        if (minFps >= 30000)
        {
            android.util.Log.d(TAG, (new StringBuilder()).append("Setting fps range: ").append(minFps).append(" - ").append(maxFps).toString());
            parameters.setPreviewFpsRange(minFps, maxFps);
        } else
        {
            // Picks the largest listed discrete rate; if the camera lists none, 0 is passed to
            // setPreviewFrameRate.
            int frameRate = 0;
            List frameRates = parameters.getSupportedPreviewFrameRates();
            if (frameRates != null)
            {
                Iterator iterator1 = frameRates.iterator();
                int maxRate = frameRate;
                // frameRate is copied from maxRate at the top of each pass, so on exit it holds
                // the maximum seen.
                do
                {
                    frameRate = maxRate;
                    if (!iterator1.hasNext())
                    {
                        break;
                    }
                    Integer rate = (Integer)iterator1.next();
                    android.util.Log.d(TAG, (new StringBuilder()).append("Supported fps rate: ").append(rate).toString());
                    if (rate.intValue() > maxRate)
                    {
                        maxRate = rate.intValue();
                    }
                } while (true);
            }
            android.util.Log.d(TAG, (new StringBuilder()).append("Setting fps rate: ").append(frameRate).toString());
            parameters.setPreviewFrameRate(frameRate);
        }
        // One quirk-flagged device is forced to a fixed 15 fps range, overriding the choice above.
        if (com.pelvalia.util.DeviceQuirks.glass)
        {
            parameters.setPreviewFpsRange(15000, 15000);
        }
        camera.setParameters(parameters);
        android.util.Log.d(TAG, (new StringBuilder()).append("Camera params: ").append(parameters.flatten()).toString());
        PixelFormat pixelformat = new PixelFormat();
        android.hardware.Camera.Parameters parameters1 = camera.getParameters();
        PixelFormat.getPixelFormatInfo(parameters1.getPreviewFormat(), pixelformat);
        android.hardware.Camera.Size size = parameters1.getPreviewSize();
        // E.g. a 640x480 preview in a 12-bit-per-pixel format needs 640*480*12/8 = 460800 bytes.
        int bufferSize = (size.width * size.height * pixelformat.bitsPerPixel) / 8;
        callbackBuffers = new byte[][] {
            new byte[bufferSize]
        };
        android.util.Log.d(TAG, (new StringBuilder()).append("preparing to add callback buffer: width=").append(size.width).append(" height=").append(size.height).append(" bufLen=").append(bufferSize).toString());
        for (int j2 = 0; j2 < 1; j2++)
        {
            camera.addCallbackBuffer(callbackBuffers[j2]);
        }

        // From here frames arrive in onPreviewFrame on the camera thread, each in the buffer added
        // above.
        camera.setPreviewCallbackWithBuffer(this);
        // A surface setup failure is only logged; the preview is started regardless.
        try
        {
            configureSurface();
        }
        catch (IOException ioexception)
        {
            android.util.Log.e(TAG, "Could not setup camera preview surface", ioexception);
        }
        camera.startPreview();
    }

    /**
     * A device-specific resolution wins outright. Otherwise the long side is capped at 800 with
     * the short side scaled to keep the ratio, both are halved on single-core devices rated at or
     * below 1000 BogoMIPS, and the result is matched against supported sizes. E.g. a 1280x720
     * request becomes 800x450, or 400x225 on a slow device.
     */
    final void chooseSize()
    {
        int deviceResolution[] = com.pelvalia.util.DeviceQuirks.getDeviceResolution();
        if (deviceResolution != null)
        {
            previewWidth = deviceResolution[0];
            previewHeight = deviceResolution[1];
            return;
        }
        int longSide = Math.max(requestedWidth, requestedHeight);
        int shortSide = Math.min(requestedWidth, requestedHeight);
        if (longSide > 800)
        {
            shortSide = (int)(((float)shortSide * 800F) / (float)longSide);
            longSide = 800;
        }
        if (NativeUtil.getCpuCount() < 2 && (double)DeviceInfo.getSpeedRatingBogoMIPS() <= 1000D)
        {
            longSide /= 2;
            shortSide /= 2;
        }
        // The long side is passed as width and the short side as height.
        android.hardware.Camera.Size size = chooseBestSize(camera.getParameters().getSupportedPreviewSizes(), longSide, shortSide);
        previewWidth = size.width;
        previewHeight = size.height;
    }

    /**
     * Read from the native processor; onPreviewFrame stamps each frame with it before any callback
     * runs.
     */
    public long getTimestamp()
    {
        return currentTimestamp(ptr);
    }

    // Prefers a size with a similar aspect ratio and a height near the target; otherwise the closest height.
    private android.hardware.Camera.Size chooseBestSize(List sizes, int width, int height)
    {
        // A candidate must be within 0.2 of the target width/height ratio and at most 20% taller
        // than the target, and the smallest height difference wins, with the first kept on ties.
        // E.g. for 800x450 (1.78), 864x480 passes: ratio 1.8, 480/450 is about 1.07, difference
        // 30.
        double aspectTolerance = 0.2D;
        double heightTolerance = 1.2D;
        double targetRatio = (double)width / (double)height;
        if (sizes == null)
        {
            // No supported sizes gives null.
            return null;
        }
        android.hardware.Camera.Size bestSize = null;
        double minDiff = Double.MAX_VALUE;
        for (Iterator iterator = sizes.iterator(); iterator.hasNext();)
        {
            android.hardware.Camera.Size size = (android.hardware.Camera.Size)iterator.next();
            if (Math.abs((double)size.width / (double)size.height - targetRatio) > aspectTolerance
                    || size.height > height && (double)size.height / (double)height > heightTolerance
                    || !(Math.abs(size.height - height) < minDiff))
            {
                continue;
            }
            bestSize = size;
            minDiff = Math.abs(size.height - height);
        }

        // If nothing matched, the ratio is ignored and the size with the nearest height is taken,
        // the earliest on ties.
        if (bestSize == null)
        {
            double minHeightDiff = Double.MAX_VALUE;
            for (Iterator iterator1 = sizes.iterator(); iterator1.hasNext();)
            {
                android.hardware.Camera.Size size = (android.hardware.Camera.Size)iterator1.next();
                if (Math.abs(size.height - height) < minHeightDiff)
                {
                    bestSize = size;
                    minHeightDiff = Math.abs(size.height - height);
                }
            }
        }
        return bestSize;
    }

    /**
     * Runs on the camera thread for each filled buffer. The one-shot callback sees the frame
     * first, then frameCallback, then GL-side processing, and the buffer is re-queued only after
     * that returns.
     */
    @Override
    public void onPreviewFrame(byte data[], android.hardware.Camera camera1)
    {
        if (oneShotPreviewCallback != null)
        {
            oneShotPreviewCallback.onPreviewFrame(data, camera1);
            oneShotPreviewCallback = null;
        }
        long timestamp = getTimestamp();
        if (frameCallback != null)
        {
            frameCallback.onFrame(timestamp, data, previewWidth, previewHeight);
        }
        // Waits for the GL thread to finish with the frame, so the buffer can then be returned.
        runOnGlThread(new ProcessFrameTask(this, timestamp, data), true);
        camera1.addCallbackBuffer(data);
    }

    /**
     * Hook called with each frame before onProcessFrame and native processing; the array goes back
     * to the camera afterwards and is overwritten, so keeping its contents needs a copy.
     */
    protected void onFrameAvailable(long timestamp, byte data[])
    {
    }

    /**
     * Passed to native initialize with the preview size.
     */
    protected abstract boolean isFlipped();

    /**
     * Called on the camera thread from configureCamera just before startPreview; an IOException is
     * logged and the preview starts anyway.
     */
    protected abstract void configureSurface() throws IOException;

    /**
     * Hook run after onFrameAvailable and before native processFrame, on the same thread.
     */
    protected void onProcessFrame()
    {
    }

    /**
     * Remembers the choice for the next configureCamera and, if a camera with autofocus is open,
     * applies the same mode selection now; parameters are written only when the mode actually
     * changes.
     */
    public void setContinuousFocus(boolean enabled)
    {
        continuousFocus = enabled;
        if (camera == null || !autoFocusSupported)
        {
            return;
        }
        android.hardware.Camera.Parameters parameters = camera.getParameters();
        android.util.Log.e(TAG, (new StringBuilder()).append("Current parameters: ").append(parameters.flatten()).toString());
        String currentMode = parameters.getFocusMode();
        String focusMode = "auto";
        List focusModes = parameters.getSupportedFocusModes();
        if (enabled)
        {
            if (focusModes.contains("continuous-picture"))
            {
                focusMode = "continuous-picture";
            } else
            if (focusModes.contains("continuous-video"))
            {
                focusMode = "continuous-video";
            }
        }
        if (!focusMode.equals(currentMode))
        {
            parameters.setFocusMode(focusMode);
            camera.setParameters(parameters);
        }
    }

    /**
     * Based on the requested size, not the chosen preview size; a square request counts as
     * landscape.
     */
    public boolean isPortrait()
    {
        return requestedHeight > requestedWidth;
    }

    /**
     * Ignored without an open camera; a second call before the next frame replaces the first
     * callback.
     */
    public void setOneShotPreviewCallback(android.hardware.Camera.PreviewCallback previewcallback)
    {
        if (camera == null)
        {
            return;
        } else
        {
            oneShotPreviewCallback = previewcallback;
            return;
        }
    }

    /**
     * Does nothing without a camera. When autofocus is supported and the mode is not "auto", it
     * switches to "auto" first, so any continuous mode set earlier stops applying. The callback is
     * wrapped so it runs at most once.
     */
    public void autoFocus(android.hardware.Camera.AutoFocusCallback callback)
    {
        if (camera == null)
        {
            return;
        }
        android.util.Log.d(TAG, "autoFocus");
        android.hardware.Camera.Parameters parameters = camera.getParameters();
        String focusMode = parameters.getFocusMode();
        if (autoFocusSupported && !focusMode.equals("auto"))
        {
            parameters.setFocusMode("auto");
            camera.setParameters(parameters);
        }
        camera.autoFocus(new OneShotAutoFocusCallback(callback));
    }

    /**
     * Native lifecycle: alloc in the constructor, initialize once the preview size is known,
     * processFrame per frame, cleanup after stop.
     */
    private static native long alloc();

    static native void initialize(long l, boolean flag, int i, int j);

    static native void cleanup(long l);

    static native void processFrame(long l, long l1, float af[]);

    private static native long currentTimestamp(long l);

    /**
     * Runs inline when there is no GLSurfaceView. With waitForCompletion set it waits, and
     * exceptions from the task are logged, not rethrown.
     */
    void runOnGlThread(Runnable runnable, boolean waitForCompletion)
    {
        if (glSurfaceView == null)
        {
            runnable.run();
            return;
        }
        // FutureTask lets the caller block until the GL thread has run the task; get() rethrows a
        // task's exception wrapped in ExecutionException.
        if (waitForCompletion)
        {
            FutureTask futuretask = new FutureTask(runnable, null);
            glSurfaceView.queueEvent(futuretask);
            try
            {
                futuretask.get();
                return;
            }
            catch (InterruptedException interruptedexception)
            {
                android.util.Log.e(TAG, "Failed to post to GL thread", interruptedexception);
                return;
            }
            catch (ExecutionException executionexception)
            {
                android.util.Log.e(TAG, "Failed to post to GL thread", executionexception);
            }
        } else
        {
            // The caller continues before the task runs.
            glSurfaceView.queueEvent(runnable);
            return;
        }
    }
}
