/*
 * Orders POIs ascending by their order field using subtraction; compare casts both arguments to
 * POI first.
 */
package com.pelvalia.data;

import java.util.Comparator;

public class PoiComparator implements Comparator {

    public PoiComparator()
    {
        super();
    }

    @Override
    public int compare(Object lhs, Object rhs)
    {
        return compareByOrder((POI)lhs, (POI)rhs);
    }

    public int compareByOrder(POI lhs, POI rhs)
    {
        return lhs.order - rhs.order;
    }
}
