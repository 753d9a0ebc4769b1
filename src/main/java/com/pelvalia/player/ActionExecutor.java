/*
 * One method that receives the action together with its optional layer and POI.
 */
package com.pelvalia.player;

import com.pelvalia.data.Action;
import com.pelvalia.data.POI;
import com.pelvalia.data.layer.Layer20;

/**
 * Runs an action of a layer or of one of its POIs; layer and poi may be null.
 */
public interface ActionExecutor {

    void executeAction(Layer20 layer, POI poi, Action action);
}
