/*
 * Chooses the units GeoUtils.formatDistance writes: metres and kilometres, or feet and miles.
 */
package com.pelvalia.util;

public enum UnitSystem {
   METRIC,
   US;
}
