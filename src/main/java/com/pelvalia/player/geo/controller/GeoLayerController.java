/*
 * Drives a geolocated layer by tying LocationProvider updates to the request cycle inherited from
 * LayerController. It writes status entries into helper under the keys ":error" and ":POIs", and
 * keeps each GeoPOI's distance to the user current. refresh and scheduleRequest register this
 * controller as a location listener and start updates, and stopRefresh undoes both. startRequest
 * holds the request back until a current location exists, and applyResponse turns the result into
 * an error message or a result count. shouldRemovePoi decides which POIs a radius change drops,
 * while onPoiLoaded and onLocationChanged recompute distances.
 */
package com.pelvalia.player.geo.controller;

import android.location.Location;

import com.pelvalia.controller.LayerController;
import com.pelvalia.controller.PoiActionHandler;
import com.pelvalia.data.AnchorGeolocation;
import com.pelvalia.data.AnchorType;
import com.pelvalia.data.GeoPOI;
import com.pelvalia.data.POI;
import com.pelvalia.data.layer.Layer20;
import com.pelvalia.net.LayarResponse;
import com.pelvalia.net.PoisResponse;
import com.pelvalia.player.R;
import com.pelvalia.util.location.LocationProvider;

import java.util.Iterator;
import java.util.Map;

/**
* Controller for {@link Layer20} using geolocation information.
*/
public class GeoLayerController extends LayerController {
	/**
	 * Built once in the constructor; createActionHandler returns this one instance instead of
	 * making a new handler per call.
	 */
	private final PoiActionHandler poiActionHandler;
	
	public GeoLayerController(Layer20 layer, LocationProvider geoProvider) {
		super(layer, geoProvider);
		this.poiActionHandler = new PoiActionHandler(layer, this);
	}
	
    /**
     * Returns the handler for the POI actions of this layer.
     */
	@Override
	protected PoiActionHandler createActionHandler() {
		return poiActionHandler;
	}

	@Override
	public void refresh() {
		super.refresh();
		// Location callbacks reach onLocationChanged, which recomputes the distances of the loaded
		// POIs; stopRefresh removes both the listener and the updates again.
		locationSource.addListener(this);
		locationSource.startUpdates(this);
	}
	@Override
	public void scheduleRequest(Map providerParams) {
		super.scheduleRequest(providerParams);
		locationSource.addListener(this);
		locationSource.startUpdates(this);
	}
	@Override
	public void stopRefresh() {
		super.stopRefresh();
		locationSource.removeListener(this);
		locationSource.stopUpdates(this);
	}
	
