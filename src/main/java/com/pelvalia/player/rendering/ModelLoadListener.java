/*
 * Receives a loaded texture, delivered as a VideoSource, once it is ready.
 */
package com.pelvalia.player.rendering;

import com.pelvalia.core.model.VideoSource;

public interface ModelLoadListener {
    void onModelLoaded (VideoSource model);
}
