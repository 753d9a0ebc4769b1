/*
 * Runnable that hides the vision fragment's scan view and then shows its overlay, reaching the
 * fragment's fields directly from within the package.
 */
package com.pelvalia.player.overlay;

import android.view.View;

class ScanViewHider implements Runnable {
    final VisionFragment fragment;

    ScanViewHider(VisionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // The scan view may already be gone when this runs, and then nothing changes.
        if (fragment.scanView == null)
            return;

        fragment.scanView.setVisibility(View.GONE);
        fragment.setOverlayVisible(true);
    }
}
