/*
 * Scene node that shows one POI. It owns a LegacyPOIDriver and a modifier list of seven fixed
 * modifiers followed by one MaterialModifier per material override. Content arrives through
 * callbacks: the constructor installs the manager's empty renderable, requestRender asks the
 * RenderableManager to set up content, and onRenderableLoaded installs the normal or the focused
 * renderable. updatePoi swaps in a newer POI with the same id, refreshes modifiers, materials and
 * animation state, and requests content again only when the shown content changed. Focus and
 * unfocus switch between the two stored renderables.
 */
package com.pelvalia.player.scenegraph;

import android.graphics.Color;
import android.util.Log;

import com.pelvalia.core.animation.PoiAnimation;
import com.pelvalia.core.mediatype.MediaType;
import com.pelvalia.core.rendering.Renderable;
import com.pelvalia.core.scenegraph.drivers.Driver;
import com.pelvalia.core.scenegraph.modifiers.AABBFitModifier;
import com.pelvalia.core.scenegraph.modifiers.BrightnessModifier;
import com.pelvalia.core.scenegraph.modifiers.FocusableModifier;
import com.pelvalia.core.scenegraph.modifiers.MaterialModifier;
import com.pelvalia.core.scenegraph.modifiers.Modifier;
import com.pelvalia.core.scenegraph.modifiers.OpacityModifier;
import com.pelvalia.core.scenegraph.modifiers.PickableModifier;
import com.pelvalia.core.scenegraph.modifiers.RelativeRotationModifier;
import com.pelvalia.core.scenegraph.modifiers.SizeModifier;
import com.pelvalia.data.AnchorType;
import com.pelvalia.data.Material;
import com.pelvalia.data.MaterialList;
import com.pelvalia.data.POI;
import com.pelvalia.player.rendering.RenderableCallback;
import com.pelvalia.player.rendering.RenderableManager;
import com.pelvalia.player.scenegraph.drivers.LegacyPOIDriver;

import java.util.List;

public class PoiNode extends JNINode implements RenderableCallback {

	private static final String POI_NODE_TAG = PoiNode.class.getSimpleName();

	private POI poi;
	private LegacyPOIDriver legacyDriver;
	private RelativeRotationModifier rotationModifier;
	private PickableModifier pickableModifier;
	private MaterialModifier[] materialModifiers;
	private SizeModifier sizeModifier;
	private RenderableManager renderableManager;
	private Renderable renderable;
	private Renderable focusedRenderable;
	/**
	 * queued becomes true on the first requestRender and stays true, so visibilityChanged requests
	 * content only while none has been requested yet.
	 */
	private boolean frozen, queued;
	private AABBFitModifier fitModifier;
	private OpacityModifier opacityModifier;
	private BrightnessModifier brightnessModifier;
	private FocusableModifier focusableModifier;

	/**
	 * Creates a new POI node.
	 * 
	 * @param poi
	 *            The POI to render
	 * @param renderableManager
	 *            The renderable manager to fetch content with
	 */
	public PoiNode(POI poi, RenderableManager renderableManager) {
		this.poi = poi;
		this.renderableManager = renderableManager;
		legacyDriver = new LegacyPOIDriver(this);
		sizeModifier = new SizeModifier();
		rotationModifier = new RelativeRotationModifier();
		pickableModifier = new PickableModifier();
		focusableModifier = new FocusableModifier();
		brightnessModifier = new BrightnessModifier();
		opacityModifier = new OpacityModifier();
		// When the POI has no object, fitting is allowed by default.
		fitModifier = new AABBFitModifier(poi.object != null ? poi.object.fitInPopoutMode : true);
		if(poi.object != null && poi.object.override != null){
		applyMaterials(poi.object.override);
		}else{
			materialModifiers = new MaterialModifier[0];
		}
		if (poi.object != null) {
			sizeModifier.setSize(poi.object.size);
			pickableModifier.setPickable(poi.object.pickable);
		}
		if (poi.transform != null) {
			rotationModifier.setRelativeRotation(poi.transform.relative);
		}
		setDrivers(new Driver[] { legacyDriver });
		setLabel("poi:" + poi.id);
		// Modifiers are rebuilt after materialModifiers has been set, because the length of the
		// modifier array depends on it.
		rebuildModifiers();
		setRenderable(renderableManager.getEmptyRenderable()); // don't allow rendering until content is loaded
	}

	@Override
	public void destroy() {
		// Material textures are released before super.destroy frees the native node.
		legacyDriver.destroy();
		renderable = null;
		focusedRenderable = null;
		for (MaterialModifier modifier : materialModifiers) {
			modifier.releaseTexture();
		}
		super.destroy();
	}

	public POI getPoi() {
		return poi;
	}

