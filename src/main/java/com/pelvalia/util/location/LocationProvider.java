/*
 * Wraps LocationManager so several users share one set of location updates and listeners get the
 * latest fix. Platform fixes arrive through onLocationChanged, are stored in the static
 * currentLocation and are passed on by a ListenerNotifier. startUpdates and stopUpdates count
 * users in a set; registration starts with the first user and ends with the last. Preferences can
 * switch on a fixed location, which then replaces the live one in getCurrentLocation and
 * addListener. The single AddressResolver is static and is fed positions from here.
 */
package com.pelvalia.util.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

import java.util.HashSet;
import java.util.List;

public class LocationProvider implements LocationListener {

	private static final String TAG = LocationProvider.class.getSimpleName();

	private final LocationManager locationManager;
	private final LocationFinder finder;
	/**
	 * Static so the static loadPreferences can reach it; it is assigned in the constructor before
	 * loadPreferences runs, which that method relies on.
	 */
	static AddressResolver addressResolver;
	private boolean started;
	private static boolean useFixed;
	private static Location fixedLocation;

	Location lastLocation = null;
	private static Location currentLocation = null;
	private final Location emptyLocation = new Location(TAG);

	HashSet listeners = new HashSet();
	// The layers that started updates. Layers share the provider, so it stops with the last one.
	private final HashSet users = new HashSet();

	public LocationProvider(Context context) {

		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		/*
		 * Retrieve last best location, for any provider (gps or network)
		 */
		finder = new LocationFinder(context);
		addressResolver = new AddressResolver(context);
		// The finder must have a listener before the lookup, or it never asks for a fresh fix;
		// that fix comes back through onLocationChanged here.
		finder.setListener(this);
		// A time threshold of 0 counts any fix as fresh, so the most accurate cached fix wins. An
		// accuracy threshold of 0 means a single update is requested whenever a matching provider
		// is enabled.
		currentLocation = finder.findLastKnownLocation(0, 0);

		LocationProvider.loadPreferences(context);
	}

	public AddressResolver getAddressResolver() {
		return addressResolver;
	}

	public boolean hasEnabledProvider() {
		List<String> providers = locationManager.getProviders(true);
		for (String p: providers) {
			// "passive" only relays fixes requested by others, so it does not count as a usable
			// provider.
			if ("passive".equals(p) || !locationManager.isProviderEnabled(p)) {
				continue;
			}
			return true;
		}
		return false;
	}


	public void startUpdates(LocationUpdateListener user) {
		users.add(user);
		// Later users are only recorded; updates are already registered.
		if (started) {
			return;
		}

		requestUpdates();
		if (currentLocation == null) {
			finder.setListener(this);
			currentLocation = finder.findLastKnownLocation(0, 0);
		}

		started = true;
	}


	public void stopUpdates(LocationUpdateListener user) {
		users.remove(user);
		// Other users still rely on updates, so they stay registered.
		if (!users.isEmpty()) {
			return;
		}
		finder.stop();
		removeUpdates();
		started = false;
	}

	@Override public void onLocationChanged(Location newLocation) {
		if (newLocation == null) {
			return;
		}    

		currentLocation = newLocation;

		notifier.run();
	}

	@Override public void onProviderDisabled(String provider) {
	}

	@Override public void onProviderEnabled(String provider) {
	}

	@Override public void onStatusChanged(String provider, int status, Bundle extras) {
		// A provider status change re-runs provider selection, which first removes the current
		// registration.
		requestUpdates();
	}

	private void requestUpdates() {
		removeUpdates();

		// Once any fix is known, only the best enabled fine-accuracy provider is used; before
		// that, every enabled provider is registered so the first fix arrives as soon as possible.
		if (currentLocation != null) {
			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_FINE);
			String bestMatchingProvider = locationManager.getBestProvider(criteria, true);
			if (bestMatchingProvider != null) {
				locationManager.requestLocationUpdates(bestMatchingProvider, 0, 0, this);
			}
			return;
		}

		List<String> providers = locationManager.getProviders(true);
		for (String provider: providers) {
			locationManager.requestLocationUpdates(provider, 0, 0, this);
		} 
	}

	private void removeUpdates() {
		locationManager.removeUpdates(this);
	}


	public static void loadPreferences(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		boolean useFixedPref = prefs.getBoolean("prefs.location.fixed", false);

		AddressResolver.loadPreferences(context);

		try {
			if (fixedLocation == null) {
				fixedLocation = new Location("FIXED_LOCATION");
			}
			// Coordinates are stored as strings; defaults of "0" give 0,0, and a value such as
			// "abc" throws NumberFormatException, which turns fixed mode off.
			String latitude = prefs.getString("prefs.location.lat", "0");
			String longitude = prefs.getString("prefs.location.lon", "0");

			fixedLocation.setLatitude(Double.parseDouble(latitude));
			fixedLocation.setLongitude(Double.parseDouble(longitude));
			// The resolver is updated when fixed mode switches on or off, and while it stays on
			// for new coordinates (updateLocation skips one next to the place it last looked up).
			if (useFixedPref != useFixed || useFixedPref) {
				useFixed = useFixedPref;
				addressResolver.updateLocation(getCurrentLocation());
			}
		} catch (NumberFormatException e) {
			useFixed = false;
		}
	}



	public static Location getCurrentLocation () {
		return useFixed ? fixedLocation : currentLocation ;
	}

	public void addListener(LocationUpdateListener listener) {
		synchronized (listeners) {
			// In fixed mode the listener gets the fixed point at once but is not stored, so it is
			// not in listeners for later live fixes.
			if (useFixed) {
				if (fixedLocation != null) {
					listener.onLocationChanged(fixedLocation);
				}
				return ;
			}
			// A listener already registered is neither added again nor sent the current fix.
			if (!listeners.contains(listener)) {
				listeners.add(listener);
				if (currentLocation != null) { 
					listener.onLocationChanged(currentLocation);
				}
			}
		}
	}


	public void removeListener(LocationUpdateListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}


	/**
	 * Built with this provider; onLocationChanged runs it after each new fix.
	 */
	private Runnable notifier = new ListenerNotifier(this);

}
