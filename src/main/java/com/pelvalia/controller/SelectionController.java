/*
 * Tracks one selected POI and whether it is active, and takes layer updates as a
 * LayerUpdateListener; LayerController selects through it and notifies it after its listeners.
 */
package com.pelvalia.controller;

import com.pelvalia.data.POI;

public interface SelectionController
    extends LayerUpdateListener
{

    public abstract void select(POI poi, boolean active);

    public abstract POI getSelectedPoi();

    public abstract boolean isSelectionActive();

    public abstract void addMapCallbacks(MapCallbacks callbacks);

    public abstract void removeMapCallbacks(MapCallbacks callbacks);

    public abstract void addStateListener(StateListener listener);

    public abstract void removeStateListener(StateListener listener);
}