	/**
	 * Tries to update the POI. This either fails, in which case the current POI
	 * is kept, or it succeeds, in which case the POI is replaced.
	 * 
	 * @param newPoi
	 *            the new POI to replace the current POI.
	 * @param forceUpdate
	 *            not used.
	 * @return true if the POI could be updated, false otherwise
	 */
	public boolean updatePoi(POI newPoi, boolean forceUpdate) {
		// Passing the same instance succeeds without touching modifiers or requesting content.
		if (poi == newPoi) {
			return true;
		}

		if (frozen) {
			return false;
		}

		boolean changes = false;
		if (!(this.poi.anchor.equals(newPoi.anchor)) && (!(this.poi.anchor.getAnchorType() == AnchorType.GEOLOCATION && newPoi.anchor.getAnchorType() == AnchorType.GEOLOCATION))) {
			// the anchor may only differ when both anchors are geolocations
			return false;
		}

		if(!this.poi.id.equals(newPoi.id)){
			Log.e(POI_NODE_TAG, "Attempting to update POINode with mismatching POI id!");
			return false;
		}
		
		if(newPoi.object != null){
			sizeModifier.setSize(newPoi.object.size);
		}
		
		if(newPoi.transform != null){
			rotationModifier.setRelativeRotation(newPoi.transform.relative);
		}
		
		// Only identity animations among those returned by getAnimations(1) are prepared, going
		// from the old POI to the new one.
		for(PoiAnimation animation : (List<PoiAnimation>) newPoi.animations.getAnimations(1)){
			if(animation.isIdentity()){
				animation.prepare(poi, newPoi);
			}
		}
		
		
		// The new POI takes over the old POI's animation state before it replaces the old POI.
		newPoi.animations.copyStateFrom(poi.animations);

		// Content is requested again when the type changes, when an image URL or object appears or
		// disappears, or when the object's URL or content type changes. A changed image URL string
		// alone does not count: 'a.png' to 'b.png' requests nothing.
		changes = (this.poi.type != newPoi.type)
				|| ((this.poi.imageUrl == null && newPoi.imageUrl != null)
				|| (this.poi.imageUrl != null && newPoi.imageUrl == null))
				|| ((this.poi.object == null && newPoi.object != null)
				|| (this.poi.object != null && newPoi.object == null));

		if(this.poi.object != null && newPoi.object != null){
			changes = changes
					|| ((this.poi.object.url == null && newPoi.object.url != null)
					|| (this.poi.object.url != null && !this.poi.object.url.equals(newPoi.object.url)));
			
			
			changes = changes || ((this.poi.object.contentType == null && newPoi.object.contentType != null)
					|| (this.poi.object.contentType != null && this.poi.object.contentType != null && !this.poi.object.contentType
							.equals(newPoi.object.contentType)));
		}
		
		// Materials are reapplied only when the new POI has an object whose material list differs
		// from the old one; no list counts as a list of its own. Old textures are released inside
		// applyMaterials.
		MaterialList oldMaterials = this.poi.object != null ? this.poi.object.override : null;
		if(newPoi.object != null){
			if(oldMaterials == null ? newPoi.object.override != null : !oldMaterials.equals(newPoi.object.override)){
				applyMaterials(newPoi.object.override);
				rebuildModifiers();
			}
		}

		// The new POI is in place before requestRender, so the manager, which is given this node,
		// sees the new POI through getPoi.
		this.poi = newPoi;

		if (changes) {
			requestRender();
		}

		this.poi = newPoi;
		legacyDriver.onUpdate(); // notify legacy driver that an update is needed

		return true;
	}
	
	/**
	 * updatePoi calls this on every content change, so the manager can be asked more than once.
	 */
	public void requestRender(){
		renderableManager.setupPoiRenderable(this);
		queued = true;
	}
	
	public void setBrightness(float ratio){
		brightnessModifier.setBrightness(ratio);
	}
	
	public void setOpacity(float ratio){
		opacityModifier.setOpacity(ratio);
	}
	
	public void handleClick() {
		legacyDriver.onClick();
	}
	
	public void handleFocus(){
		legacyDriver.onFocus();
		if (focusedRenderable != null) {
			// super.setRenderable is used so the stored normal renderable is not overwritten by
			// the focused one. If no focused renderable has loaded, the normal one stays shown.
			super.setRenderable(focusedRenderable);
		}
	}
	
	public void handleUnfocus(){
		legacyDriver.onUnFocus();
		super.setRenderable(renderable);
	}

	
	@Override
	public void onRenderableLoaded(int type, Renderable renderable) {
		// Type 0 installs the normal renderable and type 1 stores the focused one; other types are
		// ignored.
		switch (type) {
		case 0:
			setRenderable(renderable);
			break;
		case 1:
			setFocusedRenderable(renderable);
			break;
		default:
			break;
		}
	}

	@Override
	public void setRenderable(Renderable renderable) {
		super.setRenderable(renderable);
		this.renderable = renderable;
		// Runs on every install: displayType 1 sets the size to 36 and displayType 3 turns the
		// size modifier off.
		if (poi.displayType == 1) {
			sizeModifier.setSize(36);
		}
		if (poi.displayType == 3) {
			sizeModifier.setEnabled(false);
		}
		// legacyDriver.onCreate fires only for renderables the manager counts as content. It fires
		// again on each later content install.
		if (renderableManager.isContentRenderable(renderable)) {
			legacyDriver.onCreate();
		}
	}

