/*
 * Scene node that positions content through a single GeoDriver, either at a fixed anchor
 * geolocation or at the device's own location. updateLocation feeds each device fix to the driver,
 * and user-location anchors follow the device. A fixed anchor without altitude uses the device
 * altitude in updateLocation but 0 in setAnchor.
 */
package com.pelvalia.player.scenegraph;

import com.pelvalia.core.scenegraph.drivers.Driver;
import com.pelvalia.core.scenegraph.drivers.GeoDriver;
import com.pelvalia.data.AnchorGeolocation;

public class GeoAnchorNode extends JNINode {

	private GeoDriver geoDriver;
	private AnchorGeolocation anchor;

	public GeoAnchorNode(AnchorGeolocation anchor) {
		this.anchor = anchor;
		this.geoDriver = new GeoDriver();
		this.setDrivers(new Driver[] { geoDriver });
		this.setLabel("geo-anchor");
	}

	public void setAnchor(AnchorGeolocation anchor) {
		this.anchor = anchor;
		if(!anchor.isUserLocation()){
			geoDriver.setLocation(anchor.getLat(), anchor.getLon(), anchor.hasAltitude() ? anchor.getAltitude() : 0);
		}
	}

	public void updateLocation(double latitude, double longitude, float altitude) {
		geoDriver.setDeviceLocation(latitude, longitude, altitude);
		
		if(anchor.isUserLocation()){
			geoDriver.setLocation(latitude, longitude, altitude);
		}else{
			geoDriver.setLocation(anchor.getLat(), anchor.getLon(), anchor.hasAltitude() ? anchor.getAltitude() : altitude);
		}
	}
}
