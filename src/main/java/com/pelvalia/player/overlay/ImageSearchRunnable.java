/*
 * Runnable that the frame callback posts to the UI thread. It builds a nearby-image request for
 * the scan file and stores the started task on the fragment as searchTask.
 */
package com.pelvalia.player.overlay;

import com.pelvalia.net.NearbyImageRequest;

class ImageSearchRunnable implements Runnable {
    final String path;
    final FramePreviewCallback parent;

    ImageSearchRunnable(FramePreviewCallback parent, String path) {
        this.parent = parent;
        this.path = path;
    }

    public void run() {
        NearbyImageRequest asyncTask = new NearbyImageRequest(this.path, null, null);
        parent.fragment.searchTask = asyncTask.executeAsync(parent.fragment);
    }
}
