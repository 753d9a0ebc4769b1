/*
 * Action handler for image-anchored POIs. It fires only auto-trigger actions for POIs whose ids
 * are not yet in handledPoiIds, ignores location updates, and reposts every dispatch onto the
 * handler's thread.
 */
package com.pelvalia.player.vision.tracking;

import android.location.Location;

import com.pelvalia.controller.PoiActionHandler;
import com.pelvalia.controller.PoiProvider;
import com.pelvalia.data.Action;
import com.pelvalia.data.POI;
import com.pelvalia.data.layer.Layer20;

public class PoiNotifier extends PoiActionHandler {
	private static final String tag = PoiNotifier.class.getSimpleName();
	
	/**
	 * Created once with the class tag as provider name and never updated, so every dispatch
	 * without a location receives this same object.
	 */
	final Location fallbackLocation = new Location(tag);
	/** Location updates are ignored. */
	@Override
	public void onLocation(Location currentLocation) {
	}
	
	public PoiNotifier(Layer20 layer, PoiProvider dataSource) {
		super(layer, dataSource);
	}
	
	@Override
	protected boolean shouldTrigger(POI poi, Action action) {
		return action.isAutoTrigger() && !handledPoiIds.contains(poi.id);
	}
	
	/**
	 * Dispatches on the handler's thread, using an empty location when none is given.
	 * @param poi
	 * @param location
	 */
	@Override
	public void dispatchPoiActions(final POI poi, final Location location) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Calls the superclass version explicitly; calling dispatchPoiActions here would
				// post the runnable again and again.
				PoiNotifier.super.dispatchPoiActions(poi, location==null?fallbackLocation:location);
			}
		});
	}

}
