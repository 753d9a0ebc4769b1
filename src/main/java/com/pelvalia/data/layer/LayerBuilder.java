/*
 * Turns a layer's JSON description into a Layer20 and adjusts existing layers. The JSON
 * constructor fills every field through populateLayer, which reuses setPoiTypes and
 * setFiltersFromJson. A builder from Layer20.newBuilder instead edits that existing instance in
 * place. Setters and applyUriParameters return the builder for chaining, and build then derives
 * the slider state from any RANGE_SLIDER filter before returning the same layer object.
 */
package com.pelvalia.data.layer;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.pelvalia.data.Filter;
import com.pelvalia.data.ReferenceImage;
import com.pelvalia.util.GeoUtils;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used to create/update Layer20 objects.
 *
 */
public class LayerBuilder {

    /**
     * Shared by all builders: the first populateLayer call sets it from
     * GeoUtils.getFixedTimeMillis, and it becomes the publication date of every layer whose JSON
     * lacks one.
     */
    private static long defaultPublicationDate = 0L;

	private final Layer20 layer;

	LayerBuilder (Layer20 layer) {
		this.layer = layer;
	}

	/**
	 * Populate the layer with data from a JSON object.
	 * @param layerJson A JSON object with layer data.
	 */
	public LayerBuilder(JSONObject layerJson) throws JSONException {
		// populateLayer writes to its parameter, but the setters it calls write to this.layer;
		// passing layer here makes both the same new object.
		this.layer = new Layer20();
		populateLayer(layerJson, layer);
	}

	/**
	 * Build the layer.
	 * @return The constructed layer.
	 */
	public Layer20 build() {
        // Scans the filters for RANGE_SLIDER; if several exist, the last one to match sets the
        // slider.
        boolean rangeSliderFound = false;

		if (layer.filters != null) {
			for (Filter filter : layer.filters) {
				JSONObject filterJSON = filter.params;
				if (filterJSON == null) continue;

				try {
					// A missing "type" throws here and skips the filter. A non-numeric "value" or
					// "minvalue" throws after rangeSliderFound is set, which leaves sliderValue as
					// it was.
					if (filterJSON.getString("type").equals("RANGE_SLIDER")) {
                        rangeSliderFound = true;

						// A present, non-empty "value" sets the slider and leaves both flags
						// untouched; for example {"type":"RANGE_SLIDER","value":800} gives
						// sliderValue 800. A null or empty value falls back to "minvalue" and
						// marks the slider as default and initialized.
						if (!filterJSON.isNull("value") && !"".equals(filterJSON.getString("value"))) {
							layer.sliderValue = filterJSON.getInt("value");
						} else {
							layer.useDefaultSlider = true;
							layer.sliderInitialized = true;
							layer.sliderValue = filterJSON.getInt("minvalue");
						}
					}
				} catch (JSONException e) { }
			}
		}

        // Without any RANGE_SLIDER filter the slider is marked default and initialized, and
        // sliderValue stays as it was, which is 1500 on a new layer.
        if (!rangeSliderFound) {
            layer.useDefaultSlider = true;
            layer.sliderInitialized = true;
        }

		return layer;
	}

	public LayerBuilder setSliderInitialized(boolean sliderInitialized) {
		layer.sliderInitialized = sliderInitialized;
		return this;
	}

	public LayerBuilder setSliderValue(int value) {
		layer.sliderValue = value;
		return this;
	}

	public LayerBuilder setShowFilterOnLaunch(boolean showFilterOnLaunch) {
		layer.showFilterOnLaunch = showFilterOnLaunch;
		return this;
	}

	/**
	 * Sets the custom CIW(POI types) for the layer.
	 *
	 * @param customCIWs
	 */
	public LayerBuilder setPoiTypes(JSONArray customCIWs) throws JSONException {
		// Each entry's 1-based "poiType" picks a row, and the array has one row per entry. For
		// entries of types 1, 3 and 5, type 5 exceeds the count of 3, so it is logged and dropped,
		// and row 1 stays false, false. Null input yields empty flags and bitmaps.
		final int count = customCIWs == null ? 0 : customCIWs.length();
		boolean[][] poiTypeFlags = new boolean[count][2];

		for (int i=0; i<count; i++) {
			JSONObject customCIW = customCIWs.getJSONObject(i);
			int poiTypeId = customCIW.getInt("poiType");

			if (poiTypeId <= count) {
				poiTypeFlags[poiTypeId-1][0] = customCIW.getBoolean("inner");
				poiTypeFlags[poiTypeId-1][1] = customCIW.getBoolean("focus");
			} else {
				Log.e(Layer20.TAG, "Received a POI type out of range");
			}
		}

		layer.poiTypeFlags = poiTypeFlags;

		// Replaces any earlier bitmaps with empty slots, one pair per flag row, so both arrays
		// keep the same row count.
		layer.bitmaps = new Bitmap[poiTypeFlags.length][2];
		return this;
	}

