/*
 * Parcelable creator that rebuilds a SavedContent through its Parcel constructor; newArray returns
 * an array of the requested size filled with nulls.
 */
package com.pelvalia.savedcontent;

import android.os.Parcel;
import android.os.Parcelable;

final class SavedContentCreator implements Parcelable.Creator<SavedContent> {

    @Override
    public SavedContent createFromParcel(Parcel parcel) {
        return new SavedContent(parcel);
    }

    @Override
    public SavedContent[] newArray(int size) {
        return new SavedContent[size];
    }
}
