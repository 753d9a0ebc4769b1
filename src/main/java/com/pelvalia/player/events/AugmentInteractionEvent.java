/*
 * Immutable event that exposes its POI as a public final field instead of through a getter.
 */
package com.pelvalia.player.events;

import com.pelvalia.data.POI;

/**
 * Posted when the user interacts with a web augment.
 */
public class AugmentInteractionEvent {
    public final POI poi;

    public AugmentInteractionEvent(POI poi) {
        this.poi = poi;
    }
}
