/*
 * Holds only the new LayerController; a subscriber registered later can still read the current
 * layer through getStickyEvent.
 */
package com.pelvalia.player.events;

import com.pelvalia.controller.LayerController;

/**
 * Posted sticky when the current layer changes; a null controller means no layer (scan mode).
 */
public class LayerChangedEvent {
    private final LayerController controller;

    public LayerChangedEvent(LayerController controller) {
        this.controller = controller;
    }

    public LayerController getController() {
        return controller;
    }
}
