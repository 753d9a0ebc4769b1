/*
 * Anchor that points at a POI by the id string in the JSON "poi" key. It is parceled as that
 * single string, and two instances are equal when their ids are equal.
 */
package com.pelvalia.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class AnchorPoi extends Anchor {

    String poiId;

    public AnchorPoi() {
        super(AnchorType.POI);
    }

    public static final Parcelable.Creator CREATOR = new AnchorPoiCreator();

    @Override
    protected void parseJson(JSONObject json) throws JSONException {
        poiId = json.getString("poi");
    }

    public String getPoiId() {
        return poiId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(poiId);
    }

    @Override
    public boolean equals(Object o) {
        // Null or any object that is not an AnchorPoi compares unequal.
        if (o instanceof AnchorPoi) {
            AnchorPoi compared = (AnchorPoi) o;
            return poiId.equals(compared.poiId);
        }
        return false;
    }

}
