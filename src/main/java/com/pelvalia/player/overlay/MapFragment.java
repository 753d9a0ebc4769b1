/*
 * Shows the current layer's POIs as Google Maps markers and mirrors selection in both directions.
 * It follows the controller announced by sticky LayerChangedEvents and listens for POI and
 * selection changes only while resumed. A marker tap selects its POI through the controller, and a
 * tap on the map clears the selection. Two lookups, POI id to marker and marker id to POI, are
 * updated together whenever a marker is added or removed, because a re-added marker gets a new id.
 * On the first batch of POIs the camera is fitted to them, retrying every 100 ms until the map
 * accepts the move.
 */
package com.pelvalia.player.overlay;

import android.graphics.Rect;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.pelvalia.controller.LayerController;
import com.pelvalia.controller.LayerUpdateListener;
import com.pelvalia.controller.MapCallbacks;
import com.pelvalia.data.AnchorGeolocation;
import com.pelvalia.data.POI;
import com.pelvalia.data.layer.Layer20;
import com.pelvalia.player.EventBus;
import com.pelvalia.player.events.LayerChangedEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapFragment extends SupportMapFragment implements GoogleMap.OnMapClickListener,
    GoogleMap.OnMarkerClickListener, MapCallbacks, LayerUpdateListener
{
  private static final String TAG = MapFragment.class.getSimpleName();

  GoogleMap map;

  private LayerController controller;
  
  public MapFragment()
  {
    // Starts with zero insets so that applyPadding works before setInsets is called.
    padding = new Rect(0, 0, 0, 0);
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    markersByPoi = new HashMap<String, Marker>();
    poiByMarkerId = new HashMap<String, POI>();

    ensureMap();
  }

  @Override
  public void onDetach()
  {
    if (map != null)
    {
      map.setOnMarkerClickListener(null);
      map.setOnMapClickListener(null);
    }

    super.onDetach();
  }

  /**
   * Returns true once the map exists; getMap can return null while the map is not ready, so
   * callers go through this. Setup runs once, because a non-null map returns early.
   */
  boolean ensureMap()
  {
    if (map != null)
    {
      return true;
    }

    map = getMap();
    if (map != null)
    {
      map.setMyLocationEnabled(true);
      map.setOnMarkerClickListener(this);
      map.setOnMapClickListener(this);

      map.getUiSettings().setCompassEnabled(false);
      map.getUiSettings().setZoomControlsEnabled(false);
      map.getUiSettings().setMyLocationButtonEnabled(false);
    }

    applyPadding(0);

    return (map != null);
  }

  private void applyPadding(int extraBottom)
  {
    if (map != null)
    {
      map.setPadding(padding.left, padding.top, padding.right, padding.bottom + extraBottom);
    }
  }

  @Override
  public void onPoisChanged(Layer20 layer, List<POI> added, List<POI> changed, List<POI> removed)
  {
    // Both lookups are empty before a first load and after onEvent clears them for a new layer,
    // and the camera is fitted only in that case.
    boolean firstTime = markersByPoi.isEmpty();

    for (POI poi : added)
    {
      boolean selected = (selectedPoi != null && selectedPoi.id.equals(poi.id));
      Marker marker = map.addMarker(createSelectedMarkerOptions(poi, selected));
      markersByPoi.put(poi.id, marker);
      poiByMarkerId.put(marker.getId(), poi);
    }

    // A changed POI's marker is removed and recreated rather than edited, which keeps its selected
    // colour; the new marker id replaces the old one in poiByMarkerId.
    for (POI poi : changed)
    {
      Marker marker = markersByPoi.remove(poi.id);
      if (marker != null)
      {
        poiByMarkerId.remove(marker.getId());
        marker.remove();
      }

      boolean selected = (selectedPoi != null && selectedPoi.id.equals(poi.id));
      marker = map.addMarker(createSelectedMarkerOptions(poi, selected));
      markersByPoi.put(poi.id, marker);
      poiByMarkerId.put(marker.getId(), poi);
    }

    for (POI poi : removed)
    {
      Marker marker = markersByPoi.remove(poi.id);
      if (marker != null)
      {
        poiByMarkerId.remove(marker.getId());
        marker.remove();
      }
    }

    // If the first batch leaves no markers, onNoMarkers, which does nothing, runs instead of
    // fitCamera, which needs at least one marker to build bounds.
    if (firstTime)
    {
      if (markersByPoi.isEmpty())
      {
        onNoMarkers();
      }
      else
      {
        fitCamera();
      }
    }
  }

  @Override
  public boolean onMarkerClick(Marker marker)
  {
    // Returning true consumes the tap, so the map skips its default centering and info window;
    // selection goes through the controller.
    controller.selectPoi(poiByMarkerId.get(marker.getId()));

    return true;
  }

  private void onNoMarkers()
  {
  }

  private void clearMarkers()
  {
    // map.clear removes every marker, so both lookups are emptied with it.
    map.clear();
    markersByPoi.clear();
    poiByMarkerId.clear();
  }

  private MarkerOptions createMarkerOptions(POI poi)
  {
    return createSelectedMarkerOptions(poi, false);
  }

  private MarkerOptions createSelectedMarkerOptions(POI poi, boolean selected)
  {
    final float COLOR_SELECTED = BitmapDescriptorFactory.HUE_BLUE;
    final float COLOR_DESELECTED = BitmapDescriptorFactory.HUE_AZURE;

    // Every POI must have an AnchorGeolocation anchor, or the cast throws ClassCastException.
    AnchorGeolocation geolocation = (AnchorGeolocation) poi.anchor;
    return new MarkerOptions().position(new LatLng(geolocation.getLat(), geolocation.getLon()))
        .title(poi.title)
        .icon(
            BitmapDescriptorFactory.defaultMarker(selected ? COLOR_SELECTED
                : COLOR_DESELECTED)).snippet(poi.description);
  }

  private void fitCamera()
  {
    LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
    for (Marker marker : markersByPoi.values())
    {
      boundsBuilder.include(marker.getPosition());
    }

    LatLngBounds bounds = boundsBuilder.build();

    final CameraUpdate update;
    // For corners 300 m apart, the camera uses zoom 16 centred on one marker, which HashMap order
    // picks. For corners 2 km apart, it fits the bounds with 150 px padding. A single marker gives
    // 0 m and takes the zoom path.
    if (diagonalMeters(bounds) < 500)
    {
      Marker firstMarker = markersByPoi.values().iterator().next();
      update = CameraUpdateFactory.newLatLngZoom(firstMarker.getPosition(), 16);
    }
    else
    {
      update = CameraUpdateFactory.newLatLngBounds(bounds, 150);
    }

    runWhenReady(new Runnable()
    {

      @Override
      public void run()
      {
        if (ensureMap())
        {
          try
          {
            // moveCamera with bounds throws IllegalStateException while the map has no size yet;
            // it is rethrown as MapNotReadyException so that runWhenReady retries it.
            map.moveCamera(update);
          }
          catch (IllegalStateException e)
          {
            // Signal that the camera move has to be retried later
            throw new MapNotReadyException(MapFragment.this);
          }

        }
        else
        {
          throw new MapNotReadyException(MapFragment.this);
        }
      }

    });
  }

  private float diagonalMeters(LatLngBounds bounds)
  {
    // distanceBetween writes the distance in meters to results[0]; the other slots hold bearings.
    float[] results = new float[3];
    Location.distanceBetween(bounds.northeast.latitude, bounds.northeast.longitude,
        bounds.southwest.latitude, bounds.southwest.longitude, results);

    float meters = results[0];
    return meters;
  }

  @Override
  public void onMapClick(LatLng latLng)
  {
    // Taps on markers do not reach here, because onMarkerClick consumes them.
    controller.getSelection().select(null, false);
  }

  @Override
  public void onSearchRadiusChanged(Layer20 layer, int radius)
  {
  }

  @Override
  public void onResume()
  {
    super.onResume();

    if (ensureMap() && controller != null)
    {
      controller.addLayerListener(this);
      controller.getSelection().addMapCallbacks(this);
    }

    // registerSticky delivers the last LayerChangedEvent on resume, so a layer started while
    // paused is picked up.
    EventBus.getInstance().registerSticky(this);
  }

  @Override
  public void onPause()
  {
    if (controller != null)
    {
      controller.removeLayerListener(this);
      controller.getSelection().removeMapCallbacks(this);
    }
    EventBus.getInstance().unregister(this);

    super.onPause();
  }

  public void onEvent(LayerChangedEvent event)
  {
    if (controller != null)
    {
      controller.removeLayerListener(this);
      controller.getSelection().removeMapCallbacks(this);
    }
    // The old layer's markers are cleared before the new controller is bound, even when the new
    // controller is null.
    clearMarkers();

    controller = event.getController();

    if (controller != null)
    {
      controller.addLayerListener(this);
      controller.getSelection().addMapCallbacks(this);
    }
  }

  private Handler retryHandler;

  /**
   * Runs the task now; each MapNotReadyException schedules another attempt 100 ms later through a
   * new Handler on the current thread, with no limit on retries.
   */
  private void runWhenReady(final Runnable runnable)
  {
    try
    {
      runnable.run();
      retryHandler = null;
    }
    catch (MapNotReadyException e)
    {
      retryHandler = new Handler();
      retryHandler.postDelayed(new Runnable()
      {
        @Override
        public void run()
        {
          runWhenReady(runnable);
        }
      }, 100);
    }
  }

  private POI selectedPoi;

  @Override
  public void onPoiSelected(POI poi, boolean userInitiated)
  {
    // Compared by reference, so a different object for the same POI is still redrawn.
    if (selectedPoi == poi)
    {
      return;
    }

    // The previous selection is redrawn deselected before the new one is drawn selected, updating
    // both maps for each new marker id. It is redrawn only while it has a marker: a POI removed
    // from the layer, or one of a replaced layer, gets none back.
    if (selectedPoi != null)
    {
      Marker marker = markersByPoi.get(selectedPoi.id);
      if (marker != null)
      {
        poiByMarkerId.remove(marker.getId());
        marker.remove();
        marker = map.addMarker(createMarkerOptions(selectedPoi));
        markersByPoi.put(selectedPoi.id, marker);
        poiByMarkerId.put(marker.getId(), selectedPoi);
      }
    }

    selectedPoi = poi;

    if (selectedPoi != null)
    {
      Marker marker = markersByPoi.get(selectedPoi.id);
      if (marker != null)
      {
        poiByMarkerId.remove(marker.getId());
        marker.remove();
      }
      // Unlike the previous selection, the new one is drawn even without an existing marker, so
      // selecting a POI that has no marker yet adds one.
      marker = map.addMarker(createSelectedMarkerOptions(selectedPoi, true));
      markersByPoi.put(selectedPoi.id, marker);
      poiByMarkerId.put(marker.getId(), selectedPoi);
    }
  }

  public void setInsets(Rect dimensions)
  {
    // Applied at once if the map exists; otherwise ensureMap applies the padding when the map
    // appears.
    padding.set(dimensions);

    applyPadding(0);
  }

  private Rect padding;

  private Map<String, Marker> markersByPoi;
  private Map<String, POI> poiByMarkerId;
}
