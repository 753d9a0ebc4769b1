/*
 * Anchor whose "geolocation" value is either an object with lat, lon and an optional alt, or a
 * string, where "user" marks the user's own position. parseJson tries the object form first and
 * falls back to the string form on JSONException. writeToParcel writes the altitude float only
 * when hasAltitude is set, so the reader must check that byte before it reads the float.
 */
package com.pelvalia.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class AnchorGeolocation extends Anchor {

    boolean userLocation;
    double lat;
    double lon;
    boolean hasAltitude;
    float altitude;

    public AnchorGeolocation() {
        super(AnchorType.GEOLOCATION);
    }

    public static final Parcelable.Creator CREATOR = new AnchorGeolocationCreator();

    @Override
    protected void parseJson(JSONObject json) throws JSONException {
        try {
            JSONObject geolocation = json.getJSONObject("geolocation");
            lat = geolocation.getDouble("lat");
            lon = geolocation.getDouble("lon");
            // isNull is true both for a missing "alt" key and for a JSON null, and in both cases
            // hasAltitude stays false and altitude stays 0.
            if (!geolocation.isNull("alt")) {
                hasAltitude = true;

                // cast double to float because we don't use double precision on altitude,
                // but the JSON getter method always returns a double.
                altitude = (float) geolocation.getDouble("alt");
            }
        } catch (JSONException e) {
            // A string other than "user" leaves userLocation false, with lat and lon at 0; if this
            // getString throws, the exception goes to Anchor.fromJson, which logs it and tries the
            // remaining types.
            userLocation = "user".equals(json.getString("geolocation"));
        }
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public boolean hasAltitude() {
        return hasAltitude;
    }

    public float getAltitude() {
        return altitude;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isUserLocation() {
        return userLocation;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (userLocation ? 1 : 0));
        dest.writeDouble(lat);
        dest.writeDouble(lon);
        dest.writeByte((byte) (hasAltitude ? 1 : 0));

        if (hasAltitude) {
            dest.writeFloat(altitude);
        }
    }

}
