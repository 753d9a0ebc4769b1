/*
 * Picks an Anchor subclass by which key a JSON object holds, then lets that subclass read its own
 * fields. fromJson walks the AnchorType values in declaration order, creates the first match
 * through that type's public no-argument constructor, and calls parseJson on it. A failure is
 * logged and the loop goes on with the later types. The result is null when no type matches or
 * none parses.
 */
package com.pelvalia.data;

import android.annotation.SuppressLint;
import android.os.Parcelable;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ParcelCreator")
public abstract class Anchor implements Parcelable {

    private static final String TAG = Anchor.class.getSimpleName();

    private AnchorType anchorType;

    public static Anchor fromJson(JSONObject json) {
        for (AnchorType anchorType : AnchorType.values()) {
            // When the JSON holds keys for several types, the first matching type in AnchorType
            // order wins.
            if (json.has(anchorType.jsonKey)) {
                // found the correct Anchor so instantiate it and call its parseJson to
                // load the type specific fields.

                Anchor anchor;

                try {
                    anchor = (Anchor) anchorType.anchorClass.getConstructor().newInstance();
                    anchor.parseJson(json);
                    return anchor;
                } catch (Exception e) {
                    Log.e(TAG, "Failed to parse anchor", e);
                }
            }
        }
        return null;
    }

    protected Anchor(AnchorType anchorType) {
        this.anchorType = anchorType;
    }

    public AnchorType getAnchorType() {
        return anchorType;
    }

    protected abstract void parseJson(JSONObject json) throws JSONException;

}
