/*
 * A Parcelable creator that passes the parcel to Layer20's Parcel constructor. newArray returns an
 * array of nulls of the requested size.
 */
package com.pelvalia.data.layer;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Unpacks a Layer20 in the order writeToParcel wrote it.
 */
final class LayerCreator implements Parcelable.Creator<Layer20> {

    public Layer20 createFromParcel(Parcel parcel) {
        return new Layer20(parcel);
    }

    public Layer20[] newArray(int size) {
        return new Layer20[size];
    }
}
