/*
 * Builds and drives the AR scene for whichever layer controller a LayerChangedEvent makes current.
 * The view setup in onCreateView supplies the scene graph and renderable manager. onEvent tears
 * down the previous layer's nodes and builds a LayerNode, an optional radar and a shared
 * placeholder node. Layer callbacks then add, rebuild or remove POI nodes under reference-image,
 * POI or geolocation anchors. onFrame, called with the keys the tracking engine updated, keeps a
 * timestamp map of visible image keys, fades and disables their nodes after a gracetime and tells
 * StringEventListeners when images and QR codes are found or lost. Touches highlight and click
 * POIs and QR codes. Detachment moves the POIs of tracked images onto detached nodes driven by
 * gestures until stopDetachment puts them back.
 */
package com.pelvalia.player.overlay;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ScaleGestureDetector.OnScaleGestureListener;
import android.view.View;
import android.view.ViewGroup;

import com.pelvalia.FrameCapturer;
import com.pelvalia.controller.LayerController;
import com.pelvalia.controller.LayerUpdateListener;
import com.pelvalia.controller.MapCallbacks;
import com.pelvalia.controller.SelectionController;
import com.pelvalia.core.rendering.PickResult;
import com.pelvalia.core.rendering.Renderable;
import com.pelvalia.core.scenegraph.DetachmentResult;
import com.pelvalia.core.scenegraph.SceneGraph;
import com.pelvalia.core.scenegraph.SceneGraphUtils;
import com.pelvalia.data.AnchorGeolocation;
import com.pelvalia.data.AnchorPoi;
import com.pelvalia.data.AnchorReferenceImage;
import com.pelvalia.data.AnchorType;
import com.pelvalia.data.GeoPOI;
import com.pelvalia.data.POI;
import com.pelvalia.data.ReferenceImage;
import com.pelvalia.data.cache.ImageCache;
import com.pelvalia.gesture.MoveGesture;
import com.pelvalia.gesture.MoveListener;
import com.pelvalia.gesture.RotateGesture;
import com.pelvalia.gesture.RotateListener;
import com.pelvalia.gesture.ShoveGesture;
import com.pelvalia.gesture.ShoveListener;
import com.pelvalia.data.layer.Layer20;
import com.pelvalia.localytics.LayerTrackingListener;
import com.pelvalia.localytics.LocalyticsHelper;
import com.pelvalia.localytics.SessionRegistry;
import com.pelvalia.localytics.VisionTracker;
import com.pelvalia.player.ActionExecutor;
import com.pelvalia.player.EventBus;
import com.pelvalia.player.R;
import com.pelvalia.player.events.LayerChangedEvent;
import com.pelvalia.player.events.AugmentClickedEvent;
import com.pelvalia.player.events.AugmentFocusedEvent;
import com.pelvalia.player.events.QrCodeRecognizedEvent;
import com.pelvalia.player.events.QrScannedEvent;
import com.pelvalia.player.geo.controller.GeoLayerController;
import com.pelvalia.player.rendering.FrameListener;
import com.pelvalia.player.rendering.ImageTexture;
import com.pelvalia.player.rendering.PickListener;
import com.pelvalia.player.rendering.RenderItem;
import com.pelvalia.player.rendering.RenderableManager;
import com.pelvalia.player.scenegraph.GeoAnchorNode;
import com.pelvalia.player.scenegraph.JNINode;
import com.pelvalia.player.scenegraph.LayerNode;
import com.pelvalia.player.scenegraph.PoiNode;
import com.pelvalia.player.scenegraph.QrCodeNode;
import com.pelvalia.player.scenegraph.QrCodeRoot;
import com.pelvalia.player.scenegraph.RadarNode;
import com.pelvalia.player.scenegraph.ReferenceImageNode;
import com.pelvalia.player.scenegraph.RenderableNode;
import com.pelvalia.player.vision.qrcode.QRCodeController;
import com.pelvalia.player.vision.tracking.ReferenceImageTracker;
import com.pelvalia.tracking.LayarTrackingController;
import com.pelvalia.tracking.TrackingEngine;
import com.pelvalia.util.AppServices;
import com.pelvalia.util.DeviceQuirks;
import com.pelvalia.util.OrientationTracker;
import com.pelvalia.util.location.LocationUpdateListener;
import com.pelvalia.util.location.LocationProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The view calls this object back for frames, picks and frame capture once onCreateView registers
 * it. It is also attached to each layer's updates, selection and location source while that layer
 * is current.
 */
