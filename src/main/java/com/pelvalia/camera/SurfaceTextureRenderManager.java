/*
 * Routes the camera preview into an OpenGL texture through a SurfaceTexture. configureSurface
 * creates one GL texture name and binds the camera preview to it. Each onProcessFrame copies the
 * texture's transform into the inherited transformMatrix and then latches the newest preview frame
 * into the texture.
 */
package com.pelvalia.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.io.IOException;

@SuppressLint("NewApi")
public class SurfaceTextureRenderManager extends CameraRenderManager {

    @SuppressWarnings("unused")
    private static final String TAG = SurfaceTextureRenderManager.class.getSimpleName();
    
    private SurfaceTexture surfaceTexture;

    private int textureId;

    public SurfaceTextureRenderManager(Context context, GLSurfaceView.EGLContextFactory eglContext, int width, int height) {
        super(context, eglContext, width, height);
    }

    @Override
    protected boolean isFlipped() {
        return false;
    }

    @Override
    protected void configureSurface() throws IOException {
        // Needs a current GL context on the calling thread, since glGenTextures allocates the name
        // in that context.
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);

        textureId = textures[0];

        surfaceTexture = new SurfaceTexture(textureId);
        camera.setPreviewTexture(surfaceTexture);
    }

    @Override
    protected void onProcessFrame() {
        surfaceTexture.getTransformMatrix(transformMatrix);
        surfaceTexture.updateTexImage();
    }

}
