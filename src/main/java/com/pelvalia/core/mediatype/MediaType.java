package com.pelvalia.core.mediatype;

public enum MediaType {
	ICON(100),
	GIF(100, "image/gif"),

	IMAGE(50, "image/vnd.layar.generic", "image/png", "image/jpeg"),
	MODEL(50, "model/vnd.layar.l3d"),
	HTML(3, "text/html"),
	VIDEO(1, "video/vnd.layar.generic", "video/mp4", "video/avi"),
	VIDEO_SPLITALPHA(1, "video/vnd.layar.splitalpha"),
	AUDIO(1, "audio/mp3");

	private final int priority;
	private final String[] mimeTypes;

	private MediaType(int priority, String... mimeTypes) { 
		this.priority = priority;
		this.mimeTypes = mimeTypes;
	}

	/**
	 * Comparison ignores case, and a null mimeType matches nothing. ICON has no MIME types, so it
	 * never matches.
	 */
	public boolean matchesMimeType(String mimeType) {
		for (String t : mimeTypes) {
			if (t.equalsIgnoreCase(mimeType)) return true;
		}
		return false;
	}

	/**
	 * Returns the first constant in declaration order that matches, or null when none does.
	 */
	public static MediaType fromMimeType(String mimeType) {
		for (MediaType t : MediaType.values()) {
			if (t.matchesMimeType(mimeType)) return t;
		}
		return null;
	}

}
