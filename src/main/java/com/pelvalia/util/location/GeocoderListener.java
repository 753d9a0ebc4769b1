/*
 * A single callback, implemented by code that wants the Address found for a location.
 */
package com.pelvalia.util.location;

import android.location.Address;

/**
 * Receives each Address that AddressResolver finds for a new location.
 */
public interface GeocoderListener {

    void setCountryFromAddress(Address address);
}
