package com.pelvalia.data;

/**
 * Indicate the type of the anchor. It's possible to use this to know the
 * correct type of anchor that the json defines.
 */
public enum AnchorType {
    /**
     * Each constant pairs its anchor class with the JSON key string for that kind.
     */
    POI(AnchorPoi.class, "poi"),
    REFERENCE_IMAGE(AnchorReferenceImage.class, "referenceImage"),
    GEOLOCATION(AnchorGeolocation.class, "geolocation");

    Class anchorClass;
    String jsonKey;

    AnchorType(Class anchorClass, String jsonKey) {
        this.anchorClass = anchorClass;
        this.jsonKey = jsonKey;
    }
}
