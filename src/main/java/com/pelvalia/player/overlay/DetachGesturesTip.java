package com.pelvalia.player.overlay;

import android.widget.Toast;

import com.pelvalia.player.R;

class DetachGesturesTip implements Runnable {
    final VisionFragment fragment;

    DetachGesturesTip(VisionFragment visionFragment) {
        fragment = visionFragment;
    }

    /**
     * arFragment must be non-null here. A tip appears only while detached: the 3D text when
     * detachment is tracking, the flat text otherwise.
     */
    public void run() {
        boolean detachmentActive = fragment.arFragment.isDetachmentActive();
        if (detachmentActive) {
            int tipResId;
            if (fragment.arFragment.isDetachmentTracking()) {
                tipResId = R.string.tip_detach_gestures_3d;
            } else {
                tipResId = R.string.tip_detach_gestures_flat;
            }

            // The toast is kept on the fragment.
            fragment.toast = Toast.makeText(fragment.getActivity(), tipResId, Toast.LENGTH_SHORT);
            fragment.toast.show();
        }
    }
}
