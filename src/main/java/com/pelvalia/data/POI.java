/*
 * A data model for one hotspot that can travel in a Parcel. writeToParcel and readFromParcel must
 * stay in lockstep: every value is read at the position it was written. The optional object and
 * its viewport are each preceded by a presence flag, and their booleans are packed into arrays of
 * fixed length 7 and 3. CREATOR builds a plain POI through the no-argument constructor and then
 * calls readFromParcel, which is protected so a subclass can reuse it before reading its own
 * fields.
 */
package com.pelvalia.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelvalia.core.animation.AnimationManager;
import com.pelvalia.util.GeoUtils;

/**
 * A hotspot of a layer as PoiParser builds it from JSON. A GeoPOI adds Earth coordinates. The
 * parsed fields travel in a Parcel; the animations, the material override and the position state
 * do not.
 */
public class POI implements Parcelable {

    public String id;
    public String title;
    public String description;
    public String footnote;
    public int type;
    public String iconUrl;
    public String imageUrl;
    public int imageId;
    public int objectType;
    public POIObject object;
    public Anchor anchor;
    public Transform transform;
    public Action[] actions;
    /**
     * alt means something only when hasAlt is true, but both are always written to the parcel.
     */
    public boolean hasAlt;
    public float alt;
    /**
     * The same pairing as hasAlt and alt: relativeAlt counts only when hasRelativeAlt is true.
     */
    public boolean hasRelativeAlt;
    public float relativeAlt;
    public boolean inFocus;
    public boolean showSmallBiw;
    public boolean showBiwOnClick;
    public boolean collapsedBiw;
    public int displayType;
    public int order;
    public boolean openOnSelect;
    /**
     * readFromParcel never sets this, so it is null in any POI rebuilt from a parcel.
     */
    public AnimationManager animations;
    /**
     * This is not written to the parcel either, so it comes back as 0.
     */
    public int animeNumber;

    /** Position relative to the user: whole metres, bearing in degrees, x east and y north. */
    public int distance;
    public float bearing;
    public float x;
    public float y;
    public int scaledDistance;
    /** Location.distanceBetween writes the distance at 0 and the bearing at 1. */
    public final float[] distanceResults = new float[2];
    /** Offsets in metres applied to the coordinates: factors[0] longitude, factors[1] latitude. */
    public Scaling scaling;

    /**
     * The "object" block of a hotspot: the content shown for the POI.
     */
    public static class POIObject {
        public String url;
        public String reducedUrl;
        public String previewImage;
        public String contentType;
        public float size;
        public boolean showLoadingIndicator;
        public boolean loopPlayback;
        public boolean autoPlayback;
        public boolean showPlaybackControls;
        public boolean allowFullscreenPlayback;
        public boolean fitInPopoutMode;
        public boolean pickable;
        /**
         * Optional. Its presence is written as a separate flag, so it comes back null when it was
         * null.
         */
        public Viewport viewport;
        /**
         * Not written to the parcel, so it is null in any object rebuilt from one.
         */
        public MaterialList override;
    }

    /**
     * Size in pixels and behaviour of the view that shows HTML content.
     */
    public static class Viewport {
        public int width;
        public int height;
        public boolean scalable;
        public boolean scrollable;
        public boolean interactive;
    }

    /**
     * The array is final with a fixed length of 2, but its values can change.
     */
    public static class Scaling {
        public final float[] factors = new float[2];
    }

    /**
     * Needed by CREATOR, which creates an empty POI and then fills it from the parcel.
     */
    public POI() {
    }

    @Override
    public int describeContents() {
        // 0 declares no file descriptors among the parcel contents.
        return 0;
    }

