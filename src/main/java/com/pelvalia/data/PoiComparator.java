package com.pelvalia.data;

import java.util.Comparator;

/**
 * Raw Comparator, so both arguments must be POI objects.
 */
public class PoiComparator implements Comparator {

    public PoiComparator()
    {
        super();
    }

    @Override
    public int compare(Object obj, Object obj1)
    {
        return compareByOrder((POI)obj, (POI)obj1);
    }

    public int compareByOrder(POI poi, POI poi1)
    {
        // Ascending by order; a lower order sorts first.
        return poi.order - poi1.order;
    }
}
