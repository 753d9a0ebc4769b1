/*
 * Holds a native driver given two geographic positions, one through setLocation and one for the
 * device through setDeviceLocation, each as latitude and longitude in doubles and elevation as a
 * float. The native object is allocated in the constructor and deleted on finalization.
 */
package com.pelvalia.core.scenegraph.drivers;

public class GeoDriver implements Driver {

    private long ptr;

    public GeoDriver() {
        ptr = alloc();
    }

    @Override
    protected void finalize() {
        delete(ptr);
    }

    public void setLocation(double latitude, double longitude, float elevation) {
        setLocation(ptr, latitude, longitude, elevation);
    }

    public void setDeviceLocation(double latitude, double longitude, float elevation) {
        setDeviceLocation(ptr, latitude, longitude, elevation);
    }

    // Drivers

    private static native long alloc();

    private static native void delete(long ptr);

    private static native void setLocation(long ptr, double latitude, double longitude, float elevation);

    private static native void setDeviceLocation(long ptr, double latitude, double longitude, float elevation);

}
