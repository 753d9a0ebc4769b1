/*
 * Same shape as FullscreenEvent: POI, video URL and fullscreen flag, all public final and set once
 * in the constructor.
 */
package com.pelvalia.player.events;

import com.pelvalia.data.POI;

/**
 * Posted by a video augment; poi is null for a video opened from a QR code.
 */
public class VideoPlaybackEvent {
    public final POI poi;
    public final String url;
    public final boolean fullscreen;

    public VideoPlaybackEvent(POI poi, String url, boolean fullscreen) {
        this.poi = poi;
        this.url = url;
        this.fullscreen = fullscreen;
    }
}
