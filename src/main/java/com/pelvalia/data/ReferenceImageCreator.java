/*
 * A Parcelable creator that passes the parcel to ReferenceImage's Parcel constructor. newArray
 * returns an array of nulls of the requested size.
 */
package com.pelvalia.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Unpacks a ReferenceImage in the order it was written.
 */
final class ReferenceImageCreator implements Parcelable.Creator<ReferenceImage> {

    public ReferenceImage createFromParcel(Parcel parcel) {
        return new ReferenceImage(parcel);
    }

    public ReferenceImage[] newArray(int size) {
        return new ReferenceImage[size];
    }
}
