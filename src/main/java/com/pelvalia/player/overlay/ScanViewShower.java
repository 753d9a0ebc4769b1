/*
 * Runnable that puts the vision fragment into its scan state: scan view visible, detach layout
 * gone and overlay hidden, the reverse of ScanViewHider.
 */
package com.pelvalia.player.overlay;

import android.view.View;

class ScanViewShower implements Runnable {
    final VisionFragment fragment;

    ScanViewShower(VisionFragment visionFragment) {
        fragment = visionFragment;
    }

    public void run() {
        // While scanning is disabled nothing changes, whatever the other views show.
        if (!fragment.scanEnabled) {
            return;
        }

        // Shows the scan view and hides the detach controls only when the audio view isn't visible
        // and the fragment isn't suspended.
        if (!(fragment.audioView.getVisibility() == View.VISIBLE || fragment.suspended)) {
            fragment.scanView.setVisibility(View.VISIBLE);
            fragment.updateDetachButton(true);
            fragment.detachLayout.setVisibility(View.GONE);
            fragment.setOverlayVisible(false);
        }
    }
}
