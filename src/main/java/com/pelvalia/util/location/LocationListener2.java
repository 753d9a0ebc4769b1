package com.pelvalia.util.location;

import android.location.Location;

/**
 * Receives the locations LocationProvider tracks.
 */
public interface LocationListener2 {

    void onLocationChanged(Location location);
}
