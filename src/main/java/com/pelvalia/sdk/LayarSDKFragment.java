/*
 * Hosts an AR or map "content" child fragment and a scan or geo "controller" child fragment in one
 * view, and swaps them as layers are opened or modes change. Layers are requested by name through
 * LayerDetailRequest, cached in layers by LayerLoadCallback, and shown through showLayerWithUri,
 * which picks VisionFragment for feature-tracking layers and GeoFragment otherwise. Pop-out and
 * radar settings are kept in fields so every new ArFragment gets them through createArFragment,
 * and each setter also pushes its value to a live ArFragment. Player events reach sdkClient
 * through a PlayerEventHandler registered between onResume and onPause. Screenshot mode is a
 * back-stack entry named "screenshot" that showLayerWithUri, switchViewMode, openScanMode and
 * onBackPressed pop first.
 */
package com.pelvalia.sdk;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.pelvalia.FrameCapturer;
import com.pelvalia.controller.LayerController;
import com.pelvalia.data.Action;
import com.pelvalia.data.AnchorReferenceImage;
import com.pelvalia.data.AnchorType;
import com.pelvalia.data.IntentLauncher;
import com.pelvalia.data.POI;
import com.pelvalia.data.layer.Layer20;
import com.pelvalia.data.message.MessageManager;
import com.pelvalia.localytics.LocalyticsHelper;
import com.pelvalia.net.LayerDetailRequest;
import com.pelvalia.player.ActionExecutor;
import com.pelvalia.player.Edition;
import com.pelvalia.player.EventBus;
import com.pelvalia.player.FragmentActionExecutor;
import com.pelvalia.player.PlayerConfig;
import com.pelvalia.player.R;
import com.pelvalia.player.events.LayerChangedEvent;
import com.pelvalia.player.overlay.ArFragment;
import com.pelvalia.player.overlay.BaseLayerFragment;
import com.pelvalia.player.overlay.GeoFragment;
import com.pelvalia.player.overlay.MapFragment;
import com.pelvalia.player.overlay.ShareFlags;
import com.pelvalia.player.overlay.VisionFragment;
import com.pelvalia.sdk.data.Layer;
import com.pelvalia.sdk.data.Poi;
import com.pelvalia.ui.BackPressHandler;
import com.pelvalia.util.SdkConverter;

import java.util.HashMap;
import java.util.Map;

public final class LayarSDKFragment extends Fragment implements ActionExecutor, BackPressHandler {

    /**
     * Receives the result of createScreenshot; the bitmap is null when the content fragment can't
     * capture a frame.
     */
    public interface ScreenshotListener {
        public void onScreenshotReady(Bitmap screenshot);
    }

    private static final String TAG = LayarSDKFragment.class.getSimpleName();

    /**
     * Loaded layers keyed by layer name, filled by LayerLoadCallback and checked by loadLayer
     * before each request.
     */
    Map<String, Layer20> layers = new HashMap<String, Layer20>();
    /**
     * Package-visible because PlayerEventHandler reports player events to it; starts as a default
     * client and setSdkClient keeps it non-null.
     */
    LayarSDKClient sdkClient = new LayarSDKClient();
    /**
     * The fragment in the layar_content_fragment container, an ArFragment or a MapFragment;
     * PlayerEventHandler reads it to tell whether detachment is active.
     */
    Fragment contentFragment;
    /**
     * The fragment in the layar_controller_fragment container: a VisionFragment in scan mode or a
     * GeoFragment for geo layers; null until a layer or scan mode is opened.
     */
    private BaseLayerFragment controllerFragment;
    /**
     * These flags are copied into every new VisionFragment or ArFragment, so values set while no
     * such fragment exists still take effect later.
     */
    private boolean defaultScanUIEnabled = true;
    private boolean defaultPopOutUIEnabled = true;
    private boolean showRadar = true;
    private boolean popOutShowPreviewImage = true;
    private boolean popOutTrackingEnabled = false;
    private boolean popOutFitContent = true;
    private boolean popOut3DModeEnabled = true;
    /**
     * Becomes true once setPopOut3DModeEnabled is called; until then createArFragment leaves the
     * ArFragment's own detach-tracking setting untouched.
     */
    private boolean popOut3DModeExplicit = false;
    private boolean popOut3DTiltEnabled = true;
    /**
     * Insets handed to the child fragments; setSystemWindowPadding copies values into this Rect
     * instead of keeping the caller's.
     */
    private Rect systemWindowPadding = new Rect(0, 0, 0, 0);
    /**
     * Created in onCreate, so onPause relies on onCreate having run first.
     */
    private Handler handler;
    /**
     * True between onCreate and onDestroy; guards the child fragment manager use in
     * dismissScreenshotMode.
     */
    private boolean created = false;
    /**
     * Registered with EventBus in onResume and unregistered in onPause.
     */
    private Object eventListener = new PlayerEventHandler(this);
    private Runnable pendingRemoval = null;

