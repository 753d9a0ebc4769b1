/*
 * Rebuilds an AnchorGeolocation from a Parcel: a user-location flag byte, latitude, longitude,
 * then an altitude flag byte, with the altitude float read only when that byte is positive.
 */
package com.pelvalia.data;

import android.os.Parcel;
import android.os.Parcelable;

final class AnchorGeolocationCreator implements Parcelable.Creator<AnchorGeolocation> {

    public AnchorGeolocation readGeolocation(Parcel parcel) {
        final AnchorGeolocation anchor = new AnchorGeolocation();

        anchor.userLocation = parcel.readByte() > 0;
        anchor.lat = parcel.readDouble();
        anchor.lon = parcel.readDouble();
        anchor.hasAltitude = parcel.readByte() > 0;
        // Without the flag no float is consumed, so the writer must omit altitude in that case
        // too.
        if (anchor.hasAltitude) {
            anchor.altitude = parcel.readFloat();
        }

        return anchor;
    }

    public AnchorGeolocation createFromParcel(Parcel parcel) {
        return readGeolocation(parcel);
    }

    public AnchorGeolocation[] newGeolocationArray(int size) {
        return new AnchorGeolocation[size];
    }

    public AnchorGeolocation[] newArray(int size) {
        return newGeolocationArray(size);
    }

}
