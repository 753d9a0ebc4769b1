/*
 * Pinch listener for an ArFragment that zooms detached content. A gesture starts only while a
 * detachment result exists. It claims the shared touchState as SCALE once the factor moves more
 * than 5% from 1, then multiplies the fit driver's zoom by each factor until the gesture ends.
 */
package com.pelvalia.player.overlay;

import android.view.ScaleGestureDetector;

import com.pelvalia.core.scenegraph.drivers.AABBFitDriver;

class ScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {
    final ArFragment fragment;

    ScaleGestureListener(ArFragment visionFragment) {
        fragment = visionFragment;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return fragment.detachmentResult != null;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        if (fragment.detachmentResult == null) {
            return true;
        }

        if (fragment.touchState == null) {
            // Example: a factor of 1.03 returns false, so the detector keeps accumulating
            // movement; a factor of 0.94 claims SCALE.
            if (!(Math.abs(1.0f - detector.getScaleFactor()) > 0.05)) {
                return false;
            } else {
                fragment.touchState = GestureMode.SCALE;
            }
        }

        // Another gesture already owns touchState, so no zoom is applied but the event still
        // counts as handled.
        if (fragment.touchState != GestureMode.SCALE) {
            return true;
        }

        AABBFitDriver driver = fragment.detachmentResult.getFitDriver();
        driver.setZoom(driver.getZoom() * detector.getScaleFactor(), 0.0f, true);
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        // touchState is released only if scaling held it.
        if (fragment.touchState == GestureMode.SCALE) {
            fragment.touchState = null;
        }
    }
}
