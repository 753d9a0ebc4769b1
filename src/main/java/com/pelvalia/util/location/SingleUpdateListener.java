/*
 * Receives the one fix from LocationFinder's requestSingleUpdate. It hands the fix to the finder's
 * current listener and then unregisters itself, so it acts once per request.
 */
package com.pelvalia.util.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;

class SingleUpdateListener implements LocationListener {

	final LocationFinder finder;

	SingleUpdateListener(LocationFinder finder) {
		this.finder = finder;
	}
	
	@Override public void onStatusChanged(String provider, int status, Bundle extra) {}
	@Override public void onProviderEnabled (String provider) {}
	@Override public void onProviderDisabled(String provider) {}

	@Override public void onLocationChanged(Location location) {
		Log.d(LocationFinder.TAG, "singleUpdateListener: onLocationChanged()");
		if (finder.listener != null && location != null) {
			finder.listener.onLocationChanged(location); 
		}
		// Unregistering happens even when the fix or the listener is null, so a pending request
		// never stays active.
		finder.locationManager.removeUpdates(this);
	}

}
