/*
 * Runnable that tells the fragment's SDK client a reference image is being tracked. It passes the
 * layer and the target path after the fragment strips the layer prefix.
 */
package com.pelvalia.player.overlay;

import com.pelvalia.sdk.data.Layer;

class ReferenceImageTrackedNotifier implements Runnable {
    final String path;
    final VisionFragment fragment;
    final Layer layer;

    ReferenceImageTrackedNotifier(VisionFragment visionFragment, Layer layer, String paramTarget) {
        fragment = visionFragment;
        this.layer = layer;
        path = paramTarget;
    }

    public void run() {
        fragment.sdkClient.onReferenceImageTracked(layer, fragment.stripLayerPrefix(layer, path));
    }

}