	/**
	 * Each JSON object becomes a Filter of its "type" and is kept as that filter's params, so
	 * later edits to params change the same JSON object. A missing "type" throws before
	 * layer.filters is assigned, which keeps the previous filters; null input yields an empty
	 * array.
	 */
	public LayerBuilder setFiltersFromJson(JSONArray jsonFilters) throws JSONException {
		final int count = jsonFilters == null ? 0 : jsonFilters.length();
		Filter[] filters = new Filter[count];

		for (int i = 0; i < count; i++) {
			JSONObject filterJson = jsonFilters.getJSONObject(i);
			String type = filterJson.getString("type");
			Filter filter = new Filter(type);
			filter.params = filterJson;
			filters[i] = filter;
		}

		layer.filters = filters;
		return this;
	}

	public LayerBuilder setFilters(Filter[] filters) {
		layer.filters = filters;
		return this;
	}

	/**
	 * Copies the URI's query parameters into the matching filters and skips the GEO, RADIUS and
	 * KEYWORD filters. If one filter fails, for example on a non-numeric slider value, the error
	 * is logged and the loop goes on with the next filter.
	 */
	public LayerBuilder applyUriParameters(Uri uri) {
		if (uri == null) return this;

		int searchboxFilterCount = 0;

		int sliderFilterCount = 0;
		for (Filter filter : layer.getFilters()) {
			if (filter == Filter.GEO || filter == Filter.RADIUS || filter == Filter.KEYWORD)
				continue;

			try {
                String type = filter.params.getString("type");
                if (type.startsWith("SEARCHBOX")) {
                    String filterParamKey = "SEARCHBOX";
                    // SEARCHBOX filters are numbered in filter order, so the first reads
                    // "SEARCHBOX", the second "SEARCHBOX_2" and the third "SEARCHBOX_3". The
                    // counter advances even when the parameter is absent.
                    if (++searchboxFilterCount > 1) {
                        filterParamKey += "_" + searchboxFilterCount;
                    }
                    String param = uri.getQueryParameter(filterParamKey);
                    if (param != null) {
                        filter.params.put("value", param);
                    }
                } else if (type.startsWith("RADIOLIST")) {
                    // One "RADIOLIST" parameter applies to every RADIOLIST filter; the same holds
                    // for "CHECKBOXLIST" below.
                    final String value = uri.getQueryParameter("RADIOLIST");
                    if (value != null) {
                        filter.params.put("selectedvalue", value);
                    }
                } else if (type.startsWith("CUSTOM_SLIDER")) {
                    String filterParamKey = "CUSTOM_SLIDER";
                    // Numbered like SEARCHBOX but with its own counter, so the keys run
                    // "CUSTOM_SLIDER", then "CUSTOM_SLIDER_2".
                    if (++sliderFilterCount > 1) {
                        filterParamKey += "_" + sliderFilterCount;
                    }
                    String param = uri.getQueryParameter(filterParamKey);
                    if (param != null) {
                        filter.params.put("value", Integer.parseInt(param));
                    }
                } else if (type.startsWith("CHECKBOXLIST")) {
                    String param = uri.getQueryParameter("CHECKBOXLIST");
                    if (param != null) {
                        JSONArray selectedvalues = new JSONArray();
                        // A value such as "a,b,c" becomes the JSON array ["a","b","c"] and
                        // replaces any earlier selection.
                        String[] split = param.split(",");
                        for (String val : split) {
                            selectedvalues.put(val);
                        }

                        filter.params.put("selectedvalues", selectedvalues);
                    }
                } else if (type.equals("RANGE_SLIDER")) {
                    String param = uri.getQueryParameter("RANGE_SLIDER");
                    if (param == null) {
                        param = uri.getQueryParameter("radius");
                    }

                    if (param != null) {
                        int value = Integer.parseInt(param);
                        layer.sliderValue = value;
                        filter.params.put("value", value);
                    }
                }
			} catch (JSONException e) {
				Log.e(Layer20.TAG, "Exception parsing filters", e);
			} catch (Exception e) {
				Log.e(Layer20.TAG, "Exception setting filters", e);
			}
		}

		return this;
	}

