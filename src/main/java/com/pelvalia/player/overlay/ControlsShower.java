/*
 * Runnable that shows the detach controls and calls updateDetachButton with false. It does nothing
 * on glass devices, while the fragment is suspended, or when its content is not visible.
 */
package com.pelvalia.player.overlay;

import android.view.View;

import com.pelvalia.util.DeviceQuirks;

class ControlsShower implements Runnable {
    final VisionFragment fragment;

    ControlsShower(VisionFragment visionFragment) {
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

        fragment.updateDetachButton(false);
        fragment.detachLayout.setVisibility(View.VISIBLE);
    }
}
