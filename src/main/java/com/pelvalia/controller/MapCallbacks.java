/*
 * A single-method listener; any implementation of onPoiSelected has to accept a null POI.
 */
package com.pelvalia.controller;

import com.pelvalia.data.POI;

/**
 * Told by the SelectionController whenever the selected POI changes; poi is null when the
 * selection is cleared, and active is true for an active selection.
 */
public interface MapCallbacks
{

    public abstract void onPoiSelected(POI poi, boolean active);
}
