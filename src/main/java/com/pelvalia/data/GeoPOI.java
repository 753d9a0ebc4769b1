/*
 * A POI anchored to a latitude and longitude. updateDistance measures from the given location to
 * the true coordinates and to the scaled coordinates, and stores distance, bearing, a planar x/y
 * offset and scaledDistance in fields inherited from POI. The scaled coordinates are computed
 * lazily on first use, with negative infinity marking "not computed yet". After that first
 * computation the cached values are kept even if the scaling changes later.
 */
package com.pelvalia.data;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelvalia.util.GeoUtils;

/**
 * A POI that is anchored to Earth coordinates
 */
public class GeoPOI extends POI {

    public float latitude;
    public float longitude;

    private float scaledLatitude = Float.NEGATIVE_INFINITY;
    private float scaledLongitude = Float.NEGATIVE_INFINITY;

    public GeoPOI() {
        type = 3;
    }

    public GeoPOI(Parcel parcel) {

        // The superclass fields come first, then latitude and longitude, matching the order in
        // writeToParcel.
        super.readFromParcel(parcel);

        latitude = parcel.readFloat();
        longitude = parcel.readFloat();
    }

    /**
     * Update the POI's distance, bearing and position relative to the given location
     */
    public void updateDistance(Location currentLocation) {
        if (currentLocation == null) {
            return;
        }

        Location.distanceBetween(currentLocation.getLatitude(), currentLocation.getLongitude(),
                latitude, longitude, distanceResults);
        // Location.distanceBetween puts the distance in meters in results[0], truncated here to an
        // int, and the initial bearing in degrees in results[1].
        distance = (int)distanceResults[0];
        bearing = distanceResults[1];

        // The bearing is converted to radians, so y is the northward part of the distance and x
        // the eastward part; for example, a bearing of 90 and a distance of 100 give y≈0 and
        // x=100.
        float angle = (float) (bearing / 180.0 * Math.PI);
        y = distance * (float) Math.cos(angle);
        x = distance * (float) Math.sin(angle);

        // This second call overwrites distanceResults, so distance and bearing must be read before
        // it.
        Location.distanceBetween(currentLocation.getLatitude(), currentLocation.getLongitude(),
                getScaledLatitude(), getScaledLongitude(), distanceResults);
        scaledDistance = (int)distanceResults[0];

    }

    /**
     * latitude, scaled according to the current location scaling factor
     */
    public float getScaledLatitude() {
        // factors[1] scales the latitude and factors[0] the longitude; with no scaling or a zero
        // factor, the true coordinate is cached instead.
        if (Float.isInfinite(scaledLatitude)) {
            float jitterScale = scaling != null ? scaling.factors[1] : 0;
            if (jitterScale != 0) {
                scaledLatitude = GeoUtils.offsetLatitude(latitude, jitterScale);
            } else {
                scaledLatitude = latitude;
            }
        }
        return scaledLatitude;
    }

    /**
     * longitude, scaled according to the current location scaling factor
     */
    public float getScaledLongitude() {
        if (Float.isInfinite(scaledLongitude)) {
            float jitterScale = scaling != null ? scaling.factors[0] : 0;
            if (jitterScale != 0) {
                scaledLongitude = GeoUtils.offsetLongitude(latitude, longitude, jitterScale);
            } else {
                scaledLongitude = longitude;
            }

        }
        return scaledLongitude;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {

        super.writeToParcel(parcel, flags);

        parcel.writeFloat(latitude);
        parcel.writeFloat(longitude);
    }

    public static final Parcelable.Creator CREATOR = new GeoPOICreator();
}
