/*
 * Immutable value object: four fields set once in the constructor and read only through getters;
 * the constructor checks nothing, so any of the strings may be null.
 */
package com.pelvalia.sdk.data;

/**
 * Describes an action of a layer or POI.
 */
public class Action {

	private final String url;

	private final String label;

	private final String contentType;

	private final int activityType;

	/**
	 * @param activityType
	 *            index of the action's icon
	 */
	public Action(String url, String label, String contentType, int activityType) {
		this.url = url;
		this.label = label;
		this.contentType = contentType;
		this.activityType = activityType;
	}

	public String getUrl() {
		return url;
	}

	public String getLabel() {
		return label;
	}

	public String getContentType() {
		return contentType;
	}

	public int getActivityType() {
		return activityType;
	}
}
