/*
 * A callback interface for a layer's fragment: one method receives a LayerDataRequest to show, the
 * other a message string.
 */
package com.pelvalia.controller;

import com.pelvalia.data.LayerDataRequest;

/**
 * The fragment that shows a layer: it shows the dialog and the message a POI response asks for.
 */
public interface LayerFragmentCallbacks
{

    public abstract void onLayerDataRequest(LayerDataRequest request);

    public abstract void showMessage(String message);
}
