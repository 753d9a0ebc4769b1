/*
 * A test helper that drives scan mode from the test's thread. open() must run first, because it
 * sets ar, vision and camera, which every other method uses. scan, track and lose combine preview
 * frames (frame), renderer draws (draw) and host run time, then wait on the recording client's
 * calls or the vision fragment's state. gesture and touch send timed touch events to the GL view,
 * and field reads private fields for the tests.
 */
package com.pelvalia.player.overlay;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.view.MotionEvent;

import com.pelvalia.PlayerHost;
import com.pelvalia.Screen;
import com.pelvalia.TestServer;
import com.pelvalia.camera.CameraRenderManager;
import com.pelvalia.sdk.RecordingClient;

import java.lang.reflect.Field;

/**
 * The host's side of scan mode in tests: Robolectric's GL view draws no frames and its camera sees
 * nothing, so this makes the GL surface (which starts the camera), feeds preview frames to the
 * camera's callback, draws frames and touches the GL view, on the test's thread.
 */
final class ScanFeed {
    static final String POSTER = "stubs/server/data/images/posterscan/poster.png";

    final PlayerHost host;
    /**
     * Receives the host's reports. Tests compare its calls list as a string.
     */
    final RecordingClient client = new RecordingClient();
    ArFragment ar;
    VisionFragment vision;
    Camera camera;
    /**
     * The event time of the last touch. It moves on 16 ms per touch, so events in a gesture carry
     * rising times.
     */
    private long time;

    ScanFeed(PlayerHost host) {
        this.host = host;
    }

    /** Opens scan mode through LayarSDK and makes the GL surface, so the camera previews. */
    ScanFeed open() throws Exception {
        host.open(client, null);
        host.run(500);
        ar = (ArFragment) host.content();
        vision = (VisionFragment) host.controller();
        // This host has no EGL for the camera thread's own context: the camera shares the GL view's.
        ar.getCameraRenderManager().setGlSurfaceView(ar.viewport);
        ar.arView.onSurfaceCreated(null, null);
        // The camera is private to CameraRenderManager, so it is read by reflection.
        camera = (Camera) field(CameraRenderManager.class, ar.getCameraRenderManager(), "camera");
        // Polls until the shadow camera reports that preview has started.
        TestServer.await(() -> shadowOf(camera).isPreviewing());
        return this;
    }

    /** A tap on scan with the camera on the image: focus, the next frame, and the search's answer. */
    void scan(Bitmap image) throws Exception {
        // The order follows a real scan: the tap, then the autofocus answer, then a frame for the
        // search. It then waits until searching is false, and gives 200 ms for the result to be
        // handled.
        host.fragment().triggerScan();
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        frame(image);
        TestServer.await(() -> !vision.searching);
        host.run(200);
    }

    /** Frames of the image, each drawn, until the client hears that the image is tracked. */
    void track(Bitmap image) throws Exception {
        // Takes a baseline count, so that a later track (for example after lose) waits for a new
        // "tracked" rather than an old one.
        int tracked = client.count("tracked");
        TestServer.await(() -> {
            frame(image);
            draw();
            return client.count("tracked") > tracked;
        });
        // One more draw and 100 ms of run time after "tracked", so that work which follows the
        // report gets a frame.
        draw();
        host.run(100);
    }

    /** One preview frame of the image, scaled to the preview size, in NV21 (grey chroma). */
    void frame(Bitmap image) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        Bitmap scaled = Bitmap.createScaledBitmap(image, size.width, size.height, true);
        // NV21 holds one luma byte per pixel, then half as many chroma bytes. For a 320 x 240
        // preview that is 76800 + 38400 = 115200 bytes.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        for (int i = 0; i < nv21.length; i++) {
            // Bytes past the luma plane take 0x808080, so the formula gives (299+587+114)*128/1000
            // = 128 for every chroma byte.
            int c = i < size.width * size.height ? scaled.getPixel(i % size.width, i / size.width) : 0x808080;
            // Grey level with the BT.601 weights 0.299, 0.587 and 0.114 on red, green and blue.
            // The alpha byte is masked out.
            nv21[i] = (byte) ((299 * (c >> 16 & 255) + 587 * (c >> 8 & 255) + 114 * (c & 255)) / 1000);
        }
        shadowOf(camera).invokePreviewCallback(nv21);
    }

    void draw() {
        ar.arView.onDrawFrame(null);
    }

    /** No frames for longer than a tracked image's grace (800 ms), then a drawn frame. */
    void lose() throws Exception {
        // 850 ms passes the 800 ms grace by 50 ms. Only then does a drawn frame report the loss.
        Thread.sleep(850);
        draw();
        host.run(100);
    }

    /** A gesture on the GL view: the pointers go down at from, move halfway and on to, and go up. */
    void gesture(float[] from, float[] to) {
        // Midpoints of each coordinate, so every gesture sends one move halfway and one to the
        // end.
        float[] half = new float[from.length];
        for (int i = 0; i < from.length; i++) {
            half[i] = (from[i] + to[i]) / 2;
        }
        // Pointer index 1 placed in the action's index bits, so POINTER_DOWN and POINTER_UP refer
        // to the second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        touch(MotionEvent.ACTION_DOWN, from[0], from[1]);
        // Four coordinates mean two fingers. Two coordinates give a one-finger gesture with no
        // pointer events.
        if (from.length > 2) {
            touch(MotionEvent.ACTION_POINTER_DOWN | second, from);
        }
        touch(MotionEvent.ACTION_MOVE, half);
        touch(MotionEvent.ACTION_MOVE, to);
        if (from.length > 2) {
            touch(MotionEvent.ACTION_POINTER_UP | second, to);
        }
        touch(MotionEvent.ACTION_UP, to[0], to[1]);
    }

    /** A touch on the GL view with one pointer per pair of coordinates. */
    void touch(int action, float... xy) {
        time += 16;
        ar.onTouch(ar.viewport, Screen.touch(time, action, xy));
    }

    String graph() {
        return ar.arView.getSceneGraph().toString();
    }

    static Bitmap image(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Looks the field up only on the given class, not on its superclasses. getDeclaredField throws
     * NoSuchFieldException for a wrong name, which fails the test.
     */
    static Object field(Class<?> type, Object owner, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
