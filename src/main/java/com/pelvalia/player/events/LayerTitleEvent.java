/*
 * Immutable event holding the page title, the layer name and the action serialised as JSON text,
 * all public final strings.
 */
package com.pelvalia.player.events;

/**
 * The title of a page opened for a layer's action, sent when the launching intent asks for it.
 */
public class LayerTitleEvent {
    public final String title;
    public final String layerName;
    public final String actionAsJson;

    public LayerTitleEvent(String title, String layerName, String actionAsJson) {
        this.title = title;
        this.layerName = layerName;
        this.actionAsJson = actionAsJson;
    }
}
