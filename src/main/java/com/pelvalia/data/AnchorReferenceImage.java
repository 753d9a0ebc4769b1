/*
 * Anchor that points at a reference image by the id string in the JSON "referenceImage" key. It is
 * parceled as that single string, and two instances are equal when their ids match.
 */
package com.pelvalia.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class AnchorReferenceImage extends Anchor {

    String referenceImageId;

    public AnchorReferenceImage() {
        super(AnchorType.REFERENCE_IMAGE);
    }

    public static final Parcelable.Creator CREATOR = new AnchorReferenceImageCreator();

    @Override
    protected void parseJson(JSONObject json) throws JSONException {
        // getString throws JSONException when the key is absent or null; Anchor.fromJson catches
        // it, logs it, and moves on to the remaining anchor types.
        referenceImageId = json.getString("referenceImage");
    }

    public String getReferenceImageId() {
        return referenceImageId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(referenceImageId);
    }

    @Override
    public boolean equals(Object o) {
        // Null or any object that is not an AnchorReferenceImage compares unequal.
        if (o instanceof AnchorReferenceImage) {
            AnchorReferenceImage compared = (AnchorReferenceImage) o;
            return referenceImageId.equals(compared.referenceImageId);
        }
        return false;
    }

}
