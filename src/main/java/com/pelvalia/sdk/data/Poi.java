package com.pelvalia.sdk.data;

import android.location.Location;

/**
 * Describes a point of interest.
 */
public class Poi {

	/**
	 * All fields are final and set only in the constructor; no argument is checked, so any of them
	 * may be null.
	 */
	private final String id;

	private final String contentType;

	private final String uri;

	private final String referenceImageKey;

	private final Location location;

	private final String title;

	/**
	 * Constructs a POI.
	 * 
	 * @param id
	 *            POI id
	 * @param contentType
	 *            Content type
	 * @param uri
	 *            Content URI
	 * @param referenceImageKey
	 *            Key for the target image for this POI
	 * @param location
	 *            Location of the POI
	 * @param title
	 *            POI title
	 */
	public Poi(String id, String contentType, String uri,
			String referenceImageKey, Location location, String title) {
		this.id = id;
		this.contentType = contentType;
		this.uri = uri;
		this.referenceImageKey = referenceImageKey;
		// The Location is stored as given and getLocation() returns that same instance, so changes
		// made to it are seen by every holder.
		this.location = location;
		this.title = title;
	}

	/**
	 * @return POI id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @return Content type
	 */
	public String getContentType() {
		return contentType;
	}

	/**
	 * @return Content URI
	 */
	public String getUri() {
		return uri;
	}

	/**
	 * @return Key for the target image
	 */
	public String getReferenceImageKey() {
		return referenceImageKey;
	}

	/**
	 * @return Location of the POI
	 */
	public Location getLocation() {
		return location;
	}
}
