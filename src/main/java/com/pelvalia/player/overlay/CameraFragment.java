/*
 * Fragment that builds a GLSurfaceView, picks a camera render manager by platform level and device
 * quirks, and gives both camera and tracking engine to an ARRenderer. The tracking engine is made
 * when the fragment is constructed and the camera manager in onCreateView, where the engine
 * becomes the manager's frame callback. onResume and onPause pair GL resume and pause with the
 * keep-screen-on flag. Touches are normalised, picked through the renderer and passed to
 * onSceneTouch, which subclasses override to consume them.
 */
package com.pelvalia.player.overlay;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.pelvalia.camera.CameraRenderManager;
import com.pelvalia.camera.SurfaceTextureRenderManager;
import com.pelvalia.camera.YuvCameraRenderManager;
import com.pelvalia.core.rendering.PickResult;
import com.pelvalia.player.R;
import com.pelvalia.player.rendering.ARRenderer;
import com.pelvalia.tracking.LayarTrackingController;
import com.pelvalia.tracking.TrackingEngine;
import com.pelvalia.util.DeviceQuirks;
import com.pelvalia.util.SharedEglContextFactory;

/**
 * Hosts the OpenGL ES 2.0 surface that draws camera video and tracked content, and turns touches
 * on that surface into picks.
 */
public class CameraFragment extends Fragment implements OnTouchListener {
	private static final String TAG = CameraFragment.class.getSimpleName();

	static {
		// Runs once, when the class is first loaded. iconv is loaded before LayarNative.
		System.loadLibrary("iconv");
		// If either library cannot be found, loading the class fails with UnsatisfiedLinkError.
		System.loadLibrary("LayarNative");
	}

    /**
     * Can be overridden to provide a different tracking engine implementation.
     */
	protected TrackingEngine createTrackingEngine() {
        // Runs from a field initialiser while CameraFragment is being constructed, before any
        // subclass fields are set, so an override must not read them.
        LayarTrackingController trackingController = new LayarTrackingController();

        trackingController.setCameraDelayBoundaries(
                50,
                300
        );

        return trackingController;
	}

    /**
     * Called with the result of picking at a touched point.
     *
     * @return whether the touch was handled
     */
    protected boolean onSceneTouch(MotionEvent e, PickResult pickResult) {
        return false;
    }

    /**
     * @return is this fragment responsible for displaying a camera video
     */
    protected boolean usesCamera() {
        // Also read by a field initialiser during construction, so an override must give the same
        // answer then and in onCreateView, and must not depend on subclass fields.
        return true;
    }

    /**
     * @return whether the content shown has actions of its own
     */
    public boolean hasActions() {
        // Returns false here; a subclass whose content has its own actions overrides it.
        return false;
    }
    
	/**
	 * Set only in onCreateView and only when usesCamera() is true; otherwise it stays null, and
	 * getCameraRenderManager returns that null.
	 */
	private CameraRenderManager cameraManager;
	/**
	 * Set in onCreateView; onResume and onPause use it without a null check, so they rely on the
	 * view having been created.
	 */
	GLSurfaceView viewport;
	/**
	 * Built in onCreateView; it is the GL renderer and also answers the picks in onTouch.
	 */
	protected ARRenderer arView;
	// The tracking engine exists from construction, so a controller can be handed it before this
	// fragment's onCreate. It exists only when usesCamera() is true; otherwise it stays null and is
	// passed to ARRenderer as null.
	private TrackingEngine trackingController = usesCamera() ? createTrackingEngine() : null;
	private SharedEglContextFactory eglContextFactory;

	/**
	 * NewApi is suppressed because getSize sits behind the SDK_INT check, and deprecation covers
	 * getWidth and getHeight in the older branch.
	 */
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// One factory instance goes to both the GLSurfaceView and the camera render manager.
		eglContextFactory = new SharedEglContextFactory();

		// Configures GLSurfaceView
		View layout = inflater.inflate(R.layout.layar_fragment_ar, container, false);
		viewport = (GLSurfaceView) layout.findViewById(R.id.glSurfaceView);
		// GLSurfaceView requires the client version and context factory to be set before
		// setRenderer.
		viewport.setEGLContextClientVersion(2);
		viewport.setEGLContextFactory(eglContextFactory);

		// Without the camera, cameraManager stays null and no frame callback or continuous focus
		// is set.
		if (usesCamera()) {
			// Get display size
			Display display = getActivity().getWindowManager().getDefaultDisplay();
			// Create camera
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && !DeviceQuirks.gpuQuirk) {
				Point displaySize = new Point();
				display.getSize(displaySize);
				cameraManager = new SurfaceTextureRenderManager(getActivity().getBaseContext(), eglContextFactory, displaySize.x, displaySize.y);
			} else {
				cameraManager = new YuvCameraRenderManager(getActivity(), eglContextFactory, display.getWidth(), display.getHeight());
			}
			// Set camera frame callback
			cameraManager.setFrameCallback(trackingController);
			// Enable continuous focus
			cameraManager.setContinuousFocus(true);
		}

        // cameraManager and trackingController may both be null here when usesCamera() is false.
        arView = new ARRenderer(getActivity(), cameraManager, trackingController);
        // setRenderer can be called only once per GLSurfaceView and starts its render thread, so
        // all configuration must come before it.
        viewport.setRenderer(arView);
		viewport.setOnTouchListener(this);

		// The camera manager gets the surface view only on devices flagged with vibrationQuirk.
		if (cameraManager != null && DeviceQuirks.vibrationQuirk) {
			this.cameraManager.setGlSurfaceView(this.viewport);
		}

		// Returns the whole inflated layout; the surface view is one child of it.
		return layout;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Resume OpenGL
		viewport.onResume();

		// Make sure display doesn't lock while AR is active
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * The GL thread is paused before the renderer surface is released. The keep-screen-on flag
	 * added in onResume is cleared here, so the two stay paired.
	 */
	@Override
	public void onPause() {
		super.onPause();

		// Pause OpenGL
		viewport.onPause();

		// Release renderer surface
		arView.releaseSurface();

		// User can lock the display while we are in the background
		getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * Returns the same engine that the camera manager gets as its frame callback.
	 */
	public TrackingEngine getTrackingEngine() {
		return trackingController;
	}

	/**
	 * Null before onCreateView and whenever usesCamera() is false.
	 */
	public CameraRenderManager getCameraRenderManager() {
		return cameraManager;
	}

	/**
	 * Maps the touch to normalized coordinates, with x from -1 (left) to 1 (right) and y flipped
	 * so that 1 is the top. On a 1080x1920 view, a touch at (540, 480) gives (0.0, 0.5).
	 */
	public boolean onTouch(View v, MotionEvent e) {
        // Normalize 2D touch point
        float pixelX = -1.0f + 2.0f * e.getX() / v.getWidth();
        // Y is negated because screen y grows downward while normalised y grows upward; a touch on
        // the bottom edge gives -1.
        float pixelY = 1.0f - 2.0f * e.getY() / v.getHeight();

        // Perform picking
        PickResult pickResult = arView.pickAt(pixelX, pixelY, 1.0f);

        // The return value decides whether the touch is consumed. The default onSceneTouch returns
        // false.
        return onSceneTouch(e, pickResult);
	}
}
