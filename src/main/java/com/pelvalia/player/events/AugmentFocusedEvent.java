/*
 * Immutable event naming the layer and POI whose augment took focus; both values are fixed at
 * construction and exposed read-only.
 */
package com.pelvalia.player.events;

import com.pelvalia.data.POI;
import com.pelvalia.data.layer.Layer20;

public class AugmentFocusedEvent {
    private final Layer20 layer;
    private final POI poi;

    public AugmentFocusedEvent(Layer20 layer, POI poi) {
        this.layer = layer;
        this.poi = poi;
    }

    public Layer20 getLayer() {
        return layer;
    }

    public POI getPoi() {
        return poi;
    }
}
