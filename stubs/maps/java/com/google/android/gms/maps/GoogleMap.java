// Stand-in for Google Maps (play-services-maps), which is not served here. It draws nothing: the map
// keeps its markers, camera, padding and listeners so the player's map code runs. Only the members the
// player calls.
package com.google.android.gms.maps;

import android.graphics.Rect;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * A map shown in a view: its live markers, the camera's target, the padding and the click
 * listeners. For a host or test: tapMarker and tapMap stand for a user's tap and call the listener
 * that is set; getMarkers and getCameraTarget read it. It draws nothing, so the my-location layer
 * changes nothing.
 */
public class GoogleMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    View view;
    private final List<Marker> markers = new ArrayList<Marker>();
    private int nextMarkerId;
    private final Rect padding = new Rect();
    private final UiSettings uiSettings = new UiSettings();
    private LatLng cameraTarget = new LatLng(0, 0);
    private OnMarkerClickListener onMarkerClickListener;
    private OnMapClickListener onMapClickListener;

    GoogleMap() {
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padding.set(left, top, right, bottom);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, "m" + nextMarkerId++, options);
        markers.add(marker);
        return marker;
    }

    public void clear() {
        markers.clear();
    }

    /**
     * Moves the camera at once. Fitting bounds needs the view's size, so before the view has been
     * laid out (or when the padding leaves no room) this throws IllegalStateException.
     */
    public void moveCamera(CameraUpdate update) {
        if (update.bounds == null) {
            cameraTarget = update.target;
            return;
        }

        int width = (view == null ? 0 : view.getWidth()) - padding.left - padding.right - 2 * update.padding;
        int height = (view == null ? 0 : view.getHeight()) - padding.top - padding.bottom - 2 * update.padding;
        if (width <= 0 || height <= 0) {
            throw new IllegalStateException("The map has no room to show the bounds yet");
        }

        // The centre of the bounds on the Web Mercator map, where y runs from 0 to 1 from the north.
        LatLngBounds bounds = update.bounds;
        double y = (mercatorY(bounds.northeast.latitude) + mercatorY(bounds.southwest.latitude)) / 2;
        // Only the target moves, where the SDK also sets the zoom that fits the bounds; this map
        // keeps no zoom.
        cameraTarget = new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))),
                (bounds.southwest.longitude + bounds.northeast.longitude) / 2);
    }

    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    /** The markers on the map, oldest first. */
    public List<Marker> getMarkers() {
        return new ArrayList<Marker>(markers);
    }

    public LatLng getCameraTarget() {
        return cameraTarget;
    }

    /** A user's tap on the marker. */
    public void tapMarker(Marker marker) {
        if (onMarkerClickListener != null) {
            // The listener's result is ignored, where in the SDK a false result lets the camera
            // centre on the marker and opens its info window.
            onMarkerClickListener.onMarkerClick(marker);
        }
    }

    /** A user's tap on the map away from the markers. */
    public void tapMap(LatLng latLng) {
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(latLng);
        }
    }
}