	@Override
	protected void startRequest(Map providerParams) {
		// With feature tracking on, no geo request is sent at all. Removing the entry first means
		// findOrCreate starts from a new entry instead of one still carrying the style or text set
		// by applyResponse.
		if (getLayer().isFeatureTrackingEnabled()) {
			helper.removeByName(":error");
			helper.findOrCreate(":error").setIntValue(R.string.status_no_content_available).notifyOwner();
			return;
		}		
		
		// Without a current location nothing is requested, and only the waiting message is shown.
		if (LocationProvider.getCurrentLocation() == null) {
			helper.removeByName(":error");
			helper.findOrCreate(":error").setIntValue(R.string.status_waiting_location).notifyOwner();
			return;
		}
		
		super.startRequest(providerParams);
		
		// Once the request has gone out, any old error is cleared and the POI entry shows progress
		// until applyResponse replaces it.
		helper.removeByName(":error");
		helper.findOrCreate(":POIs").setIntValue(R.string.progress_getting_results).notifyOwner();
	}
	@Override
	public void applyResponse(PoisResponse response) {
		super.applyResponse(response);
		
		// Codes are tested in a fixed order: 30, then -10, then 20 to 29, then any other failure.
		// Only code 30 during a refresh, 20 to 29, and other failures return early. Code -10, and
		// code 30 outside a refresh, go on to the result count below, so the count is set next to
		// the connection message.
		int errorCode = response.getErrorCode();
		if (errorCode == 30) {
			if (isRefreshing()) {
				helper.findOrCreate(":error").setStyle(1).setIntValue(R.string.status_authentication_required).notifyOwner();
				return;
			}
		}
		else if (response.getErrorCode() == -10) {
			helper.findOrCreate(":error").setStyle(1).setIntValue(R.string.no_connection_title).notifyOwner();
		}
		else if (errorCode >= 20 && errorCode <= 29) {
			helper.findOrCreate(":error").setStyle(1).setTextValue(response.getErrorMessage()).notifyOwner();
			return;
		}
		else if (!response.isSuccess()) {
			helper.findOrCreate(":error").setStyle(1).setTextValue(response.getErrorMessage()).notifyOwner();
			return;
		}
		
		// Counts only geolocated POIs that are not anchored at the user's location. Example: 4
		// POIs of which one is the user marker give count 3, so the x-results string is used with
		// 3 passed through setSortOrder. StatusView puts that number in place of %progress%, since
		// the style is 0.
		int size = getPoiMap().size();
		if (size > 0) {
			int count = 0;
			Iterator iterator = getPoiMap().values().iterator();
			while (iterator.hasNext()) {
				POI poi = (POI)iterator.next();
				if (poi.anchor.getAnchorType() == AnchorType.GEOLOCATION
					&& !((AnchorGeolocation)poi.anchor).isUserLocation()) {
					count++;
				}
			}

			if (count == 1) {
				helper.findOrCreate(":POIs").setIntValue(R.string.status_1_result_found).notifyOwner();				
			}
			else if (count > 1) {
				helper.findOrCreate(":POIs").setStyle(0).setIntValue(R.string.status_x_results_found).setSortOrder(count).notifyOwner();						
			}
			else {
				// POIs exist but none count, for example when only the user marker is loaded; the
				// entry then gets empty text instead of the no-results string.
				helper.findOrCreate(":POIs").setTextValue("").notifyOwner();
			}
		}
		else {
			helper.findOrCreate(":POIs").setIntValue(R.string.status_no_results_found).notifyOwner();
		}
	}
	
	@Override
	protected void onPoiLoaded(POI poi) {
		super.onPoiLoaded(poi);

		// The distance is set as soon as the POI arrives, so shouldRemovePoi and the brief info
		// bar do not wait for the next location update.
		updatePoiLocation(poi, LocationProvider.getCurrentLocation());
	}
	
	/**
	 * The order of checks matters. POIs at the user's location are never removed. Once the slider
	 * is set, POIs are removed only when the radius changed. POIs beyond the slider
	 * distance are removed.
	 */
	@Override
	public boolean shouldRemovePoi(POI poi, boolean radiusChanged) {
		if (poi.anchor.getAnchorType() == AnchorType.GEOLOCATION
			&& ((AnchorGeolocation)poi.anchor).isUserLocation()) {
			return false;
		}
		if (getLayer().sliderInitialized && !radiusChanged) {
			return false;
		}
		// Example: with sliderValue 500, a POI at distance 620 is removed, while one at 300 falls
		// through to the base rule.
		if (poi.distance > getLayer().sliderValue) {
			return true;
		}
		return super.shouldRemovePoi(poi, radiusChanged);
	}
	
	@Override
	public void onLocationChanged(Location location) {
		super.onLocationChanged(location);
		
		// Walks every loaded POI; updatePoiLocation changes only GeoPOI instances and leaves the
		// rest as they are.
		for (Iterator iterator = getPoiMap().values().iterator(); iterator.hasNext();) {
			POI poi = (POI)iterator.next();
			updatePoiLocation(poi, location);
		}
	}	
	
	private void updatePoiLocation(POI poi, Location location) {
		if (poi instanceof GeoPOI) {
			((GeoPOI)poi).updateDistance(location);
		}
	}
	
	@Override
	public void selectPoi(POI poi) {
		super.selectPoi(poi);
		
		// A POI whose brief info view is not opened on click runs the action that pickAction
		// chooses from its actions straight away.
		if (poi != null && !poi.showBiwOnClick)
			onPoiActionClicked(poi, pickAction(poi.actions));
	}

	@Override
	public void onResponse(LayarResponse response) {
		// The cast holds only if every response delivered to this controller is a PoisResponse.
		applyResponse((PoisResponse)response);
	}
}
