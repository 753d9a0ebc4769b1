/*
 * Runs on the UI handler: it copies the view's drawing cache into the renderable's offscreen
 * bitmap and flags a new frame for preRender.
 */
package com.pelvalia.player.rendering.renderable;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;

class ViewDrawRunnable implements Runnable {
    
    final ViewRenderable renderable;
    
    ViewDrawRunnable(ViewRenderable renderable) {
        this.renderable = renderable;
    }
    
    @Override
    public void run() {
        renderable.view.invalidate();
        Bitmap drawingCache = renderable.view.getDrawingCache();
        if (drawingCache != null) {
            // Clearing first stops transparent regions from keeping the previous frame's pixels.
            renderable.canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            renderable.canvas.drawBitmap(drawingCache, 0.0F, 0.0F, renderable.paint);
        }
        // Set even when no cache exists, so preRender still uploads and reposts, which keeps the
        // draw cycle going.
        renderable.newFrameDrawn = true;
    }
}
