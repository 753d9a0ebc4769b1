/*
 * A Parcelable creator that leaves the reading to Transform's Parcel constructor. newArray returns
 * an array of nulls of the given size.
 */
package com.pelvalia.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Unpacks a Transform in the order it was written.
 */
final class TransformCreator implements Parcelable.Creator<Transform> {

    public Transform createFromParcel(Parcel parcel) {
        return new Transform(parcel);
    }

    public Transform[] newArray(int size) {
        return new Transform[size];
    }
}
