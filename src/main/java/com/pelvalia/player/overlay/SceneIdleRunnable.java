package com.pelvalia.player.overlay;

class SceneIdleRunnable implements Runnable {
    final VisionFragment fragment;

    SceneIdleRunnable(VisionFragment visionFragment) {
        fragment = visionFragment;
    }

    public void run() {
        // The tip shows only when no image and no QR code is tracked.
        if (!(fragment.trackedImageCount != 0 || fragment.trackedQrCodeCount != 0)) {
            fragment.tipView.showBackAtPageTip();
        }
    }
}
