// Stand-in for Google Maps (play-services-maps), which is not served here. It draws nothing: the map
// keeps its markers, camera, padding and listeners so the player's map code runs. Only the members the
// player calls.
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * A marker on a map, made by GoogleMap.addMarker. Its id is unique on its map.
 */
public final class Marker {

    private final List<Marker> mapMarkers;
    private final String id;
    private final MarkerOptions options;

    /** mapMarkers is the map's list of live markers, which remove() takes this one off. */
    public Marker(List<Marker> mapMarkers, String id, MarkerOptions options) {
        // Public here, where the SDK's markers come only from addMarker.
        this.mapMarkers = mapMarkers;
        this.id = id;
        this.options = options;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public String getTitle() {
        return options.title;
    }

    /** The hue of the marker's icon, in degrees. */
    public float getHue() {
        return options.icon.hue;
    }

    public void remove() {
        mapMarkers.remove(this);
    }
}
