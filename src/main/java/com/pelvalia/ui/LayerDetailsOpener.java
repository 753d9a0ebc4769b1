/*
 * Combines BackPressHandler's back-key contract with one method that opens the layer's details.
 */
package com.pelvalia.ui;

/**
 * A layer fragment that opens its layer's details and takes the back key.
 */
public interface LayerDetailsOpener extends BackPressHandler {

    void openLayerDetails();
}
