/*
 * Holds the one selected POI of a layer, whether that selection is active, and a display state
 * derived from the POI's brief info flags. select changes these under lock, then tells map
 * callbacks through onPoiSelected and state listeners through onStateChanged. onPoisChanged keeps
 * the selection pointing at the newest copy of the POI and clears it when that POI is removed. It
 * then lets autoSelect pick a POI flagged inFocus. Each listener set is guarded by synchronizing
 * on the set itself, and each is copied before notification.
 */
package com.pelvalia.player.geo.controller;

import com.pelvalia.controller.LayerUpdateListener;
import com.pelvalia.controller.MapCallbacks;
import com.pelvalia.controller.SelectionController;
import com.pelvalia.controller.StateListener;
import com.pelvalia.data.POI;
import com.pelvalia.data.layer.Layer20;
import com.pelvalia.localytics.LocalyticsHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
* Keeps track of the selected POI and notifies listeners about selection and state changes.
*/
public class PoiSelection implements SelectionController, LayerUpdateListener {
    private Layer20 layer;
    private final Object lock = new Object();
    /**
     * True only while selectionState is 2; select forces it false whenever it sets state 1.
     */
    private boolean selectedActive;
    private POI selectedPoi;
    private Set viewListeners;
    private final Object listenerLock = new Object();
    /**
     * Set by select to 1 for no POI or nothing to show, 2 for active with brief info on click, 3
     * for a collapsed passive POI, and 0 for a passive POI with the small brief info.
     * BriefInfoView takes it as displayMode.
     */
    private int selectionState;
    private Set stateListeners = new HashSet();
    /**
     * Lets LocalyticsHelper.logShowAugment run only for the first non-null selection made on this
     * instance.
     */
    private boolean firstSelection = true;
    
    public PoiSelection(Layer20 layer) {
    	this.layer = layer;
    	this.viewListeners = new HashSet();
    }
    
    /**
     * Selects the first POI flagged for auto selection, unless an active selection is still in the list.
     */
    public void autoSelect(List list) {
        // An active selection that is still in the list is kept, so auto focus does not override
        // it.
        if (selectedPoi != null && selectedActive && list.contains(selectedPoi)) {
        	return;
        }

        // With an active selection that is not in the list, nothing happens either. Otherwise the
        // first POI with inFocus set wins, and select clears its flag.
        if (!selectedActive) {
            for (Iterator iterator = list.iterator(); iterator.hasNext();) {
                POI poi = (POI)iterator.next();
                if (poi != null && poi.inFocus) {
                	select(poi, true);
                    return;
                }
            }
        }        
    }
    
    @Override
    public void select(POI poi, boolean selected) {
        synchronized (lock) {
	        // Two requests are ignored: showing a POI passively while a selection is active, and
	        // clearing with null when nothing is selected, so listeners see no repeat.
	        if (selectedActive && !selected && poi != null
	            || !selectedActive && selectedPoi == null && poi == null) {
	            return;
	        }
	        // The same id with the same active flag is a no-op; comparing ids lets a reloaded copy
	        // of the POI count as the same one.
	        if (selectedPoi != null 
	            && poi != null 
	            && selectedPoi.id.equals(poi.id)
	            && selectedActive == selected) {
	            return;	        	
	        }

	        if (poi != null) {
	        	// The inFocus flag is consumed, so autoSelect will not pick this POI again unless
	        	// the flag is set anew.
	        	poi.inFocus = false;
	        }
	        
	        if (poi != null && selected && !poi.showBiwOnClick) {
	        }
	        
	        selectedPoi = poi;
	        // Example: a POI with showBiwOnClick false, selected with true, ends inactive in state
	        // 1; with showBiwOnClick true it stays active and gets state 2.
	        selectedActive = poi == null ? false : selected;
	        if (poi == null || !selectedActive && !poi.showSmallBiw
	            || selectedActive && !poi.showBiwOnClick) {
	            selectedActive = false;
	        	selectionState = 1;
	        }
	        else if (poi.collapsedBiw && !selectedActive) {
	        	selectionState = 3;
	        }
	        else if (selectedActive && poi.showBiwOnClick) {
	        	selectionState = 2;
	        }
	        else {
	        	selectionState = 0;
	        }
        }
        // In this path the listeners run after the synchronized block, so listener code does not
        // run while select holds lock; onPoisChanged, however, calls select while holding it.
        notifyViewListeners();
        notifyStateListeners();
        
        if (poi != null && firstSelection) {
        	LocalyticsHelper.logShowAugment(layer, poi, null, "AR");
        	firstSelection = false;
        }
    }
    
