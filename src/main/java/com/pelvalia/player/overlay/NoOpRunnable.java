/*
 * Runnable with an empty run method that holds a VisionFragment reference.
 */
package com.pelvalia.player.overlay;

class NoOpRunnable implements Runnable {
    final VisionFragment fragment;

    NoOpRunnable(VisionFragment visionFragment) {
        fragment = visionFragment;
    }

    public void run() {
    }
}
