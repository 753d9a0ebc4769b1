/*
 * Scene node whose transform combines sensor orientation from an OrientationTracker with a
 * constant offset matrix. An AnchorModifier is attached with flat-object stick-up and on-screen
 * size clamping turned on. destroy releases the sensor driver before the native node is freed.
 */
package com.pelvalia.player.scenegraph;

import android.opengl.Matrix;

import com.pelvalia.core.scenegraph.drivers.ConstantDriver;
import com.pelvalia.core.scenegraph.drivers.Driver;
import com.pelvalia.core.scenegraph.modifiers.AnchorModifier;
import com.pelvalia.core.scenegraph.modifiers.Modifier;
import com.pelvalia.player.scenegraph.drivers.TransformSourceDriver;
import com.pelvalia.util.OrientationTracker;

public class GeoOrientationNode extends JNINode {

	private TransformSourceDriver sensorDriver;
	private ConstantDriver offsetDriver = new ConstantDriver();
	private AnchorModifier anchorModifier;

	public GeoOrientationNode(OrientationTracker orientationTracker) {
		float[] offsetMatrix = new float[16];
		Matrix.setIdentityM(offsetMatrix, 0);
		// The translation (0, 0, -1.75) is applied to an identity matrix, so the offset matrix
		// holds only that translation.
		Matrix.translateM(offsetMatrix, 0, 0, 0, -1.75f);
		offsetDriver.setTransform(offsetMatrix);

		sensorDriver = new TransformSourceDriver(orientationTracker);
		anchorModifier = new AnchorModifier();
		anchorModifier.setStickUpFlatThings(true);
		anchorModifier.setClampSizeOnScreen(true);

		setDrivers(new Driver[] { sensorDriver, offsetDriver });
		setModifiers(new Modifier[] { anchorModifier });
		setLabel("geo-orientation");
	}

	@Override
	public void destroy() {
		sensorDriver.destroy();
		super.destroy();
	}

}