    public LayarSDKFragment() {

    }

    /**
     * Links the default client back to this fragment before any layer can be opened.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        created = true;
        sdkClient.setSdkFragment(this);
        handler = new Handler();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Announces that no layer is current any more; PlayerEventHandler itself skips events
        // whose controller is null.
        EventBus.getInstance().postSticky(new LayerChangedEvent(null));
        created = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so player events reach sdkClient only while the
        // fragment is resumed.
        EventBus.getInstance().register(eventListener);

        // The edition flag is "1" for the LAYAR edition and "0" for any other.
        String playerEdition = PlayerConfig.getInstance().getPlayerType() == Edition.LAYAR ? "1" : "0";
        LocalyticsHelper.startSession(getActivity().getBaseContext(), playerEdition, "1");
        MessageManager.getInstance().attach(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getInstance().unregister(eventListener);
        // Mirrors onResume: the analytics session is scheduled to close and the message manager
        // drops the activity.
        LocalyticsHelper.scheduleSessionClose(getActivity().getBaseContext());
        MessageManager.getInstance().clearContext();
        handler.removeCallbacks(pendingRemoval);
    }


    /**
     * Each call builds a fresh ArFragment from the stored settings, so a newly created view always
     * starts with AR content.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView()");

        // Inflate the view, which will host the content and controller fragments
        View view = inflater.inflate(R.layout.layar_sdk_fragment, parent, false);

        contentFragment = createArFragment();

        // The "AR_FRAGMENT" tag is the same one used wherever an ArFragment is put into this
        // container.
        getChildFragmentManager().beginTransaction().replace(R.id.layar_content_fragment, contentFragment, "AR_FRAGMENT").commit();

        return view;
    }

    /**
     * Copies every stored setting into a new ArFragment and sets this fragment as its QR decoder;
     * tilt enabled maps to a scale factor of 0.7f and disabled to 0.0f.
     */
    private ArFragment createArFragment() {
        ArFragment arFragment = new ArFragment();
        arFragment.setQrDecoder(this);
        arFragment.setOverlayBounds(systemWindowPadding);
        arFragment.setOverlayEnabled(showRadar);
        arFragment.setShowBackdrops(popOutShowPreviewImage);
        arFragment.setLockTracking(popOutTrackingEnabled);
        arFragment.setNodesVisible(popOutFitContent);
        arFragment.setScaleFactor(popOut3DTiltEnabled ? 0.7f : 0.0f);
        // Only an explicit setPopOut3DModeEnabled call overrides the ArFragment's own
        // detach-tracking default.
        if (popOut3DModeExplicit)
            arFragment.setDetachTrackingEnabled(popOut3DModeEnabled);
        return arFragment;
    }

    /**
     * Shows a layer without a launch URI.
     */
    void showLayer(Layer20 layer) {
        showLayerWithUri(layer, null);
    }

