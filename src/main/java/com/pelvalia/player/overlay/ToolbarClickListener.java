/*
 * Toolbar click handler for VisionFragment. It cancels four pending runnables on the fragment's
 * handler, then closes an active pop-out or, if none is active, detaches the layer.
 */
package com.pelvalia.player.overlay;

import android.view.View;
import android.view.View.OnClickListener;

class ToolbarClickListener implements OnClickListener {
    final VisionFragment fragment;

    ToolbarClickListener(VisionFragment visionFragment) {
        fragment = visionFragment;
    }

    @Override
    public void onClick(View v) {
        // Cancelled first so none of these delayed tasks fires after the pop-out state changes.
        if (fragment.handler != null) {
            fragment.handler.removeCallbacks(fragment.backAtPageTipRunnable);
            fragment.handler.removeCallbacks(fragment.showScanViewRunnable);
            fragment.handler.removeCallbacks(fragment.stopTrackingRunnable);
            fragment.handler.removeCallbacks(fragment.showControlsDelayed);
        }
        // Closes an active pop-out, otherwise detaches the layer. Does nothing when arFragment is
        // null.
        if (fragment.arFragment != null) {
            if (fragment.arFragment.isDetachmentActive()) {
                fragment.closePopOut();
            } else {
                fragment.detachLayer();
            }
        }
    }
}
