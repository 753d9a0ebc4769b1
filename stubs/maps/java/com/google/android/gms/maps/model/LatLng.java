// Stand-in for Google Maps (play-services-maps), which is not served here. It draws nothing: the map
// keeps its markers, camera, padding and listeners so the player's map code runs. Only the members the
// player calls.
package com.google.android.gms.maps.model;

/**
 * A point on the earth, in degrees.
 */
public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        // Stored as given, where the SDK clamps latitude to ±90 and wraps longitude into -180 to
        // 180.
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
