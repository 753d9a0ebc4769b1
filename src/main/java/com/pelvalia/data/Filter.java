/*
 * A named filter with JSON parameters, with shared constants for the three known names. It is
 * parceled as the name followed by the params serialized as JSON text, and the Parcel constructor
 * reads them back in that same order.
 */
package com.pelvalia.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A named filter with JSON parameters. The known filter names are defined as constants
 * in this class: geo, radius and keyword.
 */
public class Filter implements Parcelable {

    public static final Filter GEO = new Filter("geo");
    public static final Filter RADIUS = new Filter("radius");
    public static final Filter KEYWORD = new Filter("keyword");

    public String name;
    public JSONObject params;

    public Filter(String name) {
        this.name = name;
    }

    /**
     * The check is by identity, so only the three constant instances count as known; for example,
     * new Filter("geo") is not known.
     */
    public static boolean isKnown(Filter filter){
        return filter == GEO || filter == RADIUS || filter == KEYWORD;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(params.toString());
    }

    public static final Parcelable.Creator CREATOR = new FilterCreator();

    /**
     * If the stored text does not parse as JSON, the stack trace is printed and params stays null.
     */
    Filter(Parcel source) {
        name = source.readString();
        try {
            this.params = new JSONObject(source.readString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
