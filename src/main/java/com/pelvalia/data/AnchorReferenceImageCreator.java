/*
 * A Parcelable creator that builds an AnchorReferenceImage with its no-argument constructor, then
 * sets the single string read from the parcel. The writer must have put exactly that string there.
 * newArray returns an array of nulls of the requested size.
 */
package com.pelvalia.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The only state a reference image anchor carries over a Parcel is its image id string.
 */
final class AnchorReferenceImageCreator implements Parcelable.Creator<AnchorReferenceImage> {

    public AnchorReferenceImage createFromParcel(Parcel parcel) {
        final AnchorReferenceImage anchor = new AnchorReferenceImage();
        anchor.referenceImageId = parcel.readString();
        return anchor;
    }

    public AnchorReferenceImage[] newArray(int size) {
        return new AnchorReferenceImage[size];
    }
}
