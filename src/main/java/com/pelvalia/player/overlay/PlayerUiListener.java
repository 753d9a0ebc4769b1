package com.pelvalia.player.overlay;

import android.view.View;

import com.pelvalia.player.EventBus;
import com.pelvalia.player.events.PlayerVisibilityEvent;
import com.pelvalia.ui.PlayerStateListener;

class PlayerUiListener implements PlayerStateListener {
    final VisionFragment fragment;

    PlayerUiListener(VisionFragment visionFragment) {
        fragment = visionFragment;
    }

    @Override
    public void onOpened() {
        // Opening the player hides the scan view and announces visibility on the event bus.
        fragment.scanView.setVisibility(View.GONE);
        EventBus.getInstance().post(new PlayerVisibilityEvent(true));
    }

    @Override
    public void onClosed() {
        boolean detachmentActive = fragment.arFragment != null && fragment.arFragment.isDetachmentActive();
        boolean busy;
        if (fragment.trackedQrCodeCount == 0 && fragment.trackedImageCount == 0) {
            busy = false;
        } else {
            busy = true;
        }

        // The detach controls are hidden 500 ms after closing, but only when no detachment is
        // active and no image or QR code is tracked.
        if (!(detachmentActive || busy)) {
            fragment.handler.postDelayed(fragment.showScanViewRunnable, 500L);
        }

        EventBus.getInstance().post(new PlayerVisibilityEvent(false));
    }
}
