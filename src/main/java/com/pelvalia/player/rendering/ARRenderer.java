/*
 * Connects Android's GLSurfaceView renderer callbacks to a native renderer that is reached through
 * the handle returned by alloc. The constructor allocates the native object and finalize frees it.
 * Surface creation starts the camera, a size change updates the tracking orientation, and
 * releaseSurface stops the camera and tears down the native surface state. Each onDrawFrame
 * throttles the frame rate, picks a camera timestamp, notifies the frame listener, draws, and then
 * handles picking and a one-shot screen capture. Most other public methods forward to static
 * native calls that take the handle.
 */
package com.pelvalia.player.rendering;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView.Renderer;

import com.pelvalia.camera.CameraRenderManager;
import com.pelvalia.core.rendering.PickResult;
import com.pelvalia.core.rendering.opengl.shaders.GenericShaderManager;
import com.pelvalia.core.scenegraph.Node;
import com.pelvalia.core.scenegraph.SceneGraph;
import com.pelvalia.tracking.TrackingEngine;
import com.pelvalia.util.DeviceQuirks;
import com.pelvalia.util.PixelReader;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class ARRenderer implements Renderer {
	private static final String LOG_TAG = ARRenderer.class.getSimpleName();
	
	/**
	 * Handle to the native renderer. Every native call takes it, and it stays in use until
	 * finalize deletes it.
	 */
	private final long ptr;

	private final Context context;
	private int width, height;
	private long startTimeMillis, lastFrameTimeMillis, currentFrameTimeMillis,
			frameDeltaMillis;
	/**
	 * Minimum time between frames in milliseconds. 33 ms caps drawing at about 30 frames per
	 * second.
	 */
	private int targetFrameMillis = 33;
	/**
	 * Set in the constructor and cleared by finalize, so delete runs at most once for the handle.
	 */
	private boolean allocated;

	private CameraRenderManager cameraRenderManager;
	private TrackingEngine trackingController;
	/**
	 * Becomes true once onSurfaceCreated finishes. releaseSurface only acts while it is true, so a
	 * second release does nothing.
	 */
	private boolean surfaceReady = false;
    private boolean cameraEnabled = true;
    private FrameListener frameListener;
    private PickListener pickListener;
    /**
     * One-shot capture request. onDrawFrame serves it after the next drawn frame and then clears
     * it.
     */
    private RenderItem captureCallback;
    
	public ARRenderer(Context context, CameraRenderManager cameraRenderManager,
			TrackingEngine trackingController) {
		super();
		ptr = alloc(cameraRenderManager);
		allocated = true;
		startTimeMillis = System.currentTimeMillis();
		this.context = context;
		this.cameraRenderManager = cameraRenderManager;
		this.trackingController = trackingController;
	}

	@Override
	protected void finalize() {
		// The flag check keeps delete from running twice on the same handle.
		if (allocated) {
			delete(ptr);
			allocated = false;
		}
	}

	/**
	 * Called when the surface is created or recreated. Everything that depends
	 * on an EGL context must be restored here.
	 */
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		onSurfaceCreated(ptr);
		if (cameraEnabled && cameraRenderManager != null) {
			cameraRenderManager.start();
		}
		// The flag is set only after native setup and the camera start have both run.
		surfaceReady = true;
	}

	/**
	 * Called when the surface changed size.
	 */
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		this.width = width;
		this.height = height;
		// The surface is portrait only when it is taller than it is wide, so a square surface
		// counts as landscape.
		if (trackingController != null)
			trackingController.setPortraitOrientation(width < height);
		onSurfaceChanged(ptr, width, height);
	}

    /**
     * Stops the camera and releases the native surface resources if the
     * surface is ready.
     */
    public void releaseSurface() {
        if (surfaceReady) {
            if (cameraRenderManager != null) {
                cameraRenderManager.stop();
            }
            onSurfaceDestroyed(ptr);
            surfaceReady = false;
        }
    }
	
	/**
	 * Called when we are rendering a frame.
	 */
	@Override
	public void onDrawFrame(GL10 gl) {
		currentFrameTimeMillis = System.currentTimeMillis();
		frameDeltaMillis = currentFrameTimeMillis - lastFrameTimeMillis;
		// For example, when 10 ms have passed since the last frame, the thread sleeps 23 ms. A
		// frame that is already late is drawn at once.
		if (frameDeltaMillis < targetFrameMillis) {
			try {
				Thread.sleep(targetFrameMillis - frameDeltaMillis);
			} catch (InterruptedException e) {
			}
		}
		// The time is read again after the sleep, so the next delta is measured from the end of
		// this wait.
		lastFrameTimeMillis = System.currentTimeMillis();

		long timestamp = 0L;
		if (cameraEnabled && cameraRenderManager != null)
			timestamp = cameraRenderManager.getTimestamp();

		// The tracking engine receives the camera timestamp, which is 0 when there is none, and
		// returns the timestamp this frame uses.
		if (cameraEnabled && trackingController != null)
			timestamp = trackingController.computeCameraDelayTimestamp(timestamp);

		// Native code receives a non-zero timestamp and returns the one of the camera frame it
		// selected. Without one, milliseconds since construction are turned into microseconds; for
		// example, 2.5 s becomes 2,500,000.
		if (timestamp != 0L) {
			timestamp = selectCameraFrame(ptr, timestamp);
		} else {
			timestamp = (lastFrameTimeMillis - startTimeMillis) * 1000;
		}
		
		// Listeners receive the keys for the camera frame that is about to be drawn; without a
		// tracking controller there are none.
		if (frameListener != null)
			frameListener.onFrame(trackingController, trackingController != null ? trackingController.getDetectedKeys(timestamp) : new String[0]);

		onDrawFrame(ptr, timestamp);

		// Picking runs once per frame after drawing, and only while the listener enables it.
		if (pickListener != null && pickListener.isPickingEnabled()) {
			PickResult result = pickFocused(ptr);
			pickListener.onPick(result);
		}

		// Reads the full surface at the size last given to onSurfaceChanged, on the GL thread
		// right after drawing, and then clears the request so only one frame is captured.
		if (captureCallback != null) {
			final Bitmap bitmap = PixelReader.readPixelsToBitmap(0, 0, width, height);
			captureCallback.onBitmapReady(bitmap);
			captureCallback = null;
		}
	}

    public void setCameraProcessing(boolean enabled) {
    	// Passes the enabled state together with the device quirk flag from DeviceQuirks.
    	setProcessingCamera(ptr, enabled, DeviceQuirks.galaxyNexus);
    }
    
    public GenericShaderManager getShaderManager() {
    	return getGenericShaderManager(ptr);
    }
    
    public SceneGraph getSceneGraph() {
        return getSceneGraph(ptr);
    }
    
    public Node getCameraNode() {
        return getCameraNode(ptr);
    }
    
    public Node getWorldNode() {
        return getWorldNode(ptr);
    }
    
    public Node getDetachNode() {
    	return getDetachNode(ptr);
    }

    public Node getUINode() {
    	return getUINode(ptr);
    }
    
    public PickResult pickAt(float x, float y, float radius) {
    	return pick(ptr, x,y, radius);
    }

    public void setNearFarPlaneRange(float nearPlane, float farPlane) {
    	setNearAndFarPlaneRange(ptr, nearPlane, farPlane);
    }
    
    public void setFrameListener(FrameListener listener) {
    	this.frameListener = listener;
    }
    
    public void setPickListener(PickListener listener) {
    	this.pickListener = listener;
    }
    
	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public void setCameraBrightness(float value, int x, int y) {
	    // Coordinates are scaled by 1000 before the native call, so (2, 3) becomes (2000, 3000).
	    // The value passes through unchanged.
	    setCameraBrightness(ptr, value, x * 1000, y * 1000);
	}

	public void setCaptureCallback(RenderItem captureCallback) {
		this.captureCallback = captureCallback;
	}
	
	/**
	 * Allocates a native object and returns a reference to it.
	 */
	private static native long alloc(CameraRenderManager cameraRenderManager);
	private static native void delete(long ptr);
	private static native void onSurfaceCreated(long ptr);
	private static native void onSurfaceChanged(long ptr, int width, int height);
	private static native void onSurfaceDestroyed(long ptr);
	private static native void onDrawFrame(long ptr, long cameraTimestampUs);
	private static native void setProcessingCamera(long ptr, boolean enabled, boolean galaxyNexus);
	
	private static native GenericShaderManager getGenericShaderManager(long ptr);
	private static native SceneGraph getSceneGraph(long ptr);
	private static native Node getCameraNode(long ptr);
	private static native Node getWorldNode(long ptr);
	private static native Node getDetachNode(long ptr);
	private static native Node getUINode(long ptr);
	/**
	 * Returns the timestamp of the camera frame chosen for the given timestamp. onDrawFrame draws
	 * with that result.
	 */
	private static native long selectCameraFrame(long ptr, long timestamp);

	private static native PickResult pick(long ptr, float x, float y, float radius);
	private static native PickResult pickFocused(long ptr);
	private static native void setNearAndFarPlaneRange(long ptr, float nearPlane, float farPlane);
	private static native void setCameraBrightness(long ptr, float value, int x, int y);
}
