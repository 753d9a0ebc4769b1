/*
 * Orders POIs by ascending distance; LayerController sorts added and updated POIs with it to find
 * the farthest.
 */
package com.pelvalia.controller;

import com.pelvalia.data.POI;

import java.util.Comparator;

public class PoiComparator
    implements Comparator
{

    public PoiComparator()
    {
    }

    public int compareByDistance(POI poi, POI poi1)
    {
        return poi.distance - poi1.distance;
    }

    @Override
    public int compare(Object obj, Object obj1)
    {
        return compareByDistance((POI)obj, (POI)obj1);
    }
}
