/*
 * Holds one layer's settings as package-private fields. LayerBuilder fills them from JSON or a
 * URI, and callers read them through getters. The layer can pass between Android components as a
 * Parcelable: writeToParcel and the Parcel constructor walk the same fields in the same order, so
 * a field added to one must be added at the matching position in the other. Identity rests on name
 * alone, so equals and hashCode ignore every other field. The bitmaps and the custom CIW list are
 * not parcelled, and they come back as null and an empty list after unparcelling.
 */
package com.pelvalia.data.layer;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelvalia.data.Filter;
import com.pelvalia.data.ReferenceImage;
import com.pelvalia.util.GeoUtils;

import java.util.ArrayList;

/**
 * Descriptor of a layer (channel): its publisher, appearance, POI types, filters,
 * authentication settings and reference images. It can be parcelled and is
 * modified through a {@link LayerBuilder}.
 */
public class Layer20 implements Parcelable {
	String name;
    int type;
    String title;
    String publisher;
    String publisherEmail;
    String shortDescription;

    String detailDescription;
    String description;
    int bannerBgColor;

    int bannerTextColor;
    boolean hasBannerIcon;
    int innerColor;
    int spotColor;
    int titleColor;
    int textColor;
    int biwBgColor;
    boolean hasBiwBg;
    String icon;

    String linkUrl;
    int status;
    long modified;
    long publicationDate;
    boolean showFilterOnLaunch;
    String countryCode;
    /**
     * Rows are indexed by POI type id minus one, as setPoiTypes fills them; column 0 holds the
     * "inner" flag and column 1 the "focus" flag.
     */
    boolean [][] poiTypeFlags; // array entry of 2 boolean flags to tell if this role is available for a POIType
    /**
     * setPoiTypes gives this the same row count as poiTypeFlags, with two slots per row; it is not
     * parcelled.
     */
    Bitmap [][] bitmaps;
    Filter[] filters;
    public String firstScreenshotUrl;
    /**
     * Keeps 1500 until build or a RANGE_SLIDER URI parameter replaces it; build sets both flags
     * below to true when there is no RANGE_SLIDER filter or that filter has no value.
     */
    public int sliderValue = 1500;
    public boolean useDefaultSlider = false;
    public boolean sliderInitialized = false;

    boolean authRequired;
    String authLabel;
    String authDescription;
    String poiDomainUrl;
    String authUrl;
    String authParams;

    String hostedScreenshotUrl;
    String hostedScreenshotButtonText;
    boolean takeMeThereEnabled;
    boolean featureTrackingEnabled;
    boolean replaceFilters;

    /**
     * Starts empty rather than null, and the Parcel constructor keeps this empty array when no
     * images were parcelled.
     */
    public ReferenceImage[] referenceImages = new ReferenceImage[0];

    /**
     * Not parcelled, so every unparcelled copy starts with a new empty list.
     */
    private final ArrayList customCiwList = new ArrayList();

    /**
     * Package-private: outside this package a layer is created through LayerBuilder(JSONObject) or
     * createQrCodeLayer.
     */
    Layer20() { }

	/**
	 * Creates a new layer representing the QR-Code layer.
	 * 
	 * @return the new layer
	 */
	public static final Layer20 createQrCodeLayer() {
		// This layer does not pass through LayerBuilder.build, so sliderValue stays 1500 and both
		// slider flags stay false.
		Layer20 qrCodeLayer = new Layer20();
		qrCodeLayer.name = "__QR-CODE_LAYER__";
		qrCodeLayer.title = "QR-Code";
		qrCodeLayer.featureTrackingEnabled = true;
		// Empty, as LayerBuilder leaves a layer without POI types or filters, so it can be parcelled.
		qrCodeLayer.poiTypeFlags = new boolean[0][];
		qrCodeLayer.filters = new Filter[0];
		return qrCodeLayer;
	}