    @Override
    public POI getSelectedPoi() {
        synchronized (lock) {
        	return selectedPoi;
        }
    }
    
    @Override
    public boolean isSelectionActive() {
        synchronized (lock) {
        	return selectedActive;
        }
    }    
    
	@Override
	public void onPoisChanged(Layer20 data, List positioned, List updated, List removed) {
        synchronized (lock) {			
			// Updated POIs replace the selected one by id, so later reads return the fresh object;
			// the selection flags stay as they were.
			if (selectedPoi != null) {
				for (Iterator iterator = updated.iterator(); iterator.hasNext();) {
					POI poi = (POI)iterator.next();
					if (poi.id.equals(selectedPoi.id)) {
						selectedPoi = poi;
						notifyViewListeners();
					}
				}
				
				// select(null, false) clears the selection; lock is reentrant, so this nested call
				// from the same thread does not block.
				for (Iterator iterator = removed.iterator(); iterator.hasNext();) {
					POI poi = (POI)iterator.next();
					if (poi.id.equals(selectedPoi.id)) {
						select(null, false);
						break;
					}
				}
			}
        }
        
		// Autoselect from updated and positioned items
		List list = new ArrayList();
		list.addAll(updated);
		list.addAll(positioned);
		// Updated items come before positioned ones, so an inFocus POI among the updated wins over
		// one among the positioned.
		autoSelect(list);		
	}
	@Override
	public void onSearchRadiusChanged(Layer20 layer, int meters) {}
	public void notifyViewListeners() {
		// A copy taken under the lock, so a listener added or removed meanwhile, by a callback or
		// another thread, does not break the loop.
		List listeners;
		synchronized (viewListeners) {
			listeners = new ArrayList(viewListeners);
		}
		for (Iterator iterator = listeners.iterator(); iterator.hasNext();)  {
			MapCallbacks callbacks = (MapCallbacks)iterator.next();
			// Null entries in the copied set are skipped.
			if (callbacks != null)
				callbacks.onPoiSelected(selectedPoi, selectedActive);
		}
	}
	
	@Override
	public void addMapCallbacks(MapCallbacks callback) {
		synchronized (viewListeners) {
			viewListeners.add(callback);
		}
		// A view added later is shown the current selection at once.
		callback.onPoiSelected(selectedPoi, selectedActive);
	}
	@Override
	public void removeMapCallbacks(MapCallbacks callback) {
		synchronized (viewListeners) {
			viewListeners.remove(callback);
		}
	}	
	@Override
	public void addStateListener(StateListener listener) {
		synchronized (stateListeners) {
			stateListeners.add(listener);
		}		
	}
	@Override
	public void removeStateListener(StateListener listener) {
		synchronized (stateListeners) {
			stateListeners.remove(listener);
		}		
	}	
	public void notifyStateListeners() {
		List listeners;
		// Same copy-then-iterate pattern as notifyViewListeners; each listener receives
		// selectionState.
		synchronized (stateListeners) {
			listeners = new ArrayList(stateListeners);
		}
		for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
			StateListener listener = (StateListener)iterator.next();
			if (listener != null)
				listener.onStateChanged(selectionState);
		}
	}


}
