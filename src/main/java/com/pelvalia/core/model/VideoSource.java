/*
 * Marker interface with no methods; VideoTexture implements it.
 */
package com.pelvalia.core.model;

public interface VideoSource {

}
