/*
 * A Parcelable creator that leaves the reading to GeoPOI's Parcel constructor. newArray returns an
 * array of nulls of the requested size.
 */
package com.pelvalia.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Unpacks a GeoPOI: the POI fields, then latitude and longitude.
 */
final class GeoPOICreator implements Parcelable.Creator<GeoPOI> {

    public GeoPOI createFromParcel(Parcel parcel) {
        return new GeoPOI(parcel);
    }

    public GeoPOI[] newArray(int size) {
        return new GeoPOI[size];
    }
}
