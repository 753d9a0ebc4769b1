/*
 * Holds a reference image's key, URLs, optional size and optional links, built from JSON or
 * carried across processes as a Parcelable. The hasSize and hasLinks flags tell the parcel code
 * whether width and height or the link list follow, so writeToParcel and the Parcel constructor
 * must agree on every field and flag in order. Each Link pairs a target with a Transform and
 * parcels that transform inside itself.
 */
package com.pelvalia.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReferenceImage implements Parcelable {
    public String key;
    public String featuresUrl;
    public String imageUrl;
    /** Whether width and height are set */
    public boolean hasSize = false;
    public float width;
    public float height;
    /**
     * Set whenever the JSON had a links key, even an empty array, and decides whether a link count
     * is parceled.
     */
    public boolean hasLinks = false;
    public List<Link> links = new ArrayList<Link>();

    public ReferenceImage() {}

    public static class Link implements Parcelable {
        public String target;
        public Transform transform;

        /**
         * Private, so links come only from fromJson or the Parcel constructor.
         */
        private Link() {}

        // deserialize constructor
        Link(Parcel p) {
            target = p.readString();
            // The class loader lets readParcelable find the class whose name was written with the
            // transform.
            transform = p.readParcelable(Transform.class.getClassLoader());
        }

        public static Link fromJson(JSONObject json) throws JSONException {
            Link link = new Link();
            // to and transform are both required; either missing throws JSONException and fails
            // the whole image.
            link.target = json.getString("to");
            link.transform = Transform.fromJson(json.getJSONObject("transform"));
            return link;
        }

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(target);
            dest.writeParcelable(transform, 0);
        }

        public static final Parcelable.Creator<ReferenceImage.Link> CREATOR = new LinkCreator();
    }
    
    ///// Grunt work: Parcelable & JSON-to-Object
    
    public ReferenceImage(Parcel p) {
        key = p.readString();
        featuresUrl = p.readString();
        imageUrl = p.readString();
        // Reads follow writeToParcel's order: three strings, a size flag and its two floats, then
        // a links flag with a count and that many links.
        hasSize = p.readInt() == 1;
        if (hasSize) {
            width = p.readFloat();
            height = p.readFloat();
        }
        hasLinks = (p.readInt() == 1);
        if (hasLinks) {
            int count = p.readInt();
            for (int i = 0; i < count; ++i) {
                links.add(p.readParcelable(Link.class.getClassLoader()));
            }
        }
    }
    
    public static ReferenceImage fromJson(JSONObject json) throws JSONException {

        ReferenceImage marker = new ReferenceImage();
        // optString turns missing keys into empty strings, so equals never meets a null key or
        // featuresUrl from this path.
        marker.key = json.optString("key");
        marker.featuresUrl = json.optString("featuresUrl");
        marker.imageUrl = json.optString("imageUrl");
        // Size counts only when both keys exist; the 1.0 default applies only if a present value
        // is not a number.
        if (json.has("width") && json.has("height")) {
            marker.width = (float) json.optDouble("width", 1.0);
            marker.height = (float) json.optDouble("height", 1.0);
            marker.hasSize = true;
        }
        if (json.has("links")) {
            marker.hasLinks = true;
            JSONArray jsonArray = json.getJSONArray("links");
            for (int i = 0; i < jsonArray.length(); i++) {
                Link link = Link.fromJson(jsonArray.getJSONObject(i));
                marker.links.add(link);
            }
        }
        return marker;
    }
    
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(featuresUrl);
        dest.writeString(imageUrl);
        dest.writeByte(hasSize ? (byte) 1 : (byte) 0);
        if (hasSize) {
            dest.writeFloat(width);
            dest.writeFloat(height);
        }
        dest.writeByte(hasLinks ? (byte) 1 : (byte) 0);
        if (hasLinks) {
            dest.writeInt(links.size());
            for (int i = 0; i < links.size(); ++i) {
                dest.writeParcelable(links.get(i), flags);
            }
        }
    }

    /**
     * Setting a size later also makes it part of the parcel through hasSize.
     */
    public void setSize(float width, float height) {
        this.width = width;
        this.height = height;
        hasSize = true;
    }

    public static final Creator<ReferenceImage> CREATOR = new ReferenceImageCreator();

    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();
        // getFields returns only public fields, so each public field is printed as name = value on
        // its own line.
        Field fields[] = this.getClass().getFields();
        for(int i = 0; i < fields.length; i++) { 
            // A field whose value cannot be read is left out without an error.
            try { 
                Object value = fields[i].get(this);
                str.append("\n " + fields[i].getName() + " = " + (value == null ? "null" : value.toString())); 
            } catch (IllegalArgumentException e) { 

            } catch (IllegalAccessException e) { 

            } 
        }
        return str.toString();
    }
    
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ReferenceImage) {
            ReferenceImage ref = (ReferenceImage) obj;
            // Only key and featuresUrl decide equality; size, image URL and links are ignored.
            return key.equals(ref.key) && featuresUrl.equals(ref.featuresUrl);
        }
        return false;
    }

}
