package com.pelvalia.controller;

import com.pelvalia.data.POI;

/**
 * Holds the single selected POI. As a LayerUpdateListener, it is handed every POI change after the
 * layer listeners.
 */
public interface SelectionController
    extends LayerUpdateListener
{

    public abstract void select(POI poi, boolean flag);

    public abstract POI getSelectedPoi();

    public abstract boolean isSelectionActive();

    public abstract void addMapCallbacks(MapCallbacks mapcallbacks);

    public abstract void removeMapCallbacks(MapCallbacks mapcallbacks);

    public abstract void addStateListener(StateListener statelistener);

    public abstract void removeStateListener(StateListener statelistener);
}
