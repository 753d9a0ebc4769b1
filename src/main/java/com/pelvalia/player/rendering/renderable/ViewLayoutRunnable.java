/*
 * Runs on the UI handler to create the subclass view and size it to exactly pixelWidth by
 * pixelHeight, so that its drawing cache matches the bitmap's dimensions.
 */
package com.pelvalia.player.rendering.renderable;

import android.view.View;

class ViewLayoutRunnable implements Runnable {
    
    final ViewRenderable renderable;
    
    ViewLayoutRunnable(ViewRenderable viewrenderable) {
        super();
        renderable = viewrenderable;
    }
    
    @Override
    public void run() {
        renderable.view = renderable.createView(renderable.context);
        renderable.view.setDrawingCacheEnabled(true);
        // Without this measure and layout pass the view would have zero size, and getDrawingCache
        // would return no bitmap.
        renderable.view.measure(
                View.MeasureSpec.makeMeasureSpec(renderable.pixelWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(renderable.pixelHeight, View.MeasureSpec.EXACTLY)
        );
        renderable.view.layout(0, 0, renderable.pixelWidth, renderable.pixelHeight);
    }
}
