/*
 * A Parcelable creator for the nested ReferenceImage.Link type. Reading is done by Link's Parcel
 * constructor, and newArray only allocates an array of nulls.
 */
package com.pelvalia.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Unpacks a ReferenceImage.Link: its target, then its Transform.
 */
final class LinkCreator implements Parcelable.Creator<ReferenceImage.Link> {

    public ReferenceImage.Link createFromParcel(Parcel parcel) {
        return new ReferenceImage.Link(parcel);
    }

    public ReferenceImage.Link[] newArray(int size) {
        return new ReferenceImage.Link[size];
    }
}
