/*
 * Handles cameras whose preview arrives as raw byte arrays. It attaches a PreviewSurfaceView to
 * the activity's window as the preview display and feeds each frame into a YUVTextureHolder sized
 * to the preview. Frames are reported as flipped, and the constructor sets transformMatrix to
 * mirror vertically.
 */
package com.pelvalia.camera;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.widget.FrameLayout;

import java.io.IOException;

public class YuvCameraRenderManager extends CameraRenderManager {

    final static String TAG = YuvCameraRenderManager.class.getSimpleName();
    
    private YUVTextureHolder yuvHolder;

    private PreviewSurfaceView previewView;

    public YuvCameraRenderManager(Activity activity, GLSurfaceView.EGLContextFactory factory, int width, int height) {
        super(activity.getBaseContext(), factory, width, height);
        previewView = new PreviewSurfaceView(this, activity.getBaseContext());
        activity.getWindow().addContentView(previewView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));

        // Entries 5 and 13 of a column-major 4x4 matrix are the Y scale and Y translation. With
        // the rest left as identity, this maps v to 1 - v.
        transformMatrix[5] = -1;
        transformMatrix[13] = 1;
    }

    @Override
    protected boolean isFlipped() {
        return true;
    }

    @Override
    protected void configureSurface() throws IOException {
        PixelFormat pixelFormat = new PixelFormat();
        Camera.Parameters parameters = camera.getParameters();
        PixelFormat.getPixelFormatInfo(parameters.getPreviewFormat(), pixelFormat);
        Camera.Size size = parameters.getPreviewSize();
                
        camera.setPreviewDisplay(previewView.getHolder());
        // Sized from the camera's current preview size; onFrameAvailable depends on this having
        // run first.
        yuvHolder = new YUVTextureHolder(size.width, size.height);
    }
    
    @Override
    public void onFrameAvailable(long timestamp, byte[] data) {
        yuvHolder.setFrame(data);
    }

}
