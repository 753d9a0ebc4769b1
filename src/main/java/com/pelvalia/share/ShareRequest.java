/*
 * Mutable set of public fields with no logic; every field starts null and a caller fills only the
 * ones it needs.
 */
package com.pelvalia.share;

import android.location.Location;

/**
 * What ShareUploader sends: fields left null are not sent.
 */
public class ShareRequest {
	/** the layer shared, the last part of the upload path */
	public String layerName;
	public String authPath;
	public String message;
	/** the screenshot file */
	public String imagePath;
	public String title;
	public String description;
	public String imageUrl;
	public String link;
	public Location location;
	public String locationName;
	public String icon;
	/** the address whose cookies go with the upload */
	public String cookieUrl;
}
