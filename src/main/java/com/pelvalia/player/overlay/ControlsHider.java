/*
 * Runnable that hides the detach controls: it calls updateDetachButton with true, then sets the
 * layout GONE.
 */
package com.pelvalia.player.overlay;

import android.view.View;

class ControlsHider implements Runnable {
    final VisionFragment fragment;

    ControlsHider(VisionFragment visionFragment) {
        fragment = visionFragment;
    }

    public void run() {
        fragment.updateDetachButton(true);
        fragment.detachLayout.setVisibility(View.GONE);
    }
}
