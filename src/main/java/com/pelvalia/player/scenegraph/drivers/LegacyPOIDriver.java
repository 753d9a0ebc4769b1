package com.pelvalia.player.scenegraph.drivers;

import android.opengl.Matrix;

import com.pelvalia.core.animation.AnimationMatrices;
import com.pelvalia.core.animation.AnimationType;
import com.pelvalia.core.animation.PoiAnimation;
import com.pelvalia.core.scenegraph.drivers.Driver;
import com.pelvalia.data.POI;
import com.pelvalia.player.scenegraph.PoiNode;

import java.util.ArrayList;

/** Driver that computes a POI's transformation from its animations in Java
 * and passes it to the native object.
 */
public class LegacyPOIDriver implements Driver {
	
	/** Native pointer for the JNI driver object */
	private long ptr;

	private AnimationMatrices transformationState;
	
	/** Reference to the node this driver is attached to */
	private PoiNode poiNode;
	
	private float[] translation = new float[16];
	private float[] rotation = new float[16];
	private float[] scale = new float[16];

	private boolean opacityChanged = false;
	private float opacity = 1.f;
	
	public LegacyPOIDriver(PoiNode poiNode) {
		super();
		ptr = alloc();
		this.poiNode = poiNode;
		transformationState = new AnimationMatrices();
	}
	
	@Override
	protected void finalize() {
		delete(ptr);
	}

	public void destroy() {
		destroy(ptr);
	}
	
	/**
	 * Events used: 0 create, 1 update, 2 delete, 3 focus, 4 click. onUnFocus cancels 3 instead of
	 * triggering another.
	 */
	public void onCreate() {
		poiNode.getPoi().animations.startType(0);
	}

	public void onUpdate() {
		poiNode.getPoi().animations.startType(1);
	}
	
	public void onClick() {
		poiNode.getPoi().animations.startType(4);
	}
	
	public void onFocus() {
		poiNode.getPoi().animations.startType(3);
	}
	
	public void onUnFocus() {
		poiNode.getPoi().animations.stopType(3);
	}
	
	public void onDelete() {
		poiNode.getPoi().animations.startType(2);
	}
	
	protected void update() {
		// The state is rebuilt from scratch on every call, so changes from animations in earlier
		// frames never accumulate.
		transformationState.reset();
		
		opacity = 1.f;
		opacityChanged = false;
		Matrix.setIdentityM(translation, 0);
		Matrix.setIdentityM(rotation, 0);
		Matrix.setIdentityM(scale, 0);
		
		POI poi = poiNode.getPoi();
		
		// Compute the matrices that define the POI's initial state
		if (poi.transform != null) {
			// Translation
			float[] translation = poi.transform.translate;
			// The base transform is applied in the order translate, rotate, scale, before any
			// animation. A null transform leaves the reset state.
			transformationState.translate(translation[0],
					translation[1], translation[2]);
			
			// With angle 0 the axis is not read, so it may be left unset.
			if (poi.transform.angle != 0.f) {
				// Rotation (not performed if angle is 0)
				transformationState.rotate(poi.transform.angle, poi.transform.axis[0], 
						poi.transform.axis[1], poi.transform.axis[2]);
			}
			
			// Scale 
			transformationState.scale(poi.transform.scale[0], poi.transform.scale[1], poi.transform.scale[2]);
		}
		
		// Update the matrices with animation changes
		for (PoiAnimation anim : (ArrayList<PoiAnimation>) poi.animations.getActiveAnimations()) {
			if (anim.getType() == AnimationType.OPACITY) {
				// Opacities multiply. For example, two animations at 0.5 give 0.25.
				opacity *= anim.getCurrentValue();
				opacityChanged = true;
			}
			else {
				anim.apply(transformationState);
			}
		}
		
		// Without an opacity animation the node keeps whatever opacity it had before.
		if (opacityChanged) {
			poiNode.setOpacity(opacity);
		}
		
		// This only ever disables the node; nothing here re-enables it.
		if (poi.animations.isDeleteDone()) {
			poiNode.setEnabled(false);
		}
		
		// Pass the transformation to the native object
		setPOITransformation(ptr, 
				transformationState.getTranslationMatrix(),
				transformationState.getRotationMatrix(),
				transformationState.getScaleMatrix(),
				poi.animeNumber);
	}

	private final native long alloc();
	private final native void delete(long ptr);
	private final native void destroy(long ptr);
	private final native void setPOITransformation(long ptr,
			float[] translation,
			float[] rotation,
			float[] scale,
			int animeNumber);
}
