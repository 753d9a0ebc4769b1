package com.pelvalia.player.overlay;

class SceneIdleRunnable implements Runnable {
    final VisionFragment fragment;

    SceneIdleRunnable(VisionFragment visionFragment) {
        fragment = visionFragment;
    }

    public void run() {
        // The tip shows only when no requests are pending and no audio is active.
        if (!(fragment.pendingRequests != 0 || fragment.activeAudioCount != 0)) {
            fragment.tipView.showBackAtPageTip();
        }
    }
}
