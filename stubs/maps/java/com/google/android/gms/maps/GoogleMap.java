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
 * A map shown in a view: its live markers, the camera (target and zoom), the padding and the click
 * listeners. For a host or test: tapMarker and tapMap stand for a user's tap and call the listener
 * that is set; getMarkers, getCameraTarget, getCameraZoom, getPadding and isMyLocationEnabled read it.
 */
public class GoogleMap {

    /** The closest zoom; bounds of a single point are shown at it. */
    private static final float MAX_ZOOM = 21;
    /** Width in pixels of the whole world at zoom 0. */
    private static final int WORLD_SIZE = 256;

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
    private boolean myLocationEnabled;
    private LatLng cameraTarget = new LatLng(0, 0);
    private float cameraZoom;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMapClickListener onMapClickListener;

    GoogleMap() {
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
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
            cameraZoom = update.zoom;
            return;
        }

        int width = (view == null ? 0 : view.getWidth()) - padding.left - padding.right - 2 * update.padding;
        int height = (view == null ? 0 : view.getHeight()) - padding.top - padding.bottom - 2 * update.padding;
        if (width <= 0 || height <= 0) {
            throw new IllegalStateException("The map has no room to show the bounds yet");
        }

        // Web Mercator: x and y run from 0 to 1 over the world, y from the north.
        LatLngBounds bounds = update.bounds;
        double west = mercatorX(bounds.southwest.longitude);
        double east = mercatorX(bounds.northeast.longitude);
        double north = mercatorY(bounds.northeast.latitude);
        double south = mercatorY(bounds.southwest.latitude);
        double y = (north + south) / 2;
        cameraTarget = new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))),
                (west + east) / 2 * 360 - 180);

        // At zoom z the world is WORLD_SIZE * 2^z pixels wide; the larger zoom at which both spans fit.
        double zoom = Math.min(log2(width / (WORLD_SIZE * (east - west))),
                log2(height / (WORLD_SIZE * (south - north))));
        cameraZoom = (float) Math.max(0, Math.min(MAX_ZOOM, zoom));
    }

    private static double mercatorX(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }

    /** The markers on the map, oldest first. */
    public List<Marker> getMarkers() {
        return new ArrayList<Marker>(markers);
    }

    public LatLng getCameraTarget() {
        return cameraTarget;
    }

    public float getCameraZoom() {
        return cameraZoom;
    }

    public Rect getPadding() {
        return new Rect(padding);
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /** A user's tap on the marker. */
    public void tapMarker(Marker marker) {
        if (onMarkerClickListener != null) {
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