public class ArFragment
extends CameraFragment
implements MapCallbacks, LayerUpdateListener, PickListener, FrameListener, FrameCapturer, LocationUpdateListener {

	private final static String logTag = ArFragment.class.getSimpleName();

	/**
	 * Holds StringEventListener instances; being a set, adding the same listener twice has no
	 * effect, and the notify methods call them in no fixed order.
	 */
	private Set listeners = new HashSet();

	/**
	 * Shared instance from OrientationTracker.getInstance; started in onResume, stopped in
	 * onPause, and handed to every LayerNode and RadarNode built here.
	 */
	private OrientationTracker sensorController;
	/**
	 * Assigned only in createTrackingEngine; onEvent, onFrame and stopDetachment use it without a
	 * null check, so that method must have run before any of them.
	 */
	private LayarTrackingController trackingController;

	/**
	 * Only its top edge is read, when a radar is created, so a later setOverlayBounds call does
	 * not move a radar that already exists.
	 */
	private Rect overlayBounds = new Rect(0, 0, 0, 0);

	/**
	 * Null while no layer is shown; poiNodes and renderableNode exist exactly while it is
	 * non-null, and radarNode only when the LayerNode also has an orientation node.
	 */
	private LayerController currentLayer;
	private SceneGraph sceneGraph;
	private LayerNode poiNodes;
	/**
	 * Root for QR code nodes; it exists only between setTrackingEnabled(true) and
	 * setTrackingEnabled(false).
	 */
	private QrCodeRoot imageNodes;
	private RadarNode radarNode;
	private RenderableNode renderableNode;
	/**
	 * Remembered so that a radar created for a later layer starts with the same enabled state.
	 */
	private boolean overlayEnabled = true;

	/**
	 * POIs the layer removed whose lifecycle had not finished yet; onFrame removes them
	 * from the scene once it has.
	 */
	private Set pendingPois = new HashSet();

	/**
	 * These four detectors receive touch events only while detachment is active, in onSceneTouch.
	 */
	private ScaleGestureDetector scaleDetector;
	private RotateGesture rotateDetector;
	private MoveGesture moveDetector;
	private ShoveGesture shoveDetector;

	/**
	 * Non-null exactly while detached; isDetachmentActive, hasVisiblePois and resetRenderables all
	 * key off this.
	 */
	DetachmentResult detachmentResult;
	/**
	 * Holds the PoiNode objects that were moved under detached image nodes, so stopDetachment can
	 * move them back under their reference image nodes.
	 */
	private Set referenceImageNodes = new HashSet();
	private boolean nodesVisible = true;
	/**
	 * Passed to SceneGraphUtils.detachNodes and, once detach settings exist, also given to the fit
	 * driver's setPitch.
	 */
	private float scaleFactor = .7f;
	private boolean showBackdrops = true;
	/**
	 * Tracking enabled state to use while detached; detachNodes applies it, and stopDetachment
	 * turns tracking back on regardless.
	 */
	private boolean lockTracking = false;
	private boolean detachTrackingEnabled = true;
	/**
	 * Becomes true on the first setDetachTrackingEnabled call; until then a new detachment keeps
	 * the fit driver's own yaw and pitch setting.
	 */
	private boolean hasDetachSettings = false;

	/**
	 * Key highlighted by the last touch down; a touch up counts as a click only when it lands on
	 * the node with this same key.
	 */
	private String selectedPoiKey;
	private String selectedImageKey;

	/**
	 * Image key to the time in milliseconds it was last reported by the tracking engine. A key
	 * stays here only while its image counts as visible; onFrame and stopDetachment
	 * synchronize on this map.
	 */
	private Map trackingTimestamps = new HashMap();
	/**
	 * Most recent non-empty key array from onFrame, or the single key given to detachImage; used
	 * when detaching with nothing currently visible and when listing images during detachment.
	 */
	private String[] lastTrackedKeys = null;

	private RenderableManager renderableManager;

	private SessionRegistry trackingAnalytics;
	private VisionTracker sessionAnalytics;
	private LayerTrackingListener analyticsTracker;
	private ActionExecutor qrDecoder;
	/**
	 * POI last focused through onPoiSelected; compared by reference to skip repeated selections.
	 */
	private POI currentPoi;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		this.sensorController = OrientationTracker.getInstance(getActivity().getBaseContext());

		// Registered as a listener right away, so it gets every image and QR found and lost
		// notification that follows.
		analyticsTracker = new LayerTrackingListener();
		addListener(analyticsTracker);

		trackingAnalytics = new SessionRegistry();
		sessionAnalytics = new VisionTracker();

		// The redraw receiver exists only on pre-Honeycomb devices; onStart and onStop register
		// and unregister it only when it was created.
		if (DeviceQuirks.preHoneycomb)
		{
			redrawReceiver = new FlashReceiver(this);
		}

		// The listener fields used here are set by field initializers, which run when the fragment
		// is constructed, so they are non-null by the time onCreate runs.
		scaleDetector = new ScaleGestureDetector(getActivity(), this.scaleListener);
		rotateDetector = new RotateGesture(getActivity(), rotateListener);
		moveDetector = new MoveGesture(getActivity(), moveListener);
		shoveDetector = new ShoveGesture(getActivity(), shoveListener);
	}

	private BroadcastReceiver redrawReceiver;

	@Override
	public void onStart()
	{
		super.onStart();

		if (redrawReceiver != null)
		{
			getActivity().registerReceiver(redrawReceiver, new IntentFilter("com.pelvalia.redraw_ui"));
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Paired with the unregister at the start of onPause, so layer change events reach this
		// fragment only while it is resumed.
		EventBus.getInstance().registerSticky(this);

		sensorController.start();
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The cast is needed so the pre-Honeycomb debug view can be added as a child.
		ViewGroup v = (ViewGroup)super.onCreateView(inflater, container, savedInstanceState);

		if (DeviceQuirks.preHoneycomb)
		{
			debugOverlayView = new View(getActivity());
			debugOverlayView.setBackgroundResource(android.R.color.transparent);
			debugOverlayView.setVisibility(View.GONE);
			v.addView(debugOverlayView);
		}

		// The scene graph and renderable manager are first available here, and onEvent and the POI
		// callbacks use both, so the view must exist before any layer is set.
		sceneGraph = arView.getSceneGraph();
		ImageCache cache = AppServices.requireInstance().getImageCache();
		renderableManager = new RenderableManager(getActivity(), cache, arView.getShaderManager());
		arView.setFrameListener((FrameListener)this);
		arView.setPickListener((PickListener)this);

		// Default clipping range, the same one onEvent uses for layers that are not geo layers.
		arView.setNearFarPlaneRange(0.04f, 20f);

		return v;
	}

	@Override
	public void onPause()
	{
		// Unregistering before super.onPause stops layer changes arriving while the fragment goes
		// into the background.
		EventBus.getInstance().unregister(this);

		super.onPause();

		this.sensorController.stop();

		// Resets the renderables of every loaded and detached node, as well as the manager's own.
		resetRenderables();
	}

	@Override
	public void onStop()
	{
		super.onStop();

		if (redrawReceiver != null)
		{
			getActivity().unregisterReceiver(redrawReceiver);
		}
	}

	public void onEvent(LayerChangedEvent arg)
	{
		// Posting the same controller again is a no-op, so the scene is not rebuilt needlessly.
		if (currentLayer == arg.getController())
		{
			return;
		}

		// Tracking targets are cleared for any real change, even when switching to no layer at
		// all.
		trackingController.removeAllTargets();

		// If we're detached, we want to stop that right now.
		if (isDetachmentActive())
		{
			stopDetachment();
		}

		//Remove any old content
		if (currentLayer != null)
		{
			// Each old node is removed from the scene before it is destroyed, and the listeners
			// are removed afterwards, so the old layer no longer calls back into the fields that
			// are being reset.
			sceneGraph.remove(poiNodes);
			poiNodes.destroy();
			poiNodes = null;

			if (radarNode != null)
			{
				sceneGraph.remove(radarNode);
				radarNode.destroy();
				radarNode = null;
			}

			if (renderableNode != null)
			{
				renderableNode.destroy();
				renderableNode = null;
			}

			renderableManager.destroyAll();
			renderableManager.setLayer(null);
			currentLayer.removeLayerListener(this);
			currentLayer.getSelection().removeMapCallbacks(this);
			currentLayer.getLocationSource().removeListener(this);
		}

		//Set up the new layer if there is one
		currentLayer = arg.getController();

		if (currentLayer != null)
		{
			// The manager and analytics are pointed at the new layer before any nodes are built,
			// because building POI nodes uses the manager.
			renderableManager.setLayer(currentLayer.getLayer());
			analyticsTracker.setLayer(currentLayer.getLayer());
			poiNodes = new LayerNode(currentLayer.getLayer().getName(), sensorController);
			sceneGraph.add(arView.getWorldNode(), poiNodes);

			//If we've got an orientation node, setup the
			//radar as well.
			if (poiNodes.getOrientation() != null)
			{
				// Geolocation anchors from addPoi hang under this orientation node, so it must be
				// in the scene first.
				sceneGraph.add(poiNodes, poiNodes.getOrientation());

				//This is the radar size.
				float density = getResources().getDisplayMetrics().density;
				int screenWidth = getResources().getDisplayMetrics().widthPixels;
				// Sizes are in density-independent units scaled by the screen density. For
				// example, at density 2.0 and a width of 1080 px, the first value is 1080 - 124 =
				// 956, the second is 112 plus the overlay top, and the two sizes are 112.
				radarNode = new RadarNode(
						this.getActivity(),
						sensorController,
						arView.getShaderManager(),
						screenWidth - 62 * density,
						56 * density + overlayBounds.top,
						56 * density,
						56 * density,
						6 * density);
				// Gives the radar the current location right away instead of waiting for the first
				// location update.
				radarNode.onLocationChanged(LocationProvider.getCurrentLocation());
				radarNode.setEnabled(overlayEnabled);
				sceneGraph.add(arView.getUINode(), radarNode);
			}

			renderableNode = new RenderableNode();
			// The shared node starts with the loading renderable; onPoisChanged switches it to
			// idle, and onFrame draws it on images that have no POIs of their own.
			renderableNode.setRenderable(renderableManager.getThrobberRenderable());
			sceneGraph.add(poiNodes, renderableNode);

			currentLayer.addLayerListener(this);
			currentLayer.getSelection().addMapCallbacks(this);
			currentLayer.getLocationSource().addListener(this);
			sessionAnalytics.setLayer(currentLayer.getLayer());

			// Geo layers place content far from the camera, so the clipping range is widened;
			// other layers keep the close range set in onCreateView.
			if (currentLayer instanceof GeoLayerController)
			{
				arView.setNearFarPlaneRange(1f, 20000f);
			}
			else
			{
				arView.setNearFarPlaneRange(0.04f, 20f);
			}
		}
		else
		{
			analyticsTracker.setLayer(null);
			arView.setNearFarPlaneRange(0.04f, 20f);
		}
	}

	//Resets the renderables of all loaded and detached nodes.
	public void resetRenderables()
	{
		renderableManager.resetRenderables();

		//Reset renderables on any loaded nodes
		if (poiNodes != null)
		{
			// The casts are unchecked: the LayerNode collections are assumed to hold PoiNode, and
			// the QrCodeRoot collections QrCodeNode.
			for (PoiNode node : (Collection<PoiNode>)poiNodes.getPois())
			{
				node.resetRenderables();
			}
		}

		if (imageNodes != null)
		{
			for (QrCodeNode node : (Collection<QrCodeNode>)imageNodes.getQrCodes())
			{
				node.resetRenderables();
			}
		}

		//Reset renderables on detached nodes
		if (detachmentResult != null)
		{
			// Entries in the detachment arrays can be null, and detachNodes also checks backdrops
			// for null, so both loops skip them.
			for (JNINode node : detachmentResult.getImageNodes())
			{
				if (node == null)
				{
					continue;
				}

				Renderable r = node.getRenderable();

				if (r != null)
				{
					r.reset();
				}
			}

			for (JNINode node : detachmentResult.getBackdropNodes())
			{
				if (node == null)
				{
					continue;
				}

				Renderable r = node.getRenderable();

				if (r != null)
				{
					r.reset();
				}
			}
		}
	}

	/**
	 * poiNodes and renderableNode are dereferenced without a check, so this expects a layer to
	 * have been set by onEvent.
	 */
	@Override
	public void onPoisChanged(Layer20 layer, List added, List updated, List removed)
	{
		//Add new pois
		for (Object oa : added)
		{
			POI p = (POI)oa;
			addPoi(p);
		}

		for (Object ou : updated)
		{
			POI p = (POI)ou;

			PoiNode oldNode = poiNodes.getPoi(p.id);

			//If something *really* changed, remove. Else update
			if (oldNode == null)
			{
				addPoi(p);
			}
			else if (!oldNode.updatePoi(p, false))
			{
				Set poinodes = poiNodes.getPoisByPoiId(p.id);

				if (poinodes != null)
				{
					for (PoiNode pn : (Set<PoiNode>)poinodes)
					{
						sceneGraph.remove(pn);
					}
				}

				poiNodes.removePoi(p.id);
				sceneGraph.remove(oldNode);
				oldNode.destroy();

				if (p.type == 3)
				{
					GeoAnchorNode geoAnchor = poiNodes.removeGeoAnchor(p.id);

					if (geoAnchor != null)
					{
						sceneGraph.remove(geoAnchor);
						geoAnchor.destroy();
					}
				}

				addPoi(p);
			}
			else if (p.anchor.getAnchorType() == AnchorType.GEOLOCATION)
			{
				GeoAnchorNode geoAnchor = poiNodes.getGeoAnchor(p.id);

				if (geoAnchor != null)
				{
					geoAnchor.setAnchor((AnchorGeolocation)p.anchor);
				}
			}

			// Runs for every updated POI of type 3, rebuilt or not, so the radar point follows the
			// new coordinates; points at the user's own location get no radar point.
			if (p.type == 3 && radarNode != null)
			{
				if (!((AnchorGeolocation)p.anchor).isUserLocation())
				{
					GeoPOI gp = (GeoPOI)p;
					Location loc = new Location("poi");
					loc.setLatitude(gp.latitude);
					loc.setLongitude(gp.longitude);
					radarNode.getRadar().setPointLocation(p.id, loc);
				}
			}
		}

		//Remove old pois
		for (Object or : removed)
		{
			POI p = (POI)or;
			// A removal animation is started first; if it is already done the node is removed now,
			// otherwise onFrame removes it on a later frame.
			p.animations.startType(2);

			if (p.animations.isDeleteDone())
			{
				removePoi(p);
			}
			else
			{
				pendingPois.add(p);
			}
		}

		// Once content has arrived, the shared placeholder switches from the loading renderable to
		// the no-content one.
		renderableNode.setRenderable(renderableManager.getNoContentRenderable());

		//Go through any loaded reference images and ensure they already have
		//over-layed renderables if we know about them.
		if (currentLayer != null && currentLayer instanceof ReferenceImageTracker)
		{
			ReferenceImageTracker rit = (ReferenceImageTracker)currentLayer;

			// Images already tracked may have had no content before this update; requesting it
			// again lets their POIs appear without the image being found again.
			// onFrame changes the map on the render thread, so it is read under its lock.
			synchronized (trackingTimestamps)
			{
				for (String rik : (Set<String>)trackingTimestamps.keySet())
				{
					rit.reloadPoisForImage(rik);
				}
			}
		}

		// Listeners are told after all adds, updates and removals have been applied.
		notifyFrameUpdated();
	}

	private void addPoi(POI p)
	{
		// Each new node follows the current nodesVisible setting, so toggling it later only needs
		// to reach the existing nodes.
		PoiNode pn = new PoiNode(p, this.renderableManager);
		pn.setFitToBounds(nodesVisible);

		switch (p.anchor.getAnchorType())
		{
		case REFERENCE_IMAGE:
			AnchorReferenceImage ari = (AnchorReferenceImage)p.anchor;
			// Reference image nodes are stored under the layer-prefixed key, so the lookup and the
			// new node both use toSceneKey.
			String imageKey = toSceneKey(ari.getReferenceImageId());
			ReferenceImageNode riNode = poiNodes.getNode(imageKey);

			//create a new ReferenceImageNode if one does not exist
			if (riNode == null)
			{
				riNode = new ReferenceImageNode(imageKey, ((ReferenceImageTracker)currentLayer).getImageUrl(imageKey));
				poiNodes.addNode(imageKey, riNode);
				sceneGraph.add(poiNodes, riNode);
			}

			// An image that gets a POI node shows its own content, so it stops using the shared
			// placeholder that onFrame substitutes for tracked-only images.
			riNode.setTracked(false);

			boolean detached = false;
			JNINode detachedNode = riNode;

			//If we are detached, use the special detached node if present
			if (detachmentResult != null)
			{
				// While detached, the POI is put under the image's detached node instead and also
				// recorded in referenceImageNodes, so stopDetachment can move it back.
				JNINode an = detachmentResult.getNode(imageKey);

				if (an != null)
				{
					detached = true;
					detachedNode = an;
				}
			}

			poiNodes.addPoi(p.id, pn);
			sceneGraph.add(detachedNode, pn);

			//Detached nodes are not added with the other nodes
			if (detached)
			{
				referenceImageNodes.add(pn);
			}

			//If our current tracking set contains this image, then render it immediately
			if (detached || trackingTimestamps.containsKey(imageKey))
			{
				pn.requestRender();
			}

			break;
		// The parent POI may not be loaded yet; the node is still registered, and when the parent
		// arrives the loop at the end of addPoi attaches it.
		case POI:
			AnchorPoi ap = (AnchorPoi)p.anchor;
			poiNodes.addPoi(p.id, pn);
			PoiNode pp = poiNodes.getPoi(ap.getPoiId());

			if (pp != null)
			{
				sceneGraph.add(pp, pn);
				pn.requestRender();
			}

			break;
		case GEOLOCATION:
			//set the render position
			Location loc = LocationProvider.getCurrentLocation();
			AnchorGeolocation ag = (AnchorGeolocation)p.anchor;
			GeoAnchorNode geoAnchor = new GeoAnchorNode(ag);

			if (loc != null)
			{
				geoAnchor.updateLocation(loc.getLatitude(), loc.getLongitude(), (float)loc.getAltitude());
			}

			poiNodes.addGeoAnchor(p.id, geoAnchor);
			sceneGraph.add(poiNodes.getOrientation(), geoAnchor);

			poiNodes.addPoi(p.id, pn);
			sceneGraph.add(geoAnchor, pn);
			pn.requestRender();

			if (radarNode != null && !ag.isUserLocation())
			{
				Location poiLocation = new Location("poi");
				poiLocation.setLatitude(ag.getLat());
				poiLocation.setLongitude(ag.getLon());
				radarNode.getRadar().setPointLocation(p.id, poiLocation);
			}

			break;
		default:
			break;
		}

		//If any of the poi nodes have this poi as an anchor, also load them
		Set poinodes = poiNodes.getPoisByPoiId(p.id);

		if (poinodes != null)
		{
			for (PoiNode lpn : (Set<PoiNode>)poinodes)
			{
				sceneGraph.add(pn, lpn);
				lpn.requestRender();
			}
		}
	}

	private void removePoi(POI p)
	{
		// Nodes anchored to this POI are only taken out of the scene, not destroyed, so they stay
		// registered and addPoi can attach them again if the POI comes back.
		Set poinodes = poiNodes.getPoisByPoiId(p.id);

		//Remove any poi nodes with this anchor
		if (poinodes != null)
		{
			for (PoiNode pn : (Set<PoiNode>)poinodes)
			{
				sceneGraph.remove(pn);
			}
		}

		//Get the POI node we are removing
		PoiNode node = poiNodes.removePoi(p.id);

		if (node != null)
		{
			// The node is also dropped from the detached set, so stopDetachment does not try to
			// move a node that has been destroyed.
			referenceImageNodes.remove(node);
			sceneGraph.remove(node);
			node.destroy();
		}

		if (p.type == 3)
		{
			GeoAnchorNode geoAnchor = poiNodes.removeGeoAnchor(p.id);

			if (geoAnchor != null)
			{
				sceneGraph.remove(geoAnchor);
				geoAnchor.destroy();
			}

			if (radarNode != null)
			{
				radarNode.getRadar().removeRadarPoint(p.id);
			}
		}
	}

	@Override
	public void onSearchRadiusChanged(Layer20 layer, int newRadius)
	{
		//The renderer does not use the search radius
	}

	@Override
	public void onLocationChanged(Location location)
	{
		if (poiNodes != null)
		{
			//Update geo anchor location
			for (GeoAnchorNode ga : (Collection<GeoAnchorNode>)poiNodes.getGeoAnchors())
			{
				// Every geolocation anchor is moved to the same device location; the altitude is
				// narrowed to float.
				ga.updateLocation(location.getLatitude(), location.getLongitude(), (float)location.getAltitude());
			}
		}

		if (radarNode != null)
		{
			radarNode.getRadar().setDeviceLocation(location);
		}
	}

	@Override
	public void onFrame(TrackingEngine engine, String[] updated)
	{
		// One timestamp for the whole frame, so every key updated together gets the same time.
		long currentTime = System.currentTimeMillis();

		//If we have some updated keys, make those the most recently visible targets
		if (updated.length > 0)
		{
			// An empty update keeps the previous keys, so detaching right after tracking drops out
			// can still find the last images.
			lastTrackedKeys = updated;
		}

		//Disable the render node since we are now tracking
		if (renderableNode != null)
		{
			// The placeholder is switched off every frame; the gracetime loop switches it back on
			// only when it stands in for a visible image.
			renderableNode.setEnabled(false);
		}

		//Add new tracked images
		synchronized (trackingTimestamps)
		{
			for (String key : updated)
			{
				// Only the first sighting of a key sends found notifications, reloads POIs and
				// creates a reference image node; later frames just refresh the timestamp.
				if (!trackingTimestamps.containsKey(key))
				{
					trackingTimestamps.put(key, currentTime);

					if (trackingController.isQRCode(key))
					{
						notifyContentLoaded(key, trackingController.getQRCodeData(key));
					}
					else
					{
						notifyImageFound(key);

						if (currentLayer != null && currentLayer instanceof ReferenceImageTracker)
						{
							ReferenceImageTracker ril = (ReferenceImageTracker)currentLayer;
							ril.reloadPoisForImage(key);
						}

						if (poiNodes != null && poiNodes.getNode(key) == null)
						{
							ReferenceImageTracker ril = (ReferenceImageTracker)currentLayer;
							ReferenceImageNode riNode = new ReferenceImageNode(key, ril.getImageUrl(key));
							boolean autoLoad = ril.isImageActive(key);

							Set poiNodeReferenceImagePois = poiNodes.getPoisByImage(key);

							//If there are no nodes for this reference image and it isn't auto loaded,
							//track with a special node
							riNode.setTracked((poiNodeReferenceImagePois != null && poiNodeReferenceImagePois.size() > 0) == false && !autoLoad);

							//Add node
							sceneGraph.add(poiNodes, riNode);
							poiNodes.addNode(key, riNode);
						}
					}
				}

				trackingTimestamps.put(key, currentTime);
			}

			//Make sure images are within their gracetimes
			Iterator it = trackingTimestamps.keySet().iterator();
			// This loop visits every visible key, not just the updated ones, so images the engine
			// stopped reporting age out through the gracetimes.
			while (it.hasNext())
			{
				String key = (String)it.next();
				long delta = currentTime - (Long)trackingTimestamps.get(key);
				float alpha = 1;

				ReferenceImageNode refImageNode = null;
				// QR keys get a QrCodeNode built once their data is available, and a recognition
				// event is posted when it is built. beginSession runs for the key on every frame
				// it stays visible.
				if (imageNodes != null && trackingController.isQRCode(key))
				{
					refImageNode = imageNodes.getQrCode(key);

					if (refImageNode == null)
					{
						String qrContent = trackingController.getQRCodeData(key);

						if (qrContent != null)
						{
							refImageNode = new QrCodeNode(key, trackingController.getQRCodeData(key));
							renderableManager.setupQrRenderable((QrCodeNode)refImageNode);
							sceneGraph.add(imageNodes, refImageNode);
							imageNodes.addQrCode((QrCodeNode)refImageNode);
							LocalyticsHelper.logQrMatch(key, qrContent);
							EventBus.getInstance().post(new QrCodeRecognizedEvent(qrContent));
						}
					}

					trackingAnalytics.beginSession(key, (QrCodeNode)refImageNode);
				}
				else if (poiNodes != null)
				{
					refImageNode = poiNodes.getNode(key);

					// A missing node, or one marked tracked, is drawn through the shared
					// placeholder instead.
					if (refImageNode == null || refImageNode.isTracked())
					{
						refImageNode = renderableNode;
					}

					sessionAnalytics.processFrame(key, poiNodes.getPoisByImage(key));
				}

				float[] matrix = engine.getModelViewMatrix(key);

				// No pose means the engine has lost the key, so it is dropped at once with no
				// fade, and its node is switched off.
				if (matrix == null)
				{
					it.remove();

					if (refImageNode != null)
					{
						refImageNode.setEnabled(false);
					}

					if (trackingController.isQRCode(key))
					{
						notifyContentUnloaded(key, trackingController.getQRCodeData(key));
						trackingAnalytics.endSession(key);
					}
					else
					{
						notifyImageLost(key);
						sessionAnalytics.pauseSession(key);
					}

					continue;
				}

				// Gracetimes in milliseconds: a key not reported for more than 800 ms is dropped,
				// and between 400 and 800 ms it fades linearly. For example, a delta of 600 gives
				// alpha = 1 - 200/400 = 0.5.
				if (delta > 800)
				{
					it.remove();

					Log.d(logTag, "refImageNode = " + refImageNode);
					Log.d(logTag, "elapsed = " + delta);

					if (refImageNode != null)
					{
						refImageNode.setEnabled(false);
					}

					if (trackingController.isQRCode(key))
					{
						notifyContentUnloaded(key, trackingController.getQRCodeData(key));
						trackingAnalytics.endSession(key);
					}
					else
					{
						notifyImageLost(key);
						sessionAnalytics.pauseSession(key);
					}

					continue;
				}
				else if (delta > 400)
				{
					alpha = 1.0f - (float)((delta - 400.0f) / 400.0f);
				}

				//Update the pose of the tracked node
				if (refImageNode != null)
				{
					// Applied every frame, so the node stays enabled and takes the latest pose,
					// size and fade.
					refImageNode.setEnabled(true);
					refImageNode.setAnchorPosition(engine.getTargetSize(key));
					refImageNode.setTransform(matrix);
					refImageNode.setOpacity(alpha);
				}
			}

			//Remove any pending pois that have finished
			Iterator poiIterator = pendingPois.iterator();
			// Pending removals are checked every frame, and removed once their delete animation
			// reports done.
			while (poiIterator.hasNext())
			{
				POI p = (POI)poiIterator.next();

				if (p.animations.isDeleteDone())
				{
					removePoi(p);
					poiIterator.remove();
				}
			}
		}
	}

	//Prefixes the key with the layer name so keys are unique per layer
	public String toSceneKey(String r)
	{
		// Without a layer the key is returned unchanged; with one, a layer id of "L" and a key of
		// "cover" give "L_cover".
		if (this.poiNodes != null)
		{
			return (poiNodes.getLayerId() + "_" + r);
		}

		return r;
	}

	public void highlightPoi(String key)
	{
		// Reference comparison; a repeated call with the same string instance does nothing.
		if (selectedPoiKey == key)
		{
			return;
		}

		if (selectedPoiKey != null)
		{
			PoiNode node = poiNodes.getPoi(selectedPoiKey);

			if (node != null)
			{
				node.setBrightness(1.0f);
			}
		}

		// The node is dimmed only when its POI has actions, but the key is still recorded, so a
		// later touch up can still click it.
		if (key != null)
		{
			PoiNode node = poiNodes.getPoi(key);

			//Don't highlight non-interactive objects
			if (node != null && node.getPoi().actions != null && node.getPoi().actions.length > 0)
			{
				node.setBrightness(0.5f);
			}
		}

		selectedPoiKey = key;
	}

	public void highlightImage(String key)
	{
		if (selectedImageKey == key)
		{
			return;
		}

		if (selectedImageKey != null)
		{
			// imageNodes is dereferenced whenever a key is set, so highlighting QR codes needs QR
			// tracking enabled.
			QrCodeNode node = imageNodes.getQrCode(selectedImageKey);

			if (node != null)
			{
				node.setBrightness(1.0f);
			}
		}

		if (key != null)
		{
			QrCodeNode node = imageNodes.getQrCode(key);

			if (node != null)
			{
				node.setBrightness(0.5f);
			}
		}

		selectedImageKey = key;
	}

	public void setQrDecoder(ActionExecutor decoder)
	{
		qrDecoder = decoder;
	}

	/**
	 * Null, or GestureMode.POI while a touch-capable renderable owns the gesture.
	 */
	GestureMode touchState = null;

	@Override
	protected boolean onSceneTouch(MotionEvent event, PickResult pr)
	{
		// First we send pick events to any object that is interactive.
		if (null == pr)
		{
			highlightPoi(null);
			highlightImage(null);

			if (touchState == GestureMode.POI)
			{
				touchState = null;
			}
		}
		else if (pr.node instanceof JNINode)
		{
			Renderable rbl = ((JNINode)pr.node).getRenderable();

			//A touch down starts a POI gesture; the renderable gets
			//the events until the touch is released
			if (rbl.isTouchSupported())
			{
				if (touchState == null && (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN)
				{
					touchState = GestureMode.POI;
				}

				if (touchState == GestureMode.POI)
				{
					rbl.handleTouch(event, pr);

					int action = event.getAction() & MotionEvent.ACTION_MASK;

					if (action == MotionEvent.ACTION_UP)
					{
						touchState = null;
					}
				}
			}
		}

		boolean touchActive = (touchState != null) ? true : false;

		// Detachment gestures see every event, including those a renderable also handled.
		if (isDetachmentActive())
		{
			scaleDetector.onTouchEvent(event);
			rotateDetector.onTouchEvent(event);
			shoveDetector.onTouchEvent(event);
			moveDetector.onTouchEvent(event);
		}

		// Only when no renderable owns the gesture: a touch down highlights the node, and a touch
		// up on the same node clicks it. The event is consumed either way.
		if (!touchActive && pr != null)
		{
			if (pr.node instanceof PoiNode)
			{
				PoiNode pn = (PoiNode)pr.node;

				switch (event.getAction() & MotionEvent.ACTION_MASK)
				{
				case MotionEvent.ACTION_DOWN:
					highlightPoi(pn.getPoi().id);
					break;
				case MotionEvent.ACTION_UP:
					// For a POI click, the node handles it, an AugmentClickedEvent is posted, and
					// the layer selects the POI.
					if (selectedPoiKey == pn.getPoi().id)
					{
						pn.handleClick();
						EventBus.getInstance().post(new AugmentClickedEvent(this.currentLayer.getLayer(), pn.getPoi()));
						currentLayer.selectPoi(pn.getPoi());
					}

					highlightPoi(null);
					break;
				}

				return true;
			}
			else if (pr.node instanceof QrCodeNode)
			{
				QrCodeNode qrc = (QrCodeNode)pr.node;

				switch (event.getAction() & MotionEvent.ACTION_MASK)
				{
				case MotionEvent.ACTION_DOWN:
					highlightImage(qrc.getImageName());
					break;
				case MotionEvent.ACTION_UP:
					if (selectedImageKey == qrc.getImageName())
					{
						// Logging and the scanned event happen only when the QR controller reports
						// that it handled the code.
						if (QRCodeController.handleQrCode(getActivity(), qrDecoder, qrc.getCode()))
						{
							LocalyticsHelper.logQrInteraction(qrc.getImageName(), qrc.getCode());
							EventBus.getInstance().post(new QrScannedEvent(qrc.getCode()));
						}
					}

					highlightImage(null);
					break;
				}

				return true;
			}
		}

		// Any other touch, or one owned by a renderable, clears both highlights.
		highlightPoi(null);
		highlightImage(null);
		return true;
	}

	public void setCameraEnabled(boolean enabled)
	{
		if (arView != null)
		{
			arView.setCameraProcessing(enabled);
		}
	}

	public void setTrackingEnabled(boolean enabled)
	{
		// The QR root is created before QR tracking is switched on, and removed only after it is
		// switched off.
		if (enabled && imageNodes == null)
		{
			imageNodes = new QrCodeRoot();
			sceneGraph.add(arView.getWorldNode(), imageNodes);
		}

		if (trackingController != null)
		{
			trackingController.setQRTrackingActive(enabled);
		}

		if (!enabled && imageNodes != null)
		{
			sceneGraph.remove(imageNodes);
			imageNodes.destroy();
			imageNodes = null;
		}
	}

	public void setRadarHidden(boolean hidden)
	{
		if (radarNode != null)
		{
			radarNode.setEnabled(!hidden);
		}
	}

	@Override
	public void onPoiSelected(POI poi, boolean active)
	{
		//If the poi nodes are not yet loaded, there
		//is little to do.
		if (poiNodes == null)
		{
			return;
		}

		// Only a change of selection deselects, selects and posts an AugmentFocusedEvent; selecting
		// the same POI again does nothing.
		if (poi != currentPoi)
		{
			//Deselect the previously selected node
			if (this.currentPoi != null)
			{
				PoiNode oldPn = poiNodes.getPoi(currentPoi.id);

				if (oldPn != null)
				{
					oldPn.handleUnfocus();
				}
			}

			if (poi != null)
			{

				//Select the node of the new POI
				PoiNode pn = poiNodes.getPoi(poi.id);

				if (pn != null)
				{
					pn.handleFocus();
				}
			}

			//Mark the selected geo POI on the radar
			if (radarNode != null)
			{
				// The radar marks only POIs of type 3; any other selection, or none, hides the
				// mark.
				if (poi != null && poi.type == 3)
				{
					radarNode.getRadar().setFocusedPoint(poi.id);
					radarNode.getRadar().setShowFocusedPoint(true);
				}
				else
				{
					radarNode.getRadar().setShowFocusedPoint(false);
				}
			}

			currentPoi = poi;

			// currentLayer is non-null here because poiNodes exists only while a layer is set.
			EventBus.getInstance().post(new AugmentFocusedEvent(this.currentLayer.getLayer(), poi));
		}
	}

	@Override
	public boolean hasActions()
	{
		if (currentLayer == null)
		{
			return false;
		}

		return currentLayer.getSelection().getSelectedPoi() != null;
	}

	////////////////////////////////////////////////////

	private OnScaleGestureListener scaleListener = new ScaleGestureListener(this);
	/**
	 * Each handler is given this fragment.
	 */
	private RotateListener rotateListener = new RotateGestureHandler(this);
	private MoveListener moveListener = new MoveGestureHandler(this);
	private ShoveListener shoveListener = new ShoveGestureHandler(this);

	////////////////////////////////////////////

	/**
	 * Focus picking runs while a layer is shown and none of its POIs is actively selected, so a
	 * selection opened by a tap is not cleared by the next frame's pick.
	 */
	@Override
	public boolean isPickingEnabled()
	{
		return currentLayer != null && currentLayer.getSelection() != null && !currentLayer.getSelection().isSelectionActive();
	}

	@Override
	public void onPick(PickResult result)
	{
		// A picked POI node becomes the selection with false as the second argument; a pick of
		// anything else or nothing clears the selection.
		if (result != null && result.node instanceof PoiNode)
		{
			PoiNode poiNode = (PoiNode)result.node;
			SelectionController selection = this.currentLayer.getSelection();

			if (selection != null)
			{
				selection.select(poiNode.getPoi(), false);
			}
		}
		else
		{
			SelectionController selection = this.currentLayer.getSelection();

			if (selection != null)
			{
				selection.select(null, false);
			}
		}
	}

	/////////////////////////////////////////////

	@Override
	public void captureNextFrame(RenderItem item)
	{
		// The item is handed to the view, which uses it for the next frame it renders.
		arView.setCaptureCallback(item);
	}

	/////////////////////////////////////////////

	public void addListener(StringEventListener listener)
	{
		listeners.add(listener);
	}

	public void notifyImageFound(String imageKey)
	{
		for (StringEventListener listener : (Set<StringEventListener>)this.listeners)
		{
			listener.onImageFound(imageKey);
		}
	}

	public void notifyImageLost(String imageKey)
	{
		for (StringEventListener listener : (Set<StringEventListener>)this.listeners)
		{
			listener.onImageLost(imageKey);
		}
	}

	public void notifyContentLoaded(String imageKey, String content)
	{
		for (StringEventListener listener : (Set<StringEventListener>)this.listeners)
		{
			listener.onQrCodeFound(imageKey, content);
		}
	}

	public void notifyContentUnloaded(String imageKey, String content)
	{
		for (StringEventListener listener : (Set<StringEventListener>)this.listeners)
		{
			listener.onQrCodeLost(imageKey, content);
		}
	}

	public void notifyFrameUpdated()
	{
		for (StringEventListener listener : (Set<StringEventListener>)this.listeners)
		{
			listener.onFrameUpdated();
		}
	}

	public POI getCurrentPoi()
	{
		return this.currentPoi;
	}

	public boolean hasVisiblePois()
	{
		// During detachment the detached content always counts as visible.
		if (this.detachmentResult != null)
		{
			return true;
		}

		// Otherwise, at least one visible image must have POI nodes of its own.
		synchronized (trackingTimestamps)
		{
			for (String timestampKey : (Set<String>)this.trackingTimestamps.keySet())
			{
				if (hasPoiNodes(timestampKey))
				{
					return true;
				}
			}
		}

		return false;
	}

	public boolean hasPoiNodes(String timestampKey)
	{
		if (this.poiNodes == null)
		{
			return false;
		}

		Set poiNodes = this.poiNodes.getPoisByImage(timestampKey);

		return poiNodes != null && poiNodes.size() > 0;
	}

	public boolean isDetachmentActive()
	{
		return this.detachmentResult != null;
	}

	public boolean isDetachmentTracking()
	{
		if (this.detachmentResult == null)
		{
			return false;
		}

		return detachmentResult.getFitDriver().isYawAndPitchAllowed();
	}

	public boolean hasTrackedImages()
	{
		// Reads the size without taking the map's lock.
		return trackingTimestamps.size() > 0;
	}

	public void stopDetachment()
	{
		// Each detached POI node is moved back under its reference image node; if that node is
		// gone, the POI node is left out of the scene and an error is logged.
		for (PoiNode pn : (Set<PoiNode>)referenceImageNodes)
		{
			//Locate referenceImage node the poi node belongs to
			pn.removeFromParent();
			String key = toSceneKey(((AnchorReferenceImage)pn.getPoi().anchor).getReferenceImageId());
			ReferenceImageNode refImageNode = poiNodes.getNode(key);

			if (refImageNode != null)
			{
				sceneGraph.add(refImageNode, pn);
			}
			else
			{
				Log.e(logTag, "Reference image node = null for key: " + key);
			}
		}

		// Restores full camera brightness after the 0.5 set by detachNodes.
		arView.setCameraBrightness(1f, 200, 0);

		SceneGraphUtils.clearDetachNode(arView);

		referenceImageNodes.clear();

		detachmentResult = null;
		sessionAnalytics.setMode("AR");

		//Remove all tracking results and update tracking status
		synchronized (trackingTimestamps)
		{
			// Clearing the visible images means each one must be found again and sends a fresh
			// found notification once tracking resumes.
			trackingTimestamps.clear();
		}

		trackingController.setTrackingEnabled(true);
	}

	public boolean detachTrackedImages()
	{
		// Images visible right now are used first; with none visible, the keys from the last
		// update that had any are used. No matching nodes means no detachment and a false result.
		List riNodes = new ArrayList();

		//Get a RefImageNode for each image we're currently tracking
		if (trackingTimestamps.size() > 0)
		{
			synchronized (trackingTimestamps)
			{
				for (String timeKey : (Set<String>)trackingTimestamps.keySet())
				{
					ReferenceImageNode riNode = poiNodes.getNode(timeKey);

					if (riNode != null)
					{
						riNodes.add(riNode);
					}
				}
			}
		}
		else if (lastTrackedKeys != null && lastTrackedKeys.length > 0)
		{
			for (String key : lastTrackedKeys)
			{
				ReferenceImageNode riNode = poiNodes.getNode(key);

				if (riNode != null)
				{
					riNodes.add(riNode);
				}
			}
		}

		return detachNodes(riNodes);
	}

	public boolean detachImage(String key)
	{
		if (poiNodes == null)
		{
			return false;
		}

		ReferenceImageNode riNode = poiNodes.getNode(key);

		if (riNode != null && detachNodes(Collections.singletonList((Object)riNode)))
		{
			// Recorded so that getReferenceImages reports this image while it is detached.
			lastTrackedKeys = new String[] { key };
			return true;
		}

		return false;
	}

	public boolean detachNodes(List riNodes)
	{
		//Add all poiNodes associated with these images to our detach set
		for (ReferenceImageNode riNode : (List<ReferenceImageNode>)riNodes)
		{
			Set poiNodesForImage = poiNodes.getPoisByImage(riNode.getImageName());

			if (poiNodesForImage != null)
			{
				referenceImageNodes.addAll(poiNodesForImage);
			}
		}

		if (riNodes.size() > 0)
		{
			//Detach nodes and begin tracking
			detachmentResult = SceneGraphUtils.detachNodes(arView, 500000L, scaleFactor, (ReferenceImageNode[])riNodes.toArray(new ReferenceImageNode[riNodes.size()]));

			if (hasDetachSettings) {
				detachmentResult.getFitDriver().setYawAndPitchAllowed(detachTrackingEnabled);
				detachmentResult.getFitDriver().setPitch(scaleFactor);
			}

			sessionAnalytics.setMode("DET");

			JNINode[] detachNodes = detachmentResult.getImageNodes();
			JNINode[] backdrops = detachmentResult.getBackdropNodes();

			for (int i = 0; i < detachNodes.length; i++)
			{
				String imageKey = ((ReferenceImageNode)riNodes.get(i)).getImageName();
				String filePath = ((ReferenceImageTracker)currentLayer).getImageUrl(imageKey);

				float[] dimensions = getTrackingEngine().getTargetSize(imageKey);

				// With backdrops on and an image URL available, the image itself is drawn at its
				// tracked size with a backdrop behind it; otherwise an empty renderable of the
				// same size fills the node.
				if (showBackdrops && filePath != null)
				{
					renderableManager.loadImageRenderable(detachNodes[i], filePath, dimensions[0], dimensions[1]);

					if (backdrops[i] != null)
					{
						Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.layar_detach_backdrop);
						Renderable rbl = RenderableManager.createRenderableAt(new ImageTexture(bmp), arView.getShaderManager(), dimensions[0], dimensions[1]);
						backdrops[i].setRenderable(rbl);
					}
				}
				else
				{
					renderableManager.setEmptyRenderable(detachNodes[i], dimensions[0], dimensions[1]);
				}
			}

			// The camera is dimmed to half while detached, and tracking follows lockTracking.
			arView.setCameraBrightness(.5f, 500, 0);
			trackingController.setTrackingEnabled(lockTracking);
			return true;
		}

		return false;
	}

	public void setOverlayEnabled(boolean enabled)
	{
		this.overlayEnabled = enabled;

		if (radarNode != null)
		{
			radarNode.setEnabled(enabled);
		}
	}

	public void setShowBackdrops(boolean showBackdrops)
	{
		this.showBackdrops = showBackdrops;
	}

	public void setLockTracking(boolean lockTracking)
	{
		this.lockTracking = lockTracking;

		// Applied at once only while detached; otherwise it takes effect at the next detachment.
		if (this.isDetachmentActive() && trackingController != null)
		{
			trackingController.setTrackingEnabled(lockTracking);
		}
	}

	public void setScaleFactor(float scaleFactor)
	{
		this.scaleFactor = scaleFactor;
	}

	public void setNodesVisible(boolean nodesVisible)
	{
		this.nodesVisible = nodesVisible;

		// Existing nodes are updated here; addPoi applies the same setting to new nodes.
		if (poiNodes != null)
		{
			for (PoiNode node : (Collection<PoiNode>)poiNodes.getPois())
			{
				node.setFitToBounds(this.nodesVisible);
			}
		}
	}

	public void setDetachTrackingEnabled(boolean detachTrackingEnabled)
	{
		this.detachTrackingEnabled = detachTrackingEnabled;
		// From now on every detachment applies this setting, and a detachment already running gets
		// it at once.
		this.hasDetachSettings = true;

		if (detachmentResult != null)
		{
			detachmentResult.getFitDriver().setYawAndPitchAllowed(detachTrackingEnabled);
		}
	}

	public void setOverlayBounds(Rect bounds)
	{
		overlayBounds.set(bounds);
	}

	View debugOverlayView;

	public List getReferenceImages()
	{
		List riList = new ArrayList();

		if (currentLayer instanceof ReferenceImageTracker)
		{
			ReferenceImageTracker rit = (ReferenceImageTracker)currentLayer;

			//Get reference images currently detached
			if (detachmentResult != null)
			{
				// While detached, the images are the last tracked keys rather than the visible
				// ones, since the tracking timestamps may be empty or frozen.
				for (String riKey : lastTrackedKeys)
				{
					ReferenceImage refImage = buildReferenceImage(rit, riKey);

					if (refImage != null)
					{
						riList.add(refImage);
					}
				}
			}
			else //Get reference image actively being tracked
			{
				synchronized (trackingTimestamps)
				{
					for (String rik : (Set<String>)trackingTimestamps.keySet())
					{
						ReferenceImage refImage = buildReferenceImage(rit, rik);

						if (refImage != null)
						{
							riList.add(refImage);
						}
					}
				}
			}
		}

		return riList;
	}

	private ReferenceImage buildReferenceImage(ReferenceImageTracker ril, String riKey)
	{
		// A null image from the layer is passed through, and callers skip it; otherwise its size
		// is set from the engine's target size for the key.
		float[] dims = getTrackingEngine().getTargetSize(riKey);
		ReferenceImage ri = ril.getImage(riKey);

		if (ri != null)
		{
			ri.setSize(dims[0], dims[1]);
		}

		return ri;
	}

	@Override
	protected TrackingEngine createTrackingEngine()
	{
		// The controller this creates is the one the rest of this class uses through
		// trackingController.
		trackingController = new LayarTrackingController();
		trackingController.setCameraDelayBoundaries(50, 300);
		return trackingController;
	}

	public LayarTrackingController getTrackingController()
	{
		return trackingController;
	}
}
