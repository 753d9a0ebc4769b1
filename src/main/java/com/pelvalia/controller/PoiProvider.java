/*
 * A source of POIs returned as a raw List, so callers cast each element.
 */
package com.pelvalia.controller;

import java.util.List;

public interface PoiProvider
{

    public abstract List getPois();
}