	public void setFocusedRenderable(Renderable focusedRenderable) {
		this.focusedRenderable = focusedRenderable;
	}

	@Override
	public void visibilityChanged(boolean visible) {
		// The first time the node becomes visible triggers the first content request, unless
		// updatePoi has already made one.
		if (visible && !queued) {
			requestRender();
		}
	}

	public void setFitToBounds(boolean fitToBounds) {
		if(poi.object != null){
			// A POI whose object forbids popout fitting is never fitted: true combined with
			// fitInPopoutMode false gives false. Without an object, the argument is used as given.
			fitToBounds = fitToBounds && poi.object.fitInPopoutMode;
		}
		fitModifier.setFit(fitToBounds);
	}
	
	@Override
	public void resetRenderables() {
		if (focusedRenderable != null) {
			focusedRenderable.reset();
		}
		if (renderable != null) {
			renderable.reset();
		}
		if(materialModifiers != null){
			for(MaterialModifier modifier : materialModifiers){
				modifier.resetTexture();
			}
		}
	}

	private void applyMaterials(MaterialList materials) {
		// Textures of the previous modifiers are released before the array is replaced. In the
		// constructor the array is still null, so nothing is released.
		if (materialModifiers != null) {
			for (MaterialModifier modifier : materialModifiers) {
				modifier.releaseTexture();
			}
		}
		// A null list yields an empty array, so rebuildModifiers then holds only the seven fixed
		// modifiers.
		int materialCount = materials == null ? 0 : materials.materials.size();
		materialModifiers = new MaterialModifier[materialCount];
		for (int i = 0; i < materialCount; i++) {
			Material material = (Material) materials.materials.get(i);
			MaterialModifier materialModifier = new MaterialModifier(material.materialId);
			if (material.texture != null) {
				// The modifier itself is handed to the manager as the target of the texture.
				renderableManager.loadTexture(material.texture.url, MediaType.fromMimeType(material.texture.contentType), materialModifier,
						material.texture.repeatS, material.texture.repeatT,
						material.texture.loopPlayback);
			}
			if (material.diffuseColor != null) {
				try {
					// Color.parseColor accepts forms such as '#RRGGBB' or '#AARRGGBB', and each
					// channel is scaled to 0..1: '#80FF0000' gives (1, 0, 0, about 0.5). An
					// unparsable string is logged and leaves that color unset.
					int color = Color.parseColor(material.diffuseColor);
					materialModifier.setDiffuseColor(Color.red(color) / 255.0f,
							Color.green(color) / 255.0f, Color
									.blue(color) / 255.0f,
							Color.alpha(color) / 255.0f);
				} catch (IllegalArgumentException e) {
					Log.e(POI_NODE_TAG, "Failed to parse color", e);
				}
			}
			if (material.ambientColor != null) {
				try {
					int color = Color.parseColor(material.ambientColor);
					materialModifier.setAmbientColor(Color.red(color) / 255.0f,
							Color.green(color) / 255.0f, Color
									.blue(color) / 255.0f,
							Color.alpha(color) / 255.0f);
				} catch (IllegalArgumentException e) {
					Log.e(POI_NODE_TAG, "Failed to parse color", e);
				}
			}
			if (material.specularColor != null) {
				try {
					int color = Color.parseColor(material.specularColor);
					materialModifier.setSpecularColor(Color.red(color) / 255.0f,
							Color.green(color) / 255.0f, Color
									.blue(color) / 255.0f,
							Color.alpha(color) / 255.0f);
				} catch (IllegalArgumentException e) {
					Log.e(POI_NODE_TAG, "Failed to parse color", e);
				}
			}
			if(material.opacity != null){
				materialModifier.setOpacity(material.opacity);
			}
			if(material.shininess != null){
				materialModifier.setShininess(material.shininess);
			}
			if(material.useBlending != null){
				materialModifier.setUseBlending(material.useBlending);
			}
			if(material.useLighting != null){
				materialModifier.setUseLighting(material.useLighting);
			}
			materialModifiers[i] = materialModifier;
		}
	}
	
	private void rebuildModifiers(){
		// The first seven slots hold the fixed modifiers in a set order and the materials follow.
		// Two materials give a nine-element array, with the materials at indexes 7 and 8.
		Modifier[] mods = new Modifier[7 + materialModifiers.length];
		mods[0] = sizeModifier;
		mods[1] = rotationModifier;
		mods[2] = brightnessModifier;
		mods[3] = pickableModifier;
		mods[4] = focusableModifier;
		mods[5] = opacityModifier;
		mods[6] = fitModifier;
		for(int i = 0; i < materialModifiers.length; i++){
			mods[7 + i] = materialModifiers[i];
		}
		setModifiers(mods);
	}

}
