/*
 * Tracks the device's country, UI language and the street address of the latest location. The
 * constructor picks a country code from the SIM, the phone type or the default locale, and reads
 * the network country. It then sets the language, which may trigger a lookup. updateLocation
 * starts a background ResolveAddressTask only once a GeocoderListener is registered and the
 * position has moved enough. That task calls resolveAddress and writes its results back into the
 * shared static fields. The static getters serve these values to the rest of the app without
 * needing an instance.
 */
package com.pelvalia.util.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class AddressResolver {

	private static final String TAG = AddressResolver.class.getSimpleName();
	/**
	 * Raw set of GeocoderListener objects; every access locks on the set itself, because
	 * ResolveAddressTask iterates it from the main thread.
	 */
	final HashSet listeners = new HashSet();
	private final Geocoder geocoder;
	/**
	 * Position last sent for lookup; it starts at 0,0 and is updated in place rather than
	 * replaced.
	 */
	private Location lastLocation = new Location(TAG);
	ResolveAddressTask resolveTask;
	static Address lastAddress;
	static String countryCode;
	String countryName;
	boolean countryFromSim;
	private static String prefCountryCode; // preferred
	private static String networkCountryCode;
	private static String language;


	public static Address getLastAddress() {
		return lastAddress;
	}

	/**
	 * @return two-letter ISO country code (all uppercase)
	 */
	public static String getCountryCode(boolean prefMatters) {
		// A stored preference other than "AUTO" wins when asked for, e.g. "FR" returns "FR" while
		// "AUTO" or null falls through to the detected code.
		if (prefMatters && prefCountryCode != null && ! "AUTO".equals(prefCountryCode)) {
			return prefCountryCode;
		}
		return countryCode;
	}

	public static String getNetworkCountryCode() {
		return networkCountryCode;
	}

	public static String getLanguage() {
		return language;
	}
	
	public AddressResolver(Context context) {
		geocoder = new Geocoder(context);
		initCountry(context);
	}
	
	private void initCountry(Context context) {
		if (TextUtils.isEmpty(networkCountryCode) && TextUtils.isEmpty(networkCountryCode)) {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				int networkType = tm.getPhoneType();
				// CDMA phones are taken to be in the US and flagged like a SIM result, so
				// ResolveAddressTask will not overwrite the code.
				if (networkType==TelephonyManager.PHONE_TYPE_CDMA) {
					countryCode = "US";
					countryFromSim = true; 
				} else {	
					String simCC = tm.getSimCountryIso().toUpperCase();
					countryFromSim =! TextUtils.isEmpty(simCC);
					if (countryFromSim) {
						countryCode = simCC;
					} else {
						// With no SIM country, the default locale's country is used and
						// countryFromSim stays false, letting a later geocoded address replace it.
						countryCode = Locale.getDefault().getCountry().toUpperCase();
					}
					String netCC = tm.getNetworkCountryIso().toUpperCase();
					if (!TextUtils.isEmpty(netCC) ) {
						networkCountryCode = netCC;
					} else {
						networkCountryCode = null;
					}
				}			
			} else {
				countryCode = Locale.getDefault().getCountry().toUpperCase();
				countryFromSim = false;
				networkCountryCode = null;
			}
		}
		updateLanguage();
	}

	private synchronized String updateLanguage() {
		Locale locale = Locale.getDefault();
		// Only Chinese gets a region suffix: exactly zh_CN gives "ZH-CN" and every other zh
		// locale, e.g. zh_HK, gives "ZH-TW".
		String temp = locale.getLanguage().toUpperCase();
		if ("ZH".equals(temp)) {
			if (Locale.SIMPLIFIED_CHINESE.equals(locale)) {
				temp += "-CN"; 
			} else {
				temp += "-TW";
			}
		}
		if (language == null || ! temp.equals(language) ) {
			language = temp ;
			// A language change re-runs the address lookup for the current position, presumably
			// because Geocoder results follow the default locale; on null or no listeners
			// updateLocation does nothing.
			updateLocation(LocationProvider.getCurrentLocation());
		}
		return language;
	}

	public void updateLocation(Location newLocation) {
		if (newLocation == null) {
			return;
		}
		
		synchronized (this) {
			synchronized (listeners) {
				// With no listeners nobody would receive the address, so no geocoding is started.
				if (listeners.isEmpty()) {
					return;
				}
			}

			/*
			 * Check distance
			 * if the new location is very close to (distance from) the old
			 * one, we postpone an update of the Address
			 */
			if (lastLocation != null) {
				double lastLat = lastLocation.getLatitude();
				double lastLng = lastLocation.getLongitude();
				double newLat = newLocation.getLatitude();
				double newLng = newLocation.getLongitude();
				double dist1 = Math.abs(lastLat - newLat);
				double dist2 = Math.abs(lastLng - newLng);
				// Both coordinates must move less than 0.001 degrees to be skipped, e.g.
				// 48.0000,2.0000 to 48.0005,2.0008 is ignored, while 48.0000 to 48.0012 in
				// latitude triggers a lookup.
				if (dist1 < 0.001 && dist2 < 0.001) {
					// not far enough
					return;
				}
			}

			lastLocation.setLatitude(newLocation.getLatitude());
			lastLocation.setLongitude(newLocation.getLongitude());

			if (resolveTask != null) {
				// Cancelling the pending task leaves at most one lookup in flight, for the newest
				// position.
				resolveTask.cancel(true);
			}

			resolveTask = new ResolveAddressTask(this, lastLocation);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// From Honeycomb on, plain execute() is serial, so the thread pool is chosen to
				// keep this task from queuing behind other AsyncTasks.
				resolveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				resolveTask.execute();
			}
		}
	}


	public void addListener(GeocoderListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}
	
	public static void loadPreferences(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefCountryCode = prefs.getString("prefs.location.countrycode", null);
	}

	/**
	 * Runs on the task's background thread; asks for one result and returns it, or null when there
	 * is none, the coordinates are out of range (IllegalArgumentException) or the geocoder service
	 * fails (IOException).
	 */
	Address resolveAddress(Location location) {
		if (location == null) {
			return null;
		}
		try {
			List<Address> addresses = geocoder.getFromLocation(
					location.getLatitude(), location.getLongitude(), 1);

			if (addresses == null || addresses.isEmpty()) {
				return null;
			}

			return addresses.get(0);
		} catch (IllegalArgumentException e) {
			return null;
		} catch (IOException e) {
			return null;
		}
	}
}
