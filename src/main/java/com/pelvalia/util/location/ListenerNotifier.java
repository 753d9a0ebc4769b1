/*
 * As a Runnable, it reads the static current location once. It gives that same value to every
 * registered listener and then to the provider's address resolver.
 */
package com.pelvalia.util.location;

import android.location.Location;

/**
 * Hands the current location to the provider's listeners and to the address resolver.
 */
class ListenerNotifier implements Runnable {

    final LocationProvider provider;

    ListenerNotifier(LocationProvider provider) {
        this.provider = provider;
    }

    @Override
    public void run() {
        Location location = LocationProvider.getCurrentLocation();
        // Locks the provider's listener list so it can't change during the loop. The resolver is
        // called after the lock is released.
        synchronized (provider.listeners) {
            for (Object listener : provider.listeners) {
                ((LocationUpdateListener) listener).onLocationChanged(location);
            }
        }
        provider.getAddressResolver().updateLocation(location);
    }
}
