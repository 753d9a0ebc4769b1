/*
 * Implementations are called with each new Location.
 */
package com.pelvalia.util.location;

import android.location.Location;

/**
 * Receives the locations LocationProvider tracks.
 */
public interface LocationUpdateListener {

    void onLocationChanged(Location location);
}
