/*
 * Carries only the string id of a clicked augment, not its POI or layer.
 */
package com.pelvalia.player.events;

public class AugmentIdClickedEvent {
    private final String id;

    public AugmentIdClickedEvent(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
