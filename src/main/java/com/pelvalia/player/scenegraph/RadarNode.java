/*
 * Draws a RadarRenderable and keeps it current with device orientation and location. The node
 * registers itself with the OrientationTracker in the constructor, and each matrix update is
 * forwarded to the radar. destroy unregisters the node and drops the renderable. Both callbacks
 * check for null, so events that arrive after destroy do nothing.
 */
package com.pelvalia.player.scenegraph;

import android.content.Context;
import android.location.Location;
import android.opengl.Matrix;

import com.pelvalia.core.rendering.opengl.shaders.GenericShaderManager;
import com.pelvalia.core.scenegraph.drivers.ConstantDriver;
import com.pelvalia.core.scenegraph.drivers.Driver;
import com.pelvalia.player.rendering.renderable.RadarRenderable;
import com.pelvalia.util.MatrixListener;
import com.pelvalia.util.OrientationTracker;
import com.pelvalia.util.location.LocationUpdateListener;

/**
 * Radar overlay placed at (left, top) by a constant translation. The orientation tracker feeds
 * orientation updates; location updates arrive through LocationUpdateListener.
 */
public class RadarNode extends JNINode implements LocationUpdateListener, MatrixListener{

	private static final String RADAR_TAG = RadarNode.class.getSimpleName();
	
	private RadarRenderable radarRenderable;
	
	private OrientationTracker sensorTracker;
	
	private ConstantDriver offsetDriver = new ConstantDriver();
	
	public RadarNode(Context context,
			OrientationTracker orientationTracker,
			GenericShaderManager shaderManager,
			float left, float top,
			float width, float height,
			float rangeKm){
		float[] offsetMatrix = new float[16];
		Matrix.setIdentityM(offsetMatrix, 0);
		Matrix.translateM(offsetMatrix, 0, left, top, 0);
		offsetDriver.setTransform(offsetMatrix);
		setDrivers(new Driver[] { offsetDriver });
		setLabel("radar");
		
		radarRenderable = new RadarRenderable(context, shaderManager);
		radarRenderable.setSize(width, height);
		// The range in kilometres is passed to setPointSize as given.
		radarRenderable.setPointSize(rangeKm);
		setRenderable(radarRenderable);
		
		sensorTracker = orientationTracker;
		// Registration comes last, after the renderable exists, so the first matrix update already
		// finds a radar to update.
		sensorTracker.addMatrixListener(this);
	}
	
	@Override
	public void destroy() {
		super.destroy();
		sensorTracker.removeMatrixListener(this);
		// Nulling the field makes later orientation or location callbacks do nothing.
		radarRenderable.destroy();
		radarRenderable = null;
	}
	
	public RadarRenderable getRadar() {
		return radarRenderable;
	}
	
	// ------------------------------------------------------------------------
	// Event handling.
	// ------------------------------------------------------------------------
	@Override
	public void onLocationChanged(Location location) {
		// A null location is ignored.
		if (location !=null && radarRenderable != null) {
			radarRenderable.setDeviceLocation(location);
		}
	}	
	
	@Override
	public void onMatrixChanged(float[] worldOrientationMatrix) {
		if (radarRenderable != null) {
			radarRenderable.setDeviceRotationMatrix(worldOrientationMatrix);
		}
	}	
	
	
}
