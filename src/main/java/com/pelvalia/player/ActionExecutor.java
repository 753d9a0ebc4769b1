package com.pelvalia.player;

import com.pelvalia.data.Action;
import com.pelvalia.data.POI;
import com.pelvalia.data.layer.Layer20;

/**
 * Runs an action of a layer or of one of its POIs.
 */
public interface ActionExecutor {

    /**
     * The POI is null for a layer action.
     */
    void executeAction(Layer20 layer, POI poi, Action action);
}
