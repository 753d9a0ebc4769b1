/*
 * Immutable pair of a layer and a key array; the array is stored and returned as given, not
 * copied, so changes to its elements show through.
 */
package com.pelvalia.sdk.data;

/**
 * A layer that a visual search found, with the keys of its reference images.
 */
public class VisualSearchResult {

	private final Layer layer;

	private final String[] referenceImageKeys;

	public VisualSearchResult(Layer layer, String[] referenceImageKeys) {
		this.layer = layer;
		this.referenceImageKeys = referenceImageKeys;
	}

	public Layer getLayer() {
		return layer;
	}

	public String[] getReferenceImageKeys() {
		return referenceImageKeys;
	}
}