	@Override
	public int hashCode() {
		// Uses only name, matching equals, so name must be non-null before the layer goes into a
		// hash-based collection.
		return name.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Layer20)) return false;
		final Layer20 other = (Layer20) obj;
		// Two layers with the same name are equal even when their titles, filters or colours
		// differ.
		return name.equals(other.name);
	}

	static final String TAG = Layer20.class.getSimpleName();

	@Override
	public String toString() {
		// TAG is also the log tag that LayerBuilder uses for its errors.
		return TAG + ": " + this.getName();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; a Parcel carries no field
	 * names, so any mismatch shifts every later value.
	 */
	Layer20(Parcel in) {
		name = in.readString();
		type = in.readInt();
		title = in.readString();
		publisher = in.readString();
		publisherEmail = in.readString();
		shortDescription = in.readString();
		detailDescription = in.readString();
		description = in.readString();
		bannerBgColor = in.readInt();
		bannerTextColor = in.readInt();
		hasBannerIcon = GeoUtils.readBoolean(in);
		innerColor = in.readInt();
		spotColor = in.readInt();
		titleColor = in.readInt();
		textColor = in.readInt();
		biwBgColor = in.readInt();
		hasBiwBg = GeoUtils.readBoolean(in);
		linkUrl = in.readString();
		icon = in.readString();
		status = in.readInt();
		modified = in.readLong();
		publicationDate = in.readLong();
		showFilterOnLaunch = GeoUtils.readBoolean(in);
		countryCode = in.readString();

		// The outer length comes first, then each row's length comes ahead of that row's values.
		poiTypeFlags = new boolean[in.readInt()][];

		for (int i = 0; i < poiTypeFlags.length; i++) {
			// readBooleanArray fills an array the caller has already sized, so the row length
			// written before the row is read first to allocate it.
			poiTypeFlags[i] = new boolean[in.readInt()];
			in.readBooleanArray(poiTypeFlags[i]);
		}

		// Filters are restored through Filter's class loader and then cast one by one below.
		Parcelable[] parcelables = in.readParcelableArray(Filter.class.getClassLoader());

		// Android's parcel class doesn't allow us to read an array of objects
		// directly.
		filters = new Filter[parcelables.length];
		for (int i = 0; i < parcelables.length; i++) {
			filters[i] = (Filter) parcelables[i];
		}

		firstScreenshotUrl = in.readString();
		useDefaultSlider = GeoUtils.readBoolean(in);
		sliderInitialized = GeoUtils.readBoolean(in);
		replaceFilters = GeoUtils.readBoolean(in);

		takeMeThereEnabled = GeoUtils.readBoolean(in);

		authRequired = GeoUtils.readBoolean(in);
		authLabel = in.readString();
		authDescription = in.readString();
		poiDomainUrl = in.readString();
		authUrl = in.readString();
		authParams = in.readString();

		hostedScreenshotUrl = in.readString();
		hostedScreenshotButtonText = in.readString();
		parcelables = in.readParcelableArray(ReferenceImage.class.getClassLoader());
		// An empty parcelled array leaves the default empty array in place, so referenceImages is
		// not null after this constructor.
		if (parcelables != null && parcelables.length != 0) {
			referenceImages = new ReferenceImage[parcelables.length];
			for (int i = 0; i < parcelables.length; i++) referenceImages[i] = (ReferenceImage) parcelables[i];
		}

		featureTrackingEnabled = GeoUtils.readBoolean(in);
		sliderValue = in.readInt();
	}

	/**
	 * Android finds this static field by its name when it recreates a layer from a Parcel.
	 */
	public static final Parcelable.Creator CREATOR = new LayerCreator();

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(name);
		out.writeInt(type);
		out.writeString(title);
		out.writeString(publisher);
		out.writeString(publisherEmail);
		out.writeString(shortDescription);
		out.writeString(detailDescription);
		out.writeString(description);
		out.writeInt(bannerBgColor);
		out.writeInt(bannerTextColor);
		GeoUtils.writeBoolean(out, hasBannerIcon);
		out.writeInt(innerColor);
		out.writeInt(spotColor);
		out.writeInt(titleColor);
		out.writeInt(textColor);
		out.writeInt(biwBgColor);
		GeoUtils.writeBoolean(out, hasBiwBg);
		out.writeString(linkUrl);
		out.writeString(icon);
		out.writeInt(status);
		out.writeLong(modified);
		out.writeLong(publicationDate);
		GeoUtils.writeBoolean(out, showFilterOnLaunch);
		out.writeString(countryCode);

		out.writeInt(poiTypeFlags.length);
		for (boolean[] typeFlags : poiTypeFlags) {
			out.writeInt(typeFlags.length);
			out.writeBooleanArray(typeFlags);
		}

		out.writeParcelableArray(filters, flags);

		out.writeString(firstScreenshotUrl);
		GeoUtils.writeBoolean(out, useDefaultSlider);
		GeoUtils.writeBoolean(out, sliderInitialized);
		GeoUtils.writeBoolean(out, replaceFilters);

		GeoUtils.writeBoolean(out, takeMeThereEnabled);

		GeoUtils.writeBoolean(out, authRequired);
		out.writeString(authLabel);
		out.writeString(authDescription);
		out.writeString(poiDomainUrl);
		out.writeString(authUrl);
		out.writeString(authParams);

		out.writeString(hostedScreenshotUrl);
		out.writeString(hostedScreenshotButtonText);
		out.writeParcelableArray(referenceImages, flags);
		GeoUtils.writeBoolean(out, featureTrackingEnabled);
		out.writeInt(sliderValue);
	}

	public String getName() {
		return name;
	}

	public String getPublisher() {
		return publisher;
	}

	public String getDescription() {
		return description;
	}

	public String getTitle() {
		return title;
	}

	public int getBannerBgColor() {
		return bannerBgColor;
	}

	public int getBannerTextColor() {
		return bannerTextColor;
	}

	public int getInnerColor() {
		return innerColor;
	}

	public int getTitleColor() {
		return titleColor;
	}

	public int getTextColor() {
		return textColor;
	}

	public int getBiwBgColor() {
		return biwBgColor;
	}

	public int getStatus() {
		return status;
	}

	public boolean isAuthRequired() {
		return authRequired;
	}

	public String getAuthParams() {
		return authParams;
	}

	public String getAuthLabel() {
		return authLabel;
	}

	public String getAuthDescription() {
		return authDescription;
	}

	public String getAuthUrl() {
		return authUrl;
	}

	public String getPoiDomainUrl() {
		return poiDomainUrl;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public String getHostedScreenshotUrl() {
		return hostedScreenshotUrl;
	}

	public String getHostedScreenshotButtonText() {
		return hostedScreenshotButtonText;
	}

	public boolean isTakeMeThereEnabled() {
		return takeMeThereEnabled;
	}

	public boolean isFeatureTrackingEnabled() {
		return featureTrackingEnabled;
	}

	public boolean isReplaceFilters() {
		return replaceFilters;
	}

	public Filter[] getFilters() {
		// Returns the layer's own array, so edits to these filters, such as those made by
		// applyUriParameters, show in this layer.
		return filters;
	}

	public boolean isShowFilterOnLaunch() {
		return showFilterOnLaunch;
	}

	public ReferenceImage[] getReferenceImages() {
		return referenceImages;
	}

	public ArrayList getCustomCiwList() {
		// Returns the layer's own list, so changes made through it affect this layer; its contents
		// are never parcelled.
		return customCiwList;
	}

	public String getIcon() {
		return icon;
	}

	/**
	 * Creates a LayerBuilder that can be used to modify the layer.
	 * @return A LayerBuilder based on the Layer.
	 */
	public LayerBuilder newBuilder() {
		// The builder wraps this very instance, not a copy, so its setters change this layer at
		// once and build returns the same object.
		return new LayerBuilder(this);
	}
}