	/**
	 * Only name, title, publisher and status are required, and each throws JSONException when
	 * missing; the other keys fall back to 0, false or the empty string. A colour absent from the
	 * JSON reads as 0 and becomes opaque black through toOpaqueColor.
	 */
	private void populateLayer(JSONObject layerJSON, Layer20 layer20) throws JSONException {
		layer20.name = layerJSON.getString("name");
		layer20.type = layerJSON.optInt("type");
		layer20.title = layerJSON.getString("title");
		layer20.publisher = layerJSON.getString("publisher");
		layer20.publisherEmail = layerJSON.optString("publisher_email");
		layer20.shortDescription = layerJSON.optString("shortDescription");

		layer20.detailDescription = layerJSON.optString("detailDescription");
		layer20.description = layerJSON.optString("description");
		layer20.icon = layerJSON.optString("icon");
		layer20.bannerBgColor = toOpaqueColor(layerJSON.optInt("bannerBgColor"));
		layer20.bannerTextColor = toOpaqueColor(layerJSON.optInt("bannerTxtColor"));
		layer20.hasBannerIcon = layerJSON.optBoolean("hasBannerIcon");
		layer20.innerColor = toOpaqueColor(layerJSON.optInt("innerColor"));
		layer20.spotColor = toOpaqueColor(layerJSON.optInt("spotColor"));
		layer20.titleColor = toOpaqueColor(layerJSON.optInt("titleColor"));
		layer20.textColor = toOpaqueColor(layerJSON.optInt("textColor"));
		layer20.biwBgColor = toOpaqueColor(layerJSON.optInt("biwBgColor"));
		layer20.hasBiwBg = layerJSON.optBoolean("hasBiwBg");
		layer20.linkUrl = layerJSON.optString("linkUrl");
		layer20.status = layerJSON.getInt("status");
		layer20.modified = layerJSON.optLong("modified");
        // Zero means the default is not yet set, so it is fetched once and reused for later
        // layers.
        if (defaultPublicationDate == 0) {
            defaultPublicationDate = GeoUtils.getFixedTimeMillis();
        }
        layer20.publicationDate = layerJSON.optLong("publicationDate", defaultPublicationDate);
		layer20.showFilterOnLaunch = layerJSON.optBoolean("showFilterOnLaunch");
		layer20.countryCode = layerJSON.optString("countryCode");

		setPoiTypes(layerJSON.optJSONArray("customCiws"));
		setFiltersFromJson(layerJSON.optJSONArray("filters"));

		// Only the first screenshot URL is kept.
		final JSONArray screenshots = layerJSON.optJSONArray("screenshots");
		if (screenshots != null && screenshots.length() > 0) {
			layer20.firstScreenshotUrl = screenshots.getString(0);
		}

		layer20.featureTrackingEnabled = layerJSON.optBoolean("featureTrackingEnabled", false);
		layer20.replaceFilters = layerJSON.optBoolean("replaceFilters", false);

		// Take-me-there defaults to on, unlike the other optional flags.
		layer20.takeMeThereEnabled = layerJSON.optBoolean("takeMeThereEnabled", true);

		// The auth fields are read only when "authURL" is present, with "Login" as the default
		// label; otherwise they are reset to false and null.
		if (layerJSON.has("authURL")) {
			layer20.authRequired = layerJSON.optBoolean("authRequired");
			layer20.authLabel = layerJSON.optString("authLabel", "Login");
			layer20.authDescription = layerJSON.optString("authDescription");
			layer20.poiDomainUrl = layerJSON.optString("poiDomainURL");
			layer20.authUrl = layerJSON.optString("authURL");
			layer20.authParams = layerJSON.optString("authParams");
		} else {
			layer20.authRequired = false;
			layer20.authLabel = null;
			layer20.authDescription = null;
			layer20.poiDomainUrl = null;
			layer20.authUrl = null;
			layer20.authParams = null;
		}

		final JSONObject hostedScreenshot = layerJSON.optJSONObject("hostedScreenshot");
		if (hostedScreenshot != null) {
			// Once "hostedScreenshot" is present, both "url" and "buttonText" are required.
			layer20.hostedScreenshotUrl = hostedScreenshot.getString("url");
			layer20.hostedScreenshotButtonText = hostedScreenshot.getString("buttonText");
		} else {
			layer20.hostedScreenshotUrl = null;
			layer20.hostedScreenshotButtonText = null;
		}

		// Each key of the "reference_images" object becomes an image key, and its string value
		// becomes the features URL. Without this key the layer keeps the array it already has.
		if (layerJSON.has("reference_images")) {
			JSONObject images = layerJSON.getJSONObject("reference_images");
			layer20.referenceImages = new ReferenceImage[images.length()];
			Iterator<String> imageKeys = images.keys();
			int i = 0;
			while (imageKeys.hasNext()) {
				ReferenceImage referenceImage = new ReferenceImage();
				referenceImage.key = imageKeys.next();
				referenceImage.featuresUrl = images.getString(referenceImage.key);
				layer20.referenceImages[i++] = referenceImage;
			}
		}
	}

	// Colors given without an alpha channel are made fully opaque.
	private static int toOpaqueColor(int color) {
		// A value with any bit above the low 24 set is returned unchanged, so 0x80336699 or a
		// negative value stays as it is. 0x336699 becomes 0xFF336699, and 0 becomes 0xFF000000.
		if ((color & 0x00FFFFFF) != color) return color;
		return color | 0xFF000000;
	}
}
