/*
 * Two constants, AR and MAP, with no fields or methods.
 */
package com.pelvalia.sdk;

/**
 * How a geo layer is shown: through the camera, or on a map.
 */
public enum ViewMode {
    AR, MAP
}
