/*
 * Robolectric tests that start a SurfaceTextureRenderManager against the shadow camera and read
 * back the preview parameters it chose. start() writes the sizes, fps ranges, frame rates and
 * focus modes the camera offers. It then builds a manager for a 1280×720 view and polls until
 * preview runs. tearDown releases the camera and stops the camera thread after every test, so each
 * test must assign manager. The last test swaps in a shadow whose open throws and checks that the
 * manager ends stopped.
 */
package com.pelvalia.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;

import com.pelvalia.NativeLibraries;
import com.pelvalia.util.SharedEglContextFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class CameraRenderManagerTest {

    private CameraRenderManager manager;

    @Before
    public void setUp() {
        NativeLibraries.load();
    }

    @After
    public void tearDown() {
        // manager is dereferenced without a check, so a test that never assigns it fails here with
        // a NullPointerException.
        if (manager.camera != null) {
            manager.camera.release();
        }
        manager.stopCameraThread();
    }

    /** Starts a manager for a 1280×720 view on a camera that offers these sizes and rates. */
    private Camera.Parameters start(String fpsRanges) throws Exception {
        // The device is opened only to write the offered values, and it is released before the
        // manager opens the camera itself.
        Camera device = Camera.open();
        Camera.Parameters offered = device.getParameters();
        offered.set("preview-size-values", "320x240,640x480,800x480,960x720,1280x720");
        offered.set("preview-fps-range-values", fpsRanges);
        offered.set("preview-frame-rate-values", "10,15,24");
        offered.set("focus-mode-values", "auto,continuous-video");
        device.setParameters(offered);
        device.release();

        Application app = RuntimeEnvironment.getApplication();
        manager = new SurfaceTextureRenderManager(app, new SharedEglContextFactory(), 1280, 720);
        manager.setGlSurfaceView(new GLSurfaceView(app));
        manager.setContinuousFocus(true);
        manager.start();
        // This gives up after 500 tries of 10 ms, about 5 s; if preview never starts, the
        // parameters are read anyway and the assertions decide.
        for (int i = 0; i < 500 && !shadowOf(manager.camera).isPreviewing(); i++) {
            Thread.sleep(10);
        }
        return manager.camera.getParameters();
    }

    @Test
    public void choosesPreviewSizeFrameRateAndFocus() throws Exception {
        Camera.Parameters parameters = start("(15000,15000),(10000,30000)");
        // The long side is capped at 800 and the closest size of that shape wins.
        assertEquals(800, parameters.getPreviewSize().width);
        assertEquals(480, parameters.getPreviewSize().height);
        // No range reaches 30 fps: the highest frame rate is asked for.
        assertEquals(24, parameters.getPreviewFrameRate());
        // continuous-video is chosen because setContinuousFocus(true) was called and the camera
        // lists that mode.
        assertEquals("continuous-video", parameters.getFocusMode());
    }

    @Test
    public void prefersARangeOfThirtyFrames() throws Exception {
        // Ranges are in fps × 1000, so (30000,30000) is a fixed 30 fps, and it is picked over the
        // fixed 15 fps range.
        Camera.Parameters parameters = start("(15000,15000),(30000,30000)");
        int[] range = new int[2];
        parameters.getPreviewFpsRange(range);
        assertArrayEquals(new int[] { 30000, 30000 }, range);
    }

    /** A camera that another app holds. */
    @Implements(Camera.class)
    public static class ShadowHeldCamera extends ShadowCamera {
        @Implementation
        protected static Camera open() {
            // The exception mimics the camera service refusing a connection.
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    @Test
    @Config(shadows = ShadowHeldCamera.class)
    public void aCameraHeldElsewhereLeavesTheManagerStopped() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        manager = new SurfaceTextureRenderManager(app, new SharedEglContextFactory(), 1280, 720);
        manager.setGlSurfaceView(new GLSurfaceView(app));
        // The renderer starts the camera on the GL thread.
        Thread gl = new Thread(manager::start);
        gl.setDaemon(true);
        gl.start();
        // The join is bounded at 5 s, and the isAlive check proves start returned instead of
        // hanging on the failed open.
        gl.join(5000);
        assertFalse(gl.isAlive());
        // stop after a failed start must still leave camera null.
        manager.stop();
        assertNull(manager.camera);
    }
}
