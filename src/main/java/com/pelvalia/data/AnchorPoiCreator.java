/*
 * Rebuilds an AnchorPoi from a Parcel by reading only its poi id string; createFromParcel and
 * newArray delegate to the named read and array helpers.
 */
package com.pelvalia.data;

import android.os.Parcel;
import android.os.Parcelable;

final class AnchorPoiCreator implements Parcelable.Creator<AnchorPoi> {

    public AnchorPoi readPoi(Parcel parcel) {
        final AnchorPoi anchor = new AnchorPoi();
        anchor.poiId = parcel.readString();
        return anchor;
    }

    public AnchorPoi createFromParcel(Parcel parcel) {
        return readPoi(parcel);
    }

    public AnchorPoi[] newPoiArray(int size) {
        return new AnchorPoi[size];
    }

    public AnchorPoi[] newArray(int size) {
        return newPoiArray(size);
    }

}
