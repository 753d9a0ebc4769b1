/*
 * Notified by LayerController with each response's added, updated and removed POIs, and whenever
 * the search radius changes.
 */
package com.pelvalia.controller;

import com.pelvalia.data.POI;
import com.pelvalia.data.layer.Layer20;

import java.util.List;

public interface LayerUpdateListener
{

    public abstract void onPoisChanged(Layer20 layer, List<POI> added, List<POI> updated, List<POI> removed);

    public abstract void onSearchRadiusChanged(Layer20 layer, int radius);
}
