/*
 * Reference-image node for a QR code. It starts disabled and adds its own scale driver plus
 * brightness and picking modifiers. The setDrivers and setModifiers overrides append these to
 * whatever the caller passes and create fresh instances on each call. setBrightness and setScale
 * therefore act on the instances from the latest call, and they need at least one such call
 * beforehand.
 */
package com.pelvalia.player.scenegraph;

import android.opengl.Matrix;

import com.pelvalia.core.rendering.Renderable;
import com.pelvalia.core.scenegraph.drivers.ConstantDriver;
import com.pelvalia.core.scenegraph.drivers.Driver;
import com.pelvalia.core.scenegraph.modifiers.BrightnessModifier;
import com.pelvalia.core.scenegraph.modifiers.Modifier;
import com.pelvalia.core.scenegraph.modifiers.PickableModifier;
import com.pelvalia.player.rendering.RenderableCallback;

public class QrCodeNode extends ReferenceImageNode implements RenderableCallback{
	
	private String code;

	private ConstantDriver scaleDriver;
	private BrightnessModifier brightnessModifier;
	private PickableModifier pickableModifier;


	public QrCodeNode(String image, String code) {
		super(image, null);
		this.code = code;
		this.setLabel("qrcode:"+code);
		setEnabled(false);
	}

	@Override
	public void setDrivers(Driver[] drivers) {
		scaleDriver = new ConstantDriver();
		// Two drivers passed in give three out, with the scale driver last.
		Driver[] fixedDrivers = new Driver[drivers.length + 1];
		System.arraycopy(drivers, 0, fixedDrivers, 0, drivers.length);
		fixedDrivers[drivers.length] = scaleDriver;
		super.setDrivers(fixedDrivers);
	}
	

	@Override
	public void setModifiers(Modifier[] modifiers) {
		brightnessModifier = new BrightnessModifier();
		pickableModifier = new PickableModifier();
		Modifier[] fixedModifiers = new Modifier[modifiers.length + 2];
		System.arraycopy(modifiers, 0, fixedModifiers, 0, modifiers.length);
		fixedModifiers[modifiers.length] = brightnessModifier;
		fixedModifiers[modifiers.length + 1] = pickableModifier;
		super.setModifiers(fixedModifiers);
	}
	
	public void setBrightness(float ratio){
		brightnessModifier.setBrightness(ratio);
	}
	
	public void setScale(float scale){
		float[] transform = new float[16];
		Matrix.setIdentityM(transform, 0);
		// Scales uniformly from identity: scale 2 doubles every axis.
		Matrix.scaleM(transform, 0, scale, scale, scale);
		scaleDriver.setTransform(transform);
	}

	public String getCode(){
		return code;
	}

	@Override
	public void onRenderableLoaded(int type, Renderable r) {
		setRenderable(r);
	}
}
