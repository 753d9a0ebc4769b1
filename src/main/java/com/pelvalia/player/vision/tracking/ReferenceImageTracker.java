/*
 * Controls a layer whose POIs are anchored to reference images rather than locations. Three
 * collections are keyed by layer-prefixed image keys: feature URLs, ReferenceImage objects, and
 * the images that have links. The constructor and applyResponse register new images and start
 * feature loads through ImageFeatureLoadCallback, which adds targets to the
 * LayarTrackingController. scheduleRequest reactivates or reloads those targets, and stopRefresh
 * deactivates them. Location forwarding is disabled, and actions run through a PoiNotifier.
 */
package com.pelvalia.player.vision.tracking;

import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import com.pelvalia.controller.LayerController;
import com.pelvalia.controller.LayerFragmentCallbacks;
import com.pelvalia.controller.PoiActionHandler;
import com.pelvalia.data.Action;
import com.pelvalia.data.AnchorReferenceImage;
import com.pelvalia.data.AnchorType;
import com.pelvalia.data.POI;
import com.pelvalia.data.ReferenceImage;
import com.pelvalia.data.layer.Layer20;
import com.pelvalia.localytics.LocalyticsHelper;
import com.pelvalia.net.LayarResponse;
import com.pelvalia.net.PoisResponse;
import com.pelvalia.tracking.LayarTrackingController;
import com.pelvalia.util.AppServices;
import com.pelvalia.util.location.LocationProvider;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ReferenceImageTracker extends LayerController {
	
	static final String tag = ReferenceImageTracker.class.getSimpleName();
	
	/**
	 * Package-private so ImageFeatureLoadCallback can add and activate targets.
	 */
	final LayarTrackingController tracking;
	
	private final PoiActionHandler dispatcher;
	
	/**
	 * Holds the keys of images whose latest response entry had links.
	 */
	private final Set activeImages = new HashSet();
	/**
	 * A key gets its URL once, so a later response with a new features URL for the same key does
	 * not trigger a reload.
	 */
	private final Map imageUrls = new HashMap();
	private final Map imagesByKey = new HashMap();
	
	public ReferenceImageTracker(Layer20 layer, LayarTrackingController trackingController, LocationProvider locationProvider) {
		super(layer, locationProvider);
		
		// The PoiNotifier gets this tracker as its PoiProvider.
		dispatcher = new PoiNotifier(layer, this);
		
		this.tracking = trackingController;
		if(layer.referenceImages!=null) {
			for(ReferenceImage image:layer.referenceImages) {
				// Keys take the form layer name, underscore, image key; layer "demo" with image
				// "cover" gives "demo_cover".
				String imageKey = buildKey(image.key);
				imagesByKey.put(imageKey, image);
				// Duplicate keys load features only once, though the later ReferenceImage replaces
				// the earlier one in imagesByKey.
				if(!imageUrls.containsKey(imageKey)) {
					imageUrls.put(imageKey, image.featuresUrl);
					AppServices.requireInstance().getImageCache().loadTracking(image.featuresUrl, new ImageFeatureLoadCallback(this, imageKey));
				}
			}
		}
		setSelection(new SelectedPoiHolder());
	}
	
	@Override
	protected PoiActionHandler createActionHandler() {
		return dispatcher;
	}
	
	@Override
	protected void forwardLocation(Location location) {
		/* do nothing */
	}
	
	public void reloadPoisForImage(String imageKey) {
		Map pois = getPoiMap();
		for(POI poi:(Collection<POI>) pois.values()) {
			if(poi.anchor.getAnchorType()==AnchorType.REFERENCE_IMAGE) {
				// Compares against the prefixed key, so callers must pass a key built by buildKey.
				if(imageKey.equals(buildKey(((AnchorReferenceImage) poi.anchor).getReferenceImageId()))) {
					createActionHandler().dispatchPoiActions(poi, LocationProvider.getCurrentLocation());
				}
			}
		}
	}
	
	@Override
	public void scheduleRequest(Map filters) {
		super.scheduleRequest(filters);

		// Targets still known to the tracking controller are reactivated. Missing ones are
		// reloaded from the stored URL, and the new callback activates them according to
		// isRunning.
		for(Object imgObj:imageUrls.keySet()) {
			String key = (String) imgObj;
			if(tracking.hasTarget(key)) {
				tracking.setTargetActive(key, true);
			} else {
				Log.d(tag, "Restoring reference image: "+key);
				String url = (String) imageUrls.get(key);
				AppServices.requireInstance().getImageCache().loadTracking(url, new ImageFeatureLoadCallback(this, key));
			}
		}
	}
	
	@Override
	public void stopRefresh() {
		super.stopRefresh();
		// Targets are only deactivated, not removed, so scheduleRequest can switch them back on.
		for(Object keyObj:imageUrls.keySet()) {
			String key = (String) keyObj;
			tracking.setTargetActive(key, false);
		}
	}
	
	@Override
	public void applyResponse(PoisResponse response) {
		super.applyResponse(response);
		
		for(ReferenceImage image:(List<ReferenceImage>) response.referenceImages) {
			String imageKey = buildKey(image.key);
			
			imagesByKey.put(imageKey, image);
			
			if(!imageUrls.containsKey(imageKey)) {
				imageUrls.put(imageKey, image.featuresUrl);
				AppServices.requireInstance().getImageCache().loadTracking(image.featuresUrl, new ImageFeatureLoadCallback(this, imageKey));
			}
			
			if(image.hasLinks) {
				activeImages.add(imageKey);
				// Old links are cleared before adding, so the links match only the latest
				// response. Link targets get the same layer prefix.
				tracking.removeTargetLinks(imageKey);
				for(ReferenceImage.Link link:(List<ReferenceImage.Link>) image.links) {
					tracking.addTargetLink(imageKey, buildKey(link.target), link.transform.matrix);
				}
			} else {
				activeImages.remove(imageKey);
			}
		}
		int errorCode = response.getErrorCode();
		if(errorCode>=20 && errorCode<=29) { // 20-29: show the response's error message
			String message = response.getErrorMessage();
			if(!TextUtils.isEmpty(message)) {
				LayerFragmentCallbacks callback = getCallback();
				if(callback!=null) {
					callback.showMessage(message);
				}
			}
		}
	}
	
	@Override
	public void selectPoi(POI poi) {
		super.selectPoi(poi);
		// pickAction comes from the superclass; a null action means nothing is logged or run.
		Action action = pickAction(poi.actions);
		if(action!=null) {
			// The analytics method is "AR" while tracking is enabled and "DET" otherwise.
			final String method = tracking.isTrackingEnabled()?"AR":"DET";
			String referenceImage = poi.anchor.getAnchorType()==AnchorType.REFERENCE_IMAGE?((AnchorReferenceImage) poi.anchor).getReferenceImageId():null;
			LocalyticsHelper.logClickAugment(getLayer(), poi.id, action.getLabel(), referenceImage, method);
			onPoiActionClicked(poi, action);
		}
	}
	
	public boolean isImageActive(String imageKey) {
		return activeImages.contains(imageKey);
	}

	@Override
	public void onResponse(LayarResponse response) {
		applyResponse((PoisResponse) response);
	}
	
	private String buildKey(String imageKey) {
		return getLayer().getName()+"_"+imageKey;
	}
	
	/**
	 * Expects a prefixed key; returns null for unknown keys.
	 */
	public String getImageUrl(String imageKey) {
		ReferenceImage image = (ReferenceImage) imagesByKey.get(imageKey);
		return image!=null?image.imageUrl:null;
	}
	
	public ReferenceImage getImage(String imageKey) {
		return (ReferenceImage) imagesByKey.get(imageKey);
	}
	
}
