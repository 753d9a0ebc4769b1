// Stand-in for Google Maps (play-services-maps), which is not served here. It draws nothing: the map
// keeps its markers, camera, padding and listeners so the player's map code runs. Only the members the
// player calls.
package com.google.android.gms.maps.model;

/**
 * A marker's icon: the default pin in one hue.
 */
public final class BitmapDescriptor {

    /**
     * Only a hue is kept, where the SDK's descriptor wraps an image.
     */
    final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
