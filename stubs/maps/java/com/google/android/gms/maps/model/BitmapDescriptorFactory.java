// Stand-in for Google Maps (play-services-maps), which is not served here. It draws nothing: the map
// keeps its markers, camera, padding and listeners so the player's map code runs. Only the members the
// player calls.
package com.google.android.gms.maps.model;

/**
 * Makes marker icons. Hues are in degrees on the colour wheel.
 */
public final class BitmapDescriptorFactory {

    public static final float HUE_AZURE = 210;
    public static final float HUE_BLUE = 240;

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(hue);
    }
}
