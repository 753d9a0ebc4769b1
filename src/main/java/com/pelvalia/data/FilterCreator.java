/*
 * A Parcelable creator that leaves all reading to Filter's Parcel constructor. newArray returns an
 * array of nulls of the given size.
 */
package com.pelvalia.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Unpacks a Filter in the order it was written.
 */
final class FilterCreator implements Parcelable.Creator<Filter> {

    public Filter createFromParcel(Parcel parcel) {
        return new Filter(parcel);
    }

    public Filter[] newArray(int size) {
        return new Filter[size];
    }
}
