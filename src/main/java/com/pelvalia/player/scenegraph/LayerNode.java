/*
 * Groups the scene nodes of one layer and keeps lookup maps for them: reference-image nodes, geo
 * anchors and POI nodes by id, plus two indexes of POI nodes grouped by the image or POI their
 * anchor refers to. addPoi and removePoi keep the id map and both indexes in step, and the POI's
 * anchor type decides which index is used. The GeoOrientationNode exists only when an orientation
 * tracker is given. destroy frees this node and then every child node it holds.
 */
package com.pelvalia.player.scenegraph;

import com.pelvalia.data.AnchorPoi;
import com.pelvalia.data.AnchorReferenceImage;
import com.pelvalia.data.AnchorType;
import com.pelvalia.data.POI;
import com.pelvalia.util.OrientationTracker;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class LayerNode extends JNINode {

	private static final String LAYER_TAG = LayerNode.class.getSimpleName();
	private String layerId;
	private GeoOrientationNode orientation;
	private Map nodes;
	private Map pois;
	private Map poisByImage;
	private Map poisByPoiId;
	private Map geoAnchors;

	public LayerNode(String layerId, OrientationTracker orientationTracker) {
		this.layerId = layerId;
		if (orientationTracker != null) {
			this.orientation = new GeoOrientationNode(orientationTracker);
		}
		nodes = new HashMap();
		geoAnchors = new HashMap();
		pois = new HashMap();
		poisByImage = new HashMap();
		poisByPoiId = new HashMap();
		this.setLabel("layer:" + layerId);
	}

	public String getLayerId() {
		return layerId;
	}

	public void addNode(String id, ReferenceImageNode node) {
		nodes.put(id, node);
	}

	public ReferenceImageNode getNode(String id) {
		return (ReferenceImageNode) nodes.get(id);
	}
	
	public void addGeoAnchor(String id, GeoAnchorNode node){
		geoAnchors.put(id, node);
	}
	
	public Collection getGeoAnchors(){
		return geoAnchors.values();
	}
	
	public GeoAnchorNode getGeoAnchor(String id){
		return (GeoAnchorNode) geoAnchors.get(id);
	}
	
	public GeoAnchorNode removeGeoAnchor(String id){
		return (GeoAnchorNode) geoAnchors.remove(id);
	}

	public void addPoi(String id, PoiNode poi) {
		pois.put(id, poi);
		
		POI p = poi.getPoi();
		
		if(p.anchor.getAnchorType() == AnchorType.REFERENCE_IMAGE){
			// Image index keys are prefixed with the layer id: layer 'L1' and image id 'img.png'
			// give 'L1_img.png'. Callers of getPoisByImage must pass a key in this form, as built
			// by buildImageKey.
			String imageKey = buildImageKey(((AnchorReferenceImage)p.anchor).getReferenceImageId()) ;
			if(!poisByImage.containsKey(imageKey)){
				poisByImage.put(imageKey, new HashSet());
			}
			Set pois = (Set) poisByImage.get(imageKey);
			synchronized(pois){
				pois.add(poi);
			}
		}
		
		if(p.anchor.getAnchorType() == AnchorType.POI){
			String imagePoiId = ((AnchorPoi)p.anchor).getPoiId();
			if(!poisByPoiId.containsKey(imagePoiId)){
				poisByPoiId.put(imagePoiId, new HashSet());
			}
			Set pois = (Set) poisByPoiId.get(imagePoiId);
			synchronized(pois){
				pois.add(poi);
			}
		}
	}
	public Collection getPois(){
		return pois.values();
	}

	/**
	 * Returns null, not an empty set, when no POI was ever indexed under the key.
	 */
	public Set getPoisByImage(String name){
		return (Set) poisByImage.get(name);
	}
	
	public Set getPoisByPoiId(String poiId) {
		return (Set) poisByPoiId.get(poiId);
	}

	public PoiNode getPoi(String id) {
		return (PoiNode) pois.get(id);
	}

	/**
	 * Returns null for an id it does not hold. An emptied set stays in the index.
	 */
	public PoiNode removePoi(String id) {
		PoiNode oldPoi = (PoiNode) pois.remove(id);
		if (oldPoi == null) {
			return null;
		}
		
		POI p = oldPoi.getPoi();
		
		// The anchor type of the stored POI decides which index to clean. PoiNode.updatePoi only
		// swaps anchors when both are geolocations, which neither index holds, so this matches the
		// entry made in addPoi.
		if(p.anchor.getAnchorType() == AnchorType.REFERENCE_IMAGE){
			String imageKey = buildImageKey(((AnchorReferenceImage)p.anchor).getReferenceImageId()) ;
			if(poisByImage.containsKey(imageKey)){
				Set pois = (Set) poisByImage.get(imageKey);
				pois.remove(oldPoi);
			}
		}
		
		if(p.anchor.getAnchorType() == AnchorType.POI){
			String imagePoiId = ((AnchorPoi)p.anchor).getPoiId();
			if(poisByPoiId.containsKey(imagePoiId)){
				Set pois = (Set) poisByPoiId.get(imagePoiId);
				pois.remove(oldPoi);
			}
		}
		
		return oldPoi;
	}

	public GeoOrientationNode getOrientation() {
		return orientation;
	}
	
	public String buildImageKey(String imageUrl){
		return layerId + "_" + imageUrl;
	}

	@Override
	public void destroy() {
		// The layer's own native node is released before its children.
		super.destroy();

		if (orientation != null) {
			orientation.destroy();
		}
		for (Iterator i = pois.values().iterator(); i.hasNext();) {
			PoiNode node = (PoiNode) i.next();
			node.destroy();
		}
		for (Iterator i = nodes.values().iterator(); i.hasNext();) {
			ReferenceImageNode node = (ReferenceImageNode) i.next();
			node.destroy();
		}
		for(Iterator i = geoAnchors.values().iterator(); i.hasNext();){
			GeoAnchorNode node = (GeoAnchorNode) i.next();
			node.destroy();
		}
	}

}
