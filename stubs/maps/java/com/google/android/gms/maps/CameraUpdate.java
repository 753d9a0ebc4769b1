// Stand-in for Google Maps (play-services-maps), which is not served here. It draws nothing: the map
// keeps its markers, camera, padding and listeners so the player's map code runs. Only the members the
// player calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * A camera move: either a target, or bounds to fit with a padding in pixels. The map works out the
 * target of bounds when it applies the move (GoogleMap.moveCamera).
 */
public final class CameraUpdate {

    final LatLng target;
    final LatLngBounds bounds;
    final int padding;

    CameraUpdate(LatLng target, LatLngBounds bounds, int padding) {
        this.target = target;
        this.bounds = bounds;
        this.padding = padding;
    }
}
