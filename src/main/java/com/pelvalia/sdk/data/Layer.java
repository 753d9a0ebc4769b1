/*
 * Immutable value holding three strings set in the constructor and read through getters; no checks
 * are made, so nulls pass through unchanged.
 */
package com.pelvalia.sdk.data;

/**
 * Describes a layer: its name, title and icon URL.
 */
public class Layer {

	private final String name;

	private final String title;

	private final String icon;

	public Layer(String name, String title, String icon) {
		this.name = name;
		this.title = title;
		this.icon = icon;
	}

	public String getName() {
		return name;
	}

	public String getTitle() {
		return title;
	}

	public String getIcon() {
		return icon;
	}
}