    /**
     * The order here is the parcel format; readFromParcel reads it back the same way.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // writeString accepts null and readString gives null back, so null strings round-trip.
        parcel.writeString(id);
        parcel.writeString(title);
        parcel.writeString(description);
        parcel.writeString(footnote);
        parcel.writeInt(type);
        parcel.writeString(iconUrl);
        parcel.writeString(imageUrl);
        parcel.writeInt(imageId);
        parcel.writeInt(objectType);
        // writeParcelable records the class name, so readParcelable needs a class loader. A null
        // anchor or transform comes back as null.
        parcel.writeParcelable(anchor, flags);
        parcel.writeParcelable(transform, flags);
        // A null actions array round-trips as null, and an empty one as empty.
        parcel.writeTypedArray(actions, flags);
        // Booleans go through the GeoUtils helpers and must be read back with GeoUtils.readBoolean
        // at the same position.
        GeoUtils.writeBoolean(parcel, hasAlt);
        parcel.writeFloat(alt);
        GeoUtils.writeBoolean(parcel, hasRelativeAlt);
        parcel.writeFloat(relativeAlt);
        GeoUtils.writeBoolean(parcel, inFocus);
        GeoUtils.writeBoolean(parcel, showSmallBiw);
        GeoUtils.writeBoolean(parcel, showBiwOnClick);
        GeoUtils.writeBoolean(parcel, collapsedBiw);
        parcel.writeInt(displayType);
        parcel.writeInt(order);
        GeoUtils.writeBoolean(parcel, openOnSelect);
        // The presence flag: when it is false, nothing of object follows, and the reader must not
        // read any object fields.
        GeoUtils.writeBoolean(parcel, object != null);
        if (object != null) {
            parcel.writeString(object.url);
            parcel.writeString(object.reducedUrl);
            parcel.writeString(object.previewImage);
            parcel.writeString(object.contentType);
            parcel.writeFloat(object.size);
            // Adding a flag means changing this array and the array of 7 read back, in the same
            // order.
            parcel.writeBooleanArray(new boolean[] { object.showLoadingIndicator,
                    object.loopPlayback, object.autoPlayback, object.showPlaybackControls,
                    object.allowFullscreenPlayback, object.fitInPopoutMode, object.pickable });
            GeoUtils.writeBoolean(parcel, object.viewport != null);
            if (object.viewport != null) {
                parcel.writeInt(object.viewport.width);
                parcel.writeInt(object.viewport.height);
                // The reader expects exactly these three flags in this order.
                parcel.writeBooleanArray(new boolean[] { object.viewport.scalable,
                        object.viewport.scrollable, object.viewport.interactive });
            }
        }
    }

    /**
     * A subclass that adds fields reads them after calling this, matching a writer that appends
     * them after the POI's own fields.
     */
    protected void readFromParcel(Parcel parcel) {
        id = parcel.readString();
        title = parcel.readString();
        description = parcel.readString();
        footnote = parcel.readString();
        type = parcel.readInt();
        iconUrl = parcel.readString();
        imageUrl = parcel.readString();
        imageId = parcel.readInt();
        objectType = parcel.readInt();
        anchor = parcel.readParcelable(Anchor.class.getClassLoader());
        transform = parcel.readParcelable(Transform.class.getClassLoader());
        // Gives null when a null array was written.
        actions = (Action[]) parcel.createTypedArray(Action.CREATOR);
        hasAlt = GeoUtils.readBoolean(parcel);
        alt = parcel.readFloat();
        hasRelativeAlt = GeoUtils.readBoolean(parcel);
        relativeAlt = parcel.readFloat();
        inFocus = GeoUtils.readBoolean(parcel);
        showSmallBiw = GeoUtils.readBoolean(parcel);
        showBiwOnClick = GeoUtils.readBoolean(parcel);
        collapsedBiw = GeoUtils.readBoolean(parcel);
        displayType = parcel.readInt();
        order = parcel.readInt();
        openOnSelect = GeoUtils.readBoolean(parcel);
        // When the flag is false, object stays null, as the constructor left it, and the viewport
        // block is skipped as well.
        if (GeoUtils.readBoolean(parcel)) {
            object = new POIObject();
            object.url = parcel.readString();
            object.reducedUrl = parcel.readString();
            object.previewImage = parcel.readString();
            object.contentType = parcel.readString();
            object.size = parcel.readFloat();
            // Each index matches its position in the array written by writeToParcel.
            boolean[] flags = new boolean[7];
            parcel.readBooleanArray(flags);
            object.showLoadingIndicator = flags[0];
            object.loopPlayback = flags[1];
            object.autoPlayback = flags[2];
            object.showPlaybackControls = flags[3];
            object.allowFullscreenPlayback = flags[4];
            object.fitInPopoutMode = flags[5];
            object.pickable = flags[6];
            // The viewport's own presence flag, nested inside the object block.
            if (GeoUtils.readBoolean(parcel)) {
                object.viewport = new Viewport();
                object.viewport.width = parcel.readInt();
                object.viewport.height = parcel.readInt();
                boolean[] viewportFlags = new boolean[3];
                parcel.readBooleanArray(viewportFlags);
                object.viewport.scalable = viewportFlags[0];
                object.viewport.scrollable = viewportFlags[1];
                object.viewport.interactive = viewportFlags[2];
            }
        }
    }

    /**
     * Builds only a plain POI. A GeoPOI needs its own creator so that latitude and longitude are
     * read back.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator<POI>() {
        public POI createFromParcel(Parcel parcel) {
            POI poi = new POI();
            poi.readFromParcel(parcel);
            return poi;
        }

        public POI[] newArray(int size) {
            return new POI[size];
        }
    };
}
