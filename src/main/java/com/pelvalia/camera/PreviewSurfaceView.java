/*
 * A SurfaceView that serves as the camera's preview display for YuvCameraRenderManager. It
 * registers itself as its own holder callback, and when the surface is created it hands that
 * holder to the manager's camera if one is already open. The view always measures itself at two by
 * two pixels, so it gives the preview somewhere to go without taking up screen space.
 */
package com.pelvalia.camera;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

class PreviewSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    final YuvCameraRenderManager renderManager;

    public PreviewSurfaceView(YuvCameraRenderManager renderManager, Context context) {
        super(context);
        this.renderManager = renderManager;
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs, so the view keeps the same 2x2 size in any layout.
        setMeasuredDimension(2, 2);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        Log.d(YuvCameraRenderManager.TAG, "surfaceCreated");

        try {
            // The camera may not be open yet; YuvCameraRenderManager.configureSurface sets this
            // same holder as the preview display once it is.
            if (renderManager.camera != null) {
                renderManager.camera.setPreviewDisplay(surfaceHolder);
            }
        } catch (IOException exception) {
            Log.e(YuvCameraRenderManager.TAG, "Could not set preview display", exception);
        }

    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        Log.d(YuvCameraRenderManager.TAG, "surfaceChanged");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        Log.d(YuvCameraRenderManager.TAG, "surfaceDestroyed");
    }

}
