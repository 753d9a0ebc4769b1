package com.pelvalia.util.location;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import java.util.List;

/**
 * Picks the best cached fix across all providers and, when needed, asks for one coarse update.
 */
public class LocationFinder {

	protected Context context;
	protected LocationManager locationManager;
	protected Criteria criteria;
	protected LocationListener listener;
	protected LocationListener singleUpdateListener = new SingleUpdateListener(this);
	protected static String TAG = LocationFinder.class.getSimpleName();

	public LocationFinder(Context context) {
		this.context = context;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
	}

	/**
	 * Returns the most accurate location which is fresh enough, or else the
	 * most recent one.<p>
	 * accuracyThreshold parameter is not used while looking for the last
	 * best location; it only decides whether a single update is requested.
	 * 
	 * @param accuracyThreshold minimum accuracy
	 * @param timeThreshold oldest location time allowed
	 */
	public Location findLastKnownLocation(int accuracyThreshold, long timeThreshold) {    
		Location bestResult = null;
		// Float.MAX_VALUE accuracy means no fix newer than timeThreshold has been found yet.
		float bestAccuracy = Float.MAX_VALUE;
		long bestTime = Long.MIN_VALUE;

		List<String> matchingProviders = locationManager.getAllProviders();
		for (String provider: matchingProviders) {
			Location location = locationManager.getLastKnownLocation(provider);

			if (location == null) continue;
			float accuracy = location.getAccuracy();
			long time = location.getTime();

			// Fixes newer than timeThreshold compete on accuracy, smaller being better. Older
			// fixes count only while no newer one was found, and then the most recent wins. A fix
			// timed exactly at the threshold takes neither branch.
			if (time > timeThreshold && accuracy < bestAccuracy) {
				bestResult = location;
				bestAccuracy = accuracy;
				bestTime = time;
			} else if (time < timeThreshold && bestAccuracy == Float.MAX_VALUE && time > bestTime){
				bestResult = location;
				bestTime = time;
			}
		}

		/*
		 * When the location is too old or not accurate enough, we request
		 * a single update.
		 */
		if (listener != null) {
			// With accuracyThreshold 0, any fix reporting accuracy above 0 triggers a request. So
			// does the absence of any fix, which leaves bestTime at Long.MIN_VALUE.
			if (bestTime < timeThreshold || bestAccuracy > accuracyThreshold) {
				List<String> oneOf = locationManager.getProviders(criteria, true);
				// Without an enabled coarse-capable provider, no request is made.
				if (oneOf.isEmpty()) {
					return bestResult;
				}
				// A null looper delivers the update on the calling thread's Looper, so the caller
				// must have one.
				locationManager.requestSingleUpdate(criteria, singleUpdateListener, null);
			}
		}

		return bestResult;
	}

	/**
	 * The location listener that will receive the result of the single update.
	 */
	public void setListener(LocationListener listener) {
		this.listener = listener;
	}


	/**
	 * Removes the pending requestSingleUpdate() request.
	 * If no request is pending, this method won't have any effect.
	 */
	public void stop() {
		locationManager.removeUpdates(singleUpdateListener);
	}

}
