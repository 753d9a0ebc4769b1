/*
 * Pairs a POI with a string key in two final public fields.
 */
package com.pelvalia.player.rendering.renderable;

import com.pelvalia.data.POI;

public class PoiEntry {

	public final POI poi;
	public final String key;

	public PoiEntry(POI poi, String key) {
		this.poi = poi;
		this.key = key;
	}

}