    /**
     * Uses the child fragment manager, so it needs onCreate to have run; screenshot mode is
     * dismissed first so the share panel does not stay over the new layer.
     */
    void showLayerWithUri(Layer20 layer, Uri uri) {
        // make sure that we're not in screenshot mode
        dismissScreenshotMode();

        // Only the GeoFragment branch reads these arguments; a VisionFragment gets the layer and
        // uri through showLayer instead.
        Bundle args = new Bundle();
        args.putParcelable("layer", layer);
        args.putParcelable("uri", uri);

        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // Feature-tracking layers need camera vision: an existing ArFragment and VisionFragment
        // are reused, so moving between tracking layers keeps the camera fragment and only changes
        // the layer.
        if (layer.isFeatureTrackingEnabled()) {

            if (!(contentFragment instanceof ArFragment)) {
                contentFragment = createArFragment();
                transaction.replace(R.id.layar_content_fragment, contentFragment, "AR_FRAGMENT");
            }

            if (!(controllerFragment instanceof VisionFragment)) {
                VisionFragment vfc = new VisionFragment();
                // The cast holds because the block above guarantees AR content.
                vfc.setArFragment((ArFragment) contentFragment);
                vfc.setContentVisible(defaultPopOutUIEnabled);
                vfc.setScanEnabled(defaultScanUIEnabled);
                controllerFragment = vfc;

                controllerFragment.setInsets(systemWindowPadding);

                transaction.replace(R.id.layar_controller_fragment, controllerFragment);
            }
            VisionFragment vfc = (VisionFragment) controllerFragment;
            vfc.showLayer(layer, uri);


        } else {
            // Geo layers always get a fresh GeoFragment, which receives "layer" and "uri" as its
            // arguments.
            GeoFragment gfc = new GeoFragment();
            gfc.setArguments(args);
            controllerFragment = gfc;

            // set the inset; on the map the bottom inset is 24dp larger
            if (isGoogleMapsAvailable() && contentFragment instanceof MapFragment) {
                Rect rect = new Rect(systemWindowPadding);
                rect.bottom += 24 * getResources().getDisplayMetrics().density;
                controllerFragment.setInsets(rect);
            } else {
                controllerFragment.setInsets(systemWindowPadding);
            }

            transaction.replace(R.id.layar_controller_fragment, controllerFragment);
        }

        // Both branches wire the controller back to this fragment and the current client before
        // the commit.
        controllerFragment.setLayarView(this);
        controllerFragment.setSdkClient(sdkClient);

        transaction.replace(R.id.layar_controller_fragment, controllerFragment);
        transaction.commit();
    }

    /**
     * Opens a layer by its name; see loadLayer.
     */
    public void openLayer(String layerName) {
        loadLayer(layerName, null);
    }

