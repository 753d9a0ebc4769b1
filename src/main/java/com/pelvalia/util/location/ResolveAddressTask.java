/*
 * Looks up the address of one location in the background for an AddressResolver. It then stores
 * the result, updates the country code and name, and notifies the resolver's listeners. runTask
 * does the lookup at the lowest thread priority. onPostExecute passes the result to
 * onAddressResolved.
 */
package com.pelvalia.util.location;

import android.location.Address;
import android.location.Location;
import android.os.Process;

import com.pelvalia.util.NamedPriorityTask;

class ResolveAddressTask extends NamedPriorityTask {

	final AddressResolver resolver;
	private final Location location;
	/**
	 * Held per task, and each position gets a new task, so it is null at the first result and the
	 * country branch below runs.
	 */
	private Object lastCountryCode;


	public ResolveAddressTask(AddressResolver resolver, Location location) {
		this.resolver = resolver;
		this.location = location;
	}

	@Override protected String getThreadName() {
		return ResolveAddressTask.class.getSimpleName();
	}

	@Override protected Address runTask(Object... params) {
		Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);  

		return resolver.resolveAddress(location);
	}

	protected void onAddressResolved(Address address)  {
		super.onPostExecute(address);
		// A failed lookup changes nothing and leaves resolver.resolveTask set.
		if (address == null) return;
		resolver.lastAddress = address;
		
		// check if country has changed
		String adrCountryCode = resolver.lastAddress.getCountryCode();
		 if (lastCountryCode == null || !lastCountryCode.equals(adrCountryCode)) {
			 lastCountryCode = adrCountryCode;
			 // A code from the SIM or from CDMA detection is kept; otherwise the geocoded country
			 // replaces the locale guess.
			 if (!resolver.countryFromSim) {
				 resolver.countryCode = adrCountryCode;
			 }
			resolver.countryName = resolver.lastAddress.getCountryName();
		 }
		 
		 if (resolver.countryName==null) {
			 resolver.countryName = resolver.lastAddress.getCountryName();
		 }

		synchronized (resolver.listeners) {
			for (Object object : resolver.listeners) {
				GeocoderListener listener = (GeocoderListener) object;
				listener.setCountryFromAddress(address);
			}
		}
		synchronized (resolver) {
			// Cleared under the resolver lock that updateLocation also holds while it replaces the
			// task.
			resolver.resolveTask = null;
		}
	}


	@Override protected void onPostExecute(Object result) {
		onAddressResolved((Address) result);
	}

}
