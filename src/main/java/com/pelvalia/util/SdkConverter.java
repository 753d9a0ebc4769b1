/*
 * Converts internal layer and POI objects into the public SDK Layer and Poi types, returning null
 * for null input. For a POI the anchor type decides which one of reference image id, location or
 * anchor POI id is filled in; the other two stay null.
 */
package com.pelvalia.util;

import android.location.Location;

import com.pelvalia.data.AnchorGeolocation;
import com.pelvalia.data.AnchorPoi;
import com.pelvalia.data.AnchorReferenceImage;
import com.pelvalia.data.POI;
import com.pelvalia.data.layer.Layer20;
import com.pelvalia.sdk.data.Layer;
import com.pelvalia.sdk.data.Poi;

public class SdkConverter {

    public static Layer toSdkLayer(final Layer20 layer20) {
        Layer layer;
        if (layer20 != null) {
            layer = new Layer (layer20.getName(), layer20.getTitle(), layer20.getIcon());
        } else {
            layer = null;
        }
        return layer;
    }

    public static Poi toSdkPoi(final POI poi) {
        if (poi == null) {
            return null;
        }

        String contentType = null;
        String contentUrl = null;
        if (poi.object != null) {
            contentType = poi.object.contentType;
            contentUrl = poi.object.url;
        }

        String referenceImage = null;
        Location location = null;
        String anchorPoiId = null;

        // poi.anchor must be non-null or this throws; an anchor type outside the three cases
        // leaves all three fields null.
        switch (poi.anchor.getAnchorType()) {
        case REFERENCE_IMAGE:
            AnchorReferenceImage ari = (AnchorReferenceImage) poi.anchor;
            referenceImage = ari.getReferenceImageId();
            break;
        case GEOLOCATION:
            AnchorGeolocation ag = (AnchorGeolocation) poi.anchor;
            // Only latitude and longitude are always set; without an altitude the Location reports
            // hasAltitude as false.
            location = new Location("layar");
            location.setLatitude(ag.getLat());
            location.setLongitude(ag.getLon());
            if (ag.hasAltitude()) {
                location.setAltitude(ag.getAltitude());
            }
            break;
        case POI:
            AnchorPoi ap = (AnchorPoi) poi.anchor;
            anchorPoiId = ap.getPoiId();
        }

        return new Poi(poi.id, contentType, contentUrl, referenceImage, location, anchorPoiId);
    }
}