    public void openLayer(Uri uri) {
        String layerName;
        if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
            layerName = uri.getLastPathSegment();
        } else if ("layar".equals(uri.getScheme())) {
            layerName = uri.getAuthority();
        } else if ("ar".equals(uri.getScheme())) {
            String encodedUrl = "ar://" + uri.getAuthority() + uri.getPath();
            layerName = Uri.encode(encodedUrl);
        } else {
            layerName = null;
        }
        loadLayer(layerName, uri);
    }

    /**
     * A cached layer is shown at once without the uri, but a request is still made every time; its
     * callback caches the response again and shows the layer with the uri.
     */
    private void loadLayer(String layerName, Uri uri) {
        if (layers.containsKey(layerName))
            showLayer(layers.get(layerName));
        LayerDetailRequest request = new LayerDetailRequest(layerName);
        request.executeAsync(new LayerLoadCallback(this, uri));
    }

    /**
     * Only a GeoFragment controller has filters; any other controller type makes this throw.
     */
    public void openFilters() {
        if (! (controllerFragment instanceof GeoFragment))
            throw new IllegalStateException("Expected " + GeoFragment.class.getSimpleName() + ", got " + controllerFragment.getClass().getSimpleName());

        ((GeoFragment) controllerFragment).openLayerDetails();
    }

    /**
     * MAP needs the Google Maps classes on the classpath and a GeoFragment controller, otherwise
     * it throws; nothing changes when the requested mode is already shown.
     */
    public void switchViewMode(ViewMode mode) {
        // make sure that we're not in screenshot mode
        dismissScreenshotMode();

        if (mode == ViewMode.MAP) {
            if (!(contentFragment instanceof MapFragment)) {
                if (!isGoogleMapsAvailable())
                    throw new RuntimeException("Map view not supported. Please make sure the Google Services library is added and " +
                            "a Google Map key is added to your AndroidManifest.xml");

                if (!(controllerFragment instanceof GeoFragment))
                    throw new IllegalStateException("Expected " + GeoFragment.class.getSimpleName() + ", got " + controllerFragment.getClass().getSimpleName());

                MapFragment mapFragment = new MapFragment();
                mapFragment.setInsets(systemWindowPadding);
                FragmentManager fragmentManager = getChildFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.layar_content_fragment, mapFragment, "MAP_FRAGMENT");
                contentFragment = mapFragment;
                transaction.commit();
                // The controller gets the same 24dp taller bottom inset that showLayerWithUri
                // gives geo layers over a map.
                Rect rect = new Rect(systemWindowPadding);
                rect.bottom += 24 * getResources().getDisplayMetrics().density;
                controllerFragment.setInsets(rect);
            }
        }

        if (mode == ViewMode.AR) {
            if (!(contentFragment instanceof ArFragment)) {
                contentFragment = createArFragment();
                FragmentManager fragmentManager = this.getChildFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.layar_content_fragment, contentFragment, "AR_FRAGMENT");
                transaction.commit();
                // Restores the plain insets, undoing the extra bottom inset added for the map.
                controllerFragment.setInsets(systemWindowPadding);
            }
        }
    }

    /**
     * Any content other than a MapFragment, including none yet, counts as AR.
     */
    public ViewMode getViewMode() {
        if (contentFragment instanceof MapFragment)
            return ViewMode.MAP;
        return ViewMode.AR;
    }

    /**
     * Only a content fragment that is a FrameCapturer can render a screenshot. Otherwise a
     * toast is shown and the listener, when given, receives null.
     */
    public void createScreenshot(ScreenshotListener screenshotListener) {
        if (!(contentFragment instanceof FrameCapturer)) {
            Toast.makeText(getActivity(), R.string.cant_take_screenshot, Toast.LENGTH_SHORT).show();
            if (screenshotListener != null)
                screenshotListener.onScreenshotReady(null);
            return;
        }
        ((FrameCapturer) contentFragment).captureNextFrame(new ScreenshotCallbackAdapter(this, screenshotListener));
    }

    /**
     * Detaches the previous client from this fragment before attaching the new one; a null
     * argument installs a new default LayarSDKClient, so sdkClient is never null afterwards.
     */
    public void setSdkClient(LayarSDKClient sdkClient) {
        if (this.sdkClient != null) {
            this.sdkClient.setSdkFragment(null);
        }
        this.sdkClient = sdkClient == null ? new LayarSDKClient() : sdkClient;
        this.sdkClient.setSdkFragment(this);

        if (controllerFragment != null) {
            controllerFragment.setSdkClient(this.sdkClient);
        }

    }

    /**
     * Puts the screen into camera scan mode without a layer, reusing an existing ArFragment and
     * VisionFragment the same way as the feature-tracking branch of showLayerWithUri.
     */
    public void openScanMode() {
        // make sure that we're not in screenshot mode
        dismissScreenshotMode();

        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();


        if (!(contentFragment instanceof ArFragment)) {
            contentFragment = createArFragment();
            transaction.replace(R.id.layar_content_fragment, contentFragment, "AR_FRAGMENT");
        }

        if (!(controllerFragment instanceof VisionFragment)) {
            VisionFragment vfc = new VisionFragment();
            vfc.setArFragment((ArFragment) contentFragment);
            vfc.setSdkClient(sdkClient);
            vfc.setContentVisible(defaultPopOutUIEnabled);
            vfc.setScanEnabled(defaultScanUIEnabled);
            controllerFragment = vfc;

            // only apply the insets if we're doing a full replace
            controllerFragment.setInsets(systemWindowPadding);

            transaction.replace(R.id.layar_controller_fragment, controllerFragment);
        }

        controllerFragment.setLayarView(this);
        controllerFragment.setSdkClient(sdkClient);

        // Called before the transaction is committed, on both a reused and a newly built
        // controller.
        controllerFragment.onLayerReady();

        transaction.commit();

        // Signals that no layer is current; since PlayerEventHandler skips null-controller events,
        // sdkClient gets no launch callback from it.
        EventBus.getInstance().postSticky(new LayerChangedEvent(null));

    }

    /**
     * Adds a ShareFlags panel over the content and records it on the back stack as "screenshot",
     * the name dismissScreenshotMode pops; content that can't capture frames only gets a toast.
     */
    public void openScreenshotMode() {
        if (!(contentFragment instanceof FrameCapturer)) {
            Toast.makeText(getActivity(), R.string.cant_take_screenshot, Toast.LENGTH_SHORT).show();
            return;
        }

        ShareFlags sharePanel = new ShareFlags();
        sharePanel.setPadding(systemWindowPadding);

        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.layar_screenshot_fragment, sharePanel);
        transaction.addToBackStack("screenshot");
        transaction.commit();

        if (contentFragment instanceof ArFragment) {
            final ArFragment arFragment = (ArFragment) contentFragment;
            // The radar stays hidden until dismissScreenshotMode shows it again, and the panel
            // reports to this ArFragment.
            arFragment.setRadarHidden(true);
            sharePanel.setListener(arFragment);
        }

        sdkClient.onScreenshotModeOpened();
    }

    /**
     * Does nothing when no controller fragment exists yet.
     */
    public void refreshCurrentLayer() {
        LayerController currentController = getCurrentController();
        if (currentController != null) {
            currentController.forceRefresh();
        }
    }

    /**
     * Returns true only when a "screenshot" back-stack entry was popped; POP_BACK_STACK_INCLUSIVE
     * removes that entry and every entry added after it. The radar is shown again even when
     * nothing was popped.
     */
    private boolean dismissScreenshotMode() {
        if (contentFragment instanceof ArFragment)
            ((ArFragment) contentFragment).setRadarHidden(false);

        // The created check keeps the child fragment manager from being used before onCreate or
        // after onDestroy.
        if (created && getChildFragmentManager().popBackStackImmediate("screenshot", FragmentManager.POP_BACK_STACK_INCLUSIVE)) {
            // A close while ShareFlags.isCapturing is false is logged as a cancelled screenshot
            // for the current layer.
            if (!ShareFlags.isCapturing) {
                Layer currentLayer = getCurrentLayer();
                if (currentLayer != null)
                    LocalyticsHelper.logScreenshotCancelled(currentLayer.getName());
            }
            sdkClient.onScreenshotModeClosed();
            return true;
        }
        return false;
    }

    /**
     * Only scan mode can scan; in any other mode the call is ignored.
     */
    public void triggerScan() {
        if (! (controllerFragment instanceof VisionFragment))
            return;
        ((VisionFragment) controllerFragment).triggerScan();
    }

    /**
     * Stored for future VisionFragments and applied to the current one at once.
     */
    public void setDefaultPopOutUIEnabled(boolean defaultPopOutUIEnabled) {
        this.defaultPopOutUIEnabled = defaultPopOutUIEnabled;
        if (controllerFragment instanceof VisionFragment) {
            VisionFragment vfc = (VisionFragment) controllerFragment;
            vfc.setContentVisible(defaultPopOutUIEnabled);
        }
    }

    /**
     * Same pattern: stored for future VisionFragments and pushed to the current one.
     */
    public void setDefaultScanUIEnabled(boolean defaultScanUIEnabled) {
        this.defaultScanUIEnabled = defaultScanUIEnabled;
        if (controllerFragment instanceof VisionFragment) {
            VisionFragment vfc = (VisionFragment) controllerFragment;
            vfc.setScanEnabled(defaultScanUIEnabled);
        }
    }

    /**
     * Stored for createArFragment and applied to a live ArFragment; when the map is shown it takes
     * effect once AR content is built again.
     */
    public void setShowRadar(boolean showRadar) {
        this.showRadar = showRadar;
        if (contentFragment instanceof ArFragment)
            ((ArFragment) contentFragment).setOverlayEnabled(showRadar);
    }

    public void setPopOutShowPreviewImage(boolean popOutShowPreviewImage) {
        this.popOutShowPreviewImage = popOutShowPreviewImage;
        if (contentFragment instanceof ArFragment)
            ((ArFragment) contentFragment).setShowBackdrops(popOutShowPreviewImage);
    }

    public void setPopOutTrackingEnabled(boolean popOutTrackingEnabled) {
        this.popOutTrackingEnabled = popOutTrackingEnabled;
        if (contentFragment instanceof ArFragment)
            ((ArFragment) contentFragment).setLockTracking(popOutTrackingEnabled);
    }

    public void setPopOutFitContent(boolean popOutFitContent) {
        this.popOutFitContent = popOutFitContent;
        if (contentFragment instanceof ArFragment)
            ((ArFragment) contentFragment).setNodesVisible(popOutFitContent);
    }

    /**
     * Marks the 3D mode as explicit so createArFragment also applies it to later ArFragments.
     */
    public void setPopOut3DModeEnabled(boolean popOut3DModeEnabled) {
        this.popOut3DModeEnabled = popOut3DModeEnabled;
        this.popOut3DModeExplicit = true;
        if (contentFragment instanceof ArFragment)
            ((ArFragment) contentFragment).setDetachTrackingEnabled(this.popOut3DModeEnabled);
    }

    /**
     * Uses the same 0.7f / 0.0f mapping as createArFragment.
     */
    public void setPopOut3DTiltEnabled(boolean popOut3DTiltEnabled) {
        this.popOut3DTiltEnabled = popOut3DTiltEnabled;
        if (contentFragment instanceof ArFragment)
            ((ArFragment) contentFragment).setScaleFactor(popOut3DTiltEnabled ? 0.7f : 0.0f);
    }

    /**
     * Returns false when pop-out is already active or the controller isn't a VisionFragment;
     * otherwise returns what detachLayer reports.
     */
    public boolean triggerPopOut() {
        if (isInPopOutMode())
            return false;

        if (controllerFragment instanceof VisionFragment) {
            return ((VisionFragment) controllerFragment).detachLayer();
        } else {
            return false;
        }
    }

    /**
     * Like triggerPopOut(), but detaches the image named by layerName through detachImage.
     */
    public boolean triggerPopOut(String layerName) {
        if (isInPopOutMode())
            return false;

        if (controllerFragment instanceof VisionFragment) {
            return ((VisionFragment) controllerFragment).detachImage(layerName);
        } else {
            return false;
        }
    }

    /**
     * No effect outside scan mode.
     */
    public void closePopOut() {
        if (controllerFragment instanceof VisionFragment) {
            ((VisionFragment) controllerFragment).closePopOut();
        }
    }

    /**
     * Converts the player's layer, POI and action to SDK types and lets sdkClient veto the action:
     * only when shouldTriggerAction returns true is the action executed, followed by
     * onActionTriggered. A null layer becomes a null SDK layer, while action must not be null.
     */
    @Override
    public void executeAction(Layer20 layer, POI poi, Action action) {
        Layer sdkLayer = layer == null ? null : new Layer(layer.getName(), layer.getTitle(), layer.getIcon());
        Poi sdkPoi = SdkConverter.toSdkPoi(poi);
        com.pelvalia.sdk.data.Action sdkAction = new com.pelvalia.sdk.data.Action(action.getUrl(), action.getLabel(),
                action.getContentType(), action.getActivityType());

        if (sdkClient.shouldTriggerAction(sdkLayer, sdkPoi, sdkAction)) {
            FragmentActionExecutor fae = new FragmentActionExecutor(this);

            // The controller is wired in as intent launcher and layer controller only when it
            // implements IntentLauncher.
            if (controllerFragment instanceof IntentLauncher) {
                fae.setIntentLauncher(controllerFragment);
                fae.setLayerController(getCurrentController());
            }
            fae.executeAction(layer, poi, action);
            sdkClient.onActionTriggered(sdkLayer, sdkPoi, sdkAction);
        }

    }

    /**
     * Order matters: an open screenshot panel is closed first, then the controller gets the press,
     * and sdkClient decides last; true means the press was consumed.
     */
    @Override
    public boolean onBackPressed() {
        if (dismissScreenshotMode()) {
            return true;
        }
        if (controllerFragment instanceof BackPressHandler && ((BackPressHandler) controllerFragment).onBackPressed()) {
            return true;
        }
        return sdkClient.onBackPressed();
    }

    /**
     * Null when no controller fragment has been created yet.
     */
    private LayerController getCurrentController() {
        if (controllerFragment != null) {
            return controllerFragment.getController();
        } else {
            return null;
        }
    }

    /**
     * Builds a new SDK Layer from the controller's layer name, title and icon on each call; null
     * without a controller fragment.
     */
    public Layer getCurrentLayer() {
        LayerController controller = getCurrentController();
        if (controller != null) {
            Layer20 layer = controller.getLayer();
            return new Layer(layer.getName(), layer.getTitle(), layer.getIcon());
        } else {
            return null;
        }
    }


    /*package*/ final Layer20 getActiveLayer() {
        // Without a controller fragment it returns Layer20.createQrCodeLayer() instead of null, so
        // PlayerEventHandler's analytics and callbacks still get a layer object.
        LayerController controller = getCurrentController();
        if (controller == null) {
            return Layer20.createQrCodeLayer();
        }

        return controller.getLayer();
    }

    /*package*/ String getReferenceImageId(POI poi) {
        // Only reference-image anchors carry an id; every other anchor type gives null. poi must
        // not be null.
        if (poi.anchor.getAnchorType() == AnchorType.REFERENCE_IMAGE) {
            final AnchorReferenceImage anchor = (AnchorReferenceImage) poi.anchor;
            return anchor.getReferenceImageId();
        }
        return null;
    }

    /**
     * Item ids 1424 to 1427 must match onOptionsItemSelected. The map/AR item appears only for geo
     * layers when Google Maps is available and offers the mode not currently shown; filters is
     * added for every geo layer.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        if (controllerFragment instanceof GeoFragment) {
            if (isGoogleMapsAvailable()) {
                if (contentFragment instanceof ArFragment) {
                    menu.add(0, 1424, 0, R.string.map_view);
                } else {
                    menu.add(0, 1425, 0, R.string.ar_view);
                }
            }
            menu.add(0, 1426, 0, R.string.filters);
        }
        if (controllerFragment != null && controllerFragment.hasActions()) {
            menu.add(0, 1427, 0, R.string.layer_actions);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Ids this fragment didn't add return false so other handlers can take them.
        switch (item.getItemId()) {
            case 1424:
                switchViewMode(ViewMode.MAP);
                return true;
            case 1425:
                switchViewMode(ViewMode.AR);
                return true;
            case 1426:
                openFilters();
                return true;
            case 1427:
                controllerFragment.showActionsDialog();
                return true;
        }
        return false;
    }

    /**
     * Checks by reflection whether the Google Maps class is on the classpath; any exception, such
     * as ClassNotFoundException, means it is unavailable.
     */
    private static boolean isGoogleMapsAvailable() {
        try {
            // test for Google Maps API
            Class.forName("com.google.android.gms.maps.GoogleMap");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Results are passed on to the controller fragment when one exists.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (controllerFragment != null)
            controllerFragment.onActivityResult(requestCode, resultCode, intent);
    }

    public boolean isInScanMode() {
        return controllerFragment instanceof VisionFragment;
    }

    /**
     * Only AR content can be in pop-out; a map or missing content fragment gives false.
     */
    public boolean isInPopOutMode() {
        if (contentFragment instanceof ArFragment)
            return ((ArFragment) contentFragment).isDetachmentActive();
        return false;
    }

    /**
     * Copies the values into this fragment's own Rect so later changes by the caller have no
     * effect, then pushes them to both child fragments.
     */
    public void setSystemWindowPadding(Rect systemWindowPadding) {
        this.systemWindowPadding.set(systemWindowPadding);

        if (controllerFragment != null)
            controllerFragment.setInsets(this.systemWindowPadding);
        if (contentFragment instanceof ArFragment) {
            ArFragment arfc = (ArFragment) contentFragment;
            arfc.setOverlayBounds(this.systemWindowPadding);
        }
    }

    /**
     * MemoryInfo totals are in kilobytes, so dividing by 1024.0 gives megabytes: a Pss of 51200 is
     * logged as "50.00 MB".
     */
    public static void logMemoryUsage() {
        final Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
        Debug.getMemoryInfo(memoryInfo);
        Log.d("MEMORY_USAGE", String.format("Memory: Pss=%.2f MB, Private=%.2f MB, Shared=%.2f MB", memoryInfo.getTotalPss() / 1024.0,
                memoryInfo.getTotalPrivateDirty() / 1024.0, memoryInfo.getTotalSharedDirty() / 1024.0));
    }

}
