/*
 * Minimal SelectionController. It remembers the last POI passed to select and reports changes to
 * each registered MapCallbacks. State listeners, POI list changes and radius changes are ignored.
 * The selection cannot be read back, because getSelectedPoi returns null and isSelectionActive
 * returns false.
 */
package com.pelvalia.player.vision.tracking;

import com.pelvalia.controller.MapCallbacks;
import com.pelvalia.controller.SelectionController;
import com.pelvalia.controller.StateListener;
import com.pelvalia.data.POI;
import com.pelvalia.data.layer.Layer20;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SelectedPoiHolder implements SelectionController {
	private Set listeners = new HashSet();
	private POI selectedPoi;
	
	@Override
	public void onPoisChanged(Layer20 layer, List pois, List poisAdded,
			List poisRemoved) {
		// do nothing
	}

	@Override
	public void onSearchRadiusChanged(Layer20 layer, int radius) {
		// do nothing
	}

	@Override
	public void select(POI poi, boolean chained) {
		// Compares by reference, so selecting the same POI again sends nothing, while select(null)
		// clears the selection and notifies with null.
		if(selectedPoi!=poi) {
			selectedPoi = poi;
			notifyListeners();
		}
	}

	@Override
	public POI getSelectedPoi() {
		return null; // not supported
	}

	@Override
	public boolean isSelectionActive() {
		return false;
	}

	public void notifyListeners() {
		for(Object obj:listeners) {
			MapCallbacks listener = (MapCallbacks) obj;
			if(listener!=null) {
				// The second argument is always false, whatever value of chained reached select.
				listener.onPoiSelected(selectedPoi, false);
			}
		}
	}
	@Override
	public void addMapCallbacks(MapCallbacks listener) {
		// Adding and removing lock the set; adding a listener that is already present has no
		// effect.
		synchronized(listeners) {
			listeners.add(listener);
		}
	}

	@Override
	public void removeMapCallbacks(MapCallbacks listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	@Override
	public void addStateListener(StateListener observer) {
		// do nothing
	}

	@Override
	public void removeStateListener(StateListener observer) {
		// do nothing

	}

}
