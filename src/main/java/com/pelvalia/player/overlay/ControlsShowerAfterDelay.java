/*
 * Runnable that shows the detach controls like ControlsShower but passes true to
 * updateDetachButton. It returns early on glass devices, while the fragment is suspended, or when
 * its content is not visible.
 */
package com.pelvalia.player.overlay;

import android.view.View;

import com.pelvalia.util.DeviceQuirks;

class ControlsShowerAfterDelay implements Runnable {
    final VisionFragment fragment;

    ControlsShowerAfterDelay(VisionFragment visionFragment) {
        fragment = visionFragment;
    }

    public void run() {
        if (DeviceQuirks.glass) {
            return;
        }

        if (fragment.suspended) {
            return;
        }

        if (!fragment.contentVisible) {
            return;
        }

        fragment.updateDetachButton(true);
        fragment.detachLayout.setVisibility(View.VISIBLE);
    }
}
