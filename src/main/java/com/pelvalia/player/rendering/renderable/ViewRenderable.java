/*
 * Base for renderables that show an Android View as a texture on a native face. The constructor
 * allocates the native object and an ARGB bitmap of the pixel size. initializeView posts layout
 * and then a first draw to the UI handler, and that order guarantees the view exists before it is
 * drawn. Draw and preRender then alternate: each draw sets newFrameDrawn, and preRender uploads
 * the bitmap, clears the flag and posts the next draw, so each uploaded frame triggers one further
 * capture.
 */
package com.pelvalia.player.rendering.renderable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.pelvalia.core.rendering.PickResult;
import com.pelvalia.core.rendering.Renderable;
import com.pelvalia.core.rendering.opengl.shaders.GenericShaderManager;
import com.pelvalia.player.rendering.DestroyableRenderable;

public abstract class ViewRenderable implements DestroyableRenderable {
    
    private static final String TAG = ViewRenderable.class.getSimpleName();
    
    /**
     * Native handle from alloc, passed to every native call below.
     */
    private long ptr;
    
    Context context;
    
    View view;
    
    Canvas canvas;
    
    Paint paint;
    
    boolean newFrameDrawn;
    
    protected int pixelWidth;
    
    protected int pixelHeight;
    
    private Bitmap bitmap;
    
    private Handler uiHandler;
    
    /**
     * Stays false until the first bitmap has been uploaded, and preRender returns it.
     */
    private boolean textureReady;
    
    private Runnable drawRunnable;
    
    public ViewRenderable(Context context, Handler handler, int pixelWidth, int pixelHeight, GenericShaderManager shaderManager, Renderable faceRenderable) {
        super();
        drawRunnable = new ViewDrawRunnable(this);
        ptr = alloc(shaderManager, faceRenderable);
        this.pixelWidth = pixelWidth;
        this.pixelHeight = pixelHeight;
        // For example, 512 by 256 pixels gives an aspect ratio of 2.0.
        setAspectRatio(ptr, (float)pixelWidth / (float)pixelHeight);
        // Width and height must be positive, because Bitmap.createBitmap rejects zero or negative
        // sizes.
        bitmap = Bitmap.createBitmap(pixelWidth, pixelHeight, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        paint = new Paint();
        this.context = context;
        uiHandler = handler;
    }
    
    private native long alloc(GenericShaderManager genericshadermanager, Renderable renderable);
    
    private native void delete(long ptr);
    
    private native void destroy(long ptr);
    
    private native void setAspectRatio(long ptr, float aspectRatio);
    
    private native void reset(long ptr);
    
    private native void updateTexture(long ptr, Bitmap bitmap);
    
    @Override
    protected void finalize() {
        delete(ptr);
    }
    
    @Override
    public void destroy() {
        destroy(ptr);
    }
    
    protected abstract View createView(Context context);
    
    protected void initializeView() {
        uiHandler.post(new ViewLayoutRunnable(this));
        uiHandler.post(drawRunnable);
    }
    
    protected boolean preRender() {
        if (newFrameDrawn) {
            updateTexture(ptr, bitmap);
            newFrameDrawn = false;
            textureReady = true;
            // Reposting here drives the next capture; without it the texture would stay on its
            // first frame.
            uiHandler.post(drawRunnable);
        }
        return textureReady;
    }
    
    protected void visibilityChanged(boolean isVisible) {
    }
    
    @Override
    public boolean isTouchSupported() {
        return false;
    }
    
    @Override
    public boolean handleTouch(MotionEvent event, PickResult pickResult) {
        return false;
    }
    
    /**
     * Posts an extra capture outside the usual upload cycle.
     */
    protected void forceDraw() {
        uiHandler.post(drawRunnable);
    }
    
    @Override
    public void reset() {
        reset(ptr);
    }
}
