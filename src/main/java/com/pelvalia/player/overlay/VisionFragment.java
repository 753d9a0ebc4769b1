/*
 * Manages the scan-and-track overlay on top of an ArFragment: a scan tap starts a visual search,
 * onResponse turns the result into a running layer or a tip, and the ArFragment's found/lost
 * callbacks keep the tracked counters, trackedImages and trackedLayers up to date. Nearly every UI
 * change is a reused Runnable posted to one Handler, so later events can cancel earlier pending
 * posts with removeCallbacks. Two setup steps must come first: onCreate creates the handler, and
 * setArFragment supplies arFragment. onCreateView creates the views that most other methods then
 * use. Back presses and onLayerReady share the same cleanup steps, but apply them differently.
 */
package com.pelvalia.player.overlay;

import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera.PreviewCallback;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelvalia.camera.CameraRenderManager;
import com.pelvalia.controller.LayerController;
import com.pelvalia.data.IntentLauncher;
import com.pelvalia.data.ReferenceImage;
import com.pelvalia.data.layer.Layer20;
import com.pelvalia.localytics.LocalyticsHelper;
import com.pelvalia.net.ApiRequestTask;
import com.pelvalia.net.LayarResponse;
import com.pelvalia.net.ApiResponseListener;
import com.pelvalia.net.NearbyLayersResponse;
import com.pelvalia.player.EventBus;
import com.pelvalia.player.R;
import com.pelvalia.player.events.ResumeEvent;
import com.pelvalia.player.events.SuspendEvent;
import com.pelvalia.player.ui.TipView;
import com.pelvalia.player.vision.tracking.ReferenceImageTracker;
import com.pelvalia.sdk.data.Layer;
import com.pelvalia.sdk.data.VisualSearchResult;
import com.pelvalia.tracking.LayarTrackingController;
import com.pelvalia.ui.AudioPlayerView;
import com.pelvalia.ui.BackPressHandler;
import com.pelvalia.util.AppServices;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Overlay for visual search and image tracking. trackedImageCount and trackedQrCodeCount are
 * counters updated by the controller callbacks below; the detach overlay hides only once both are zero.
 */
public class VisionFragment extends BaseLayerFragment implements ApiResponseListener, IntentLauncher, StringEventListener, BackPressHandler {
   static final String logTag = VisionFragment.class.getSimpleName();
   /**
    * Created in onCreate. All delayed UI steps go through it, so they run one after another in
    * posting order.
    */
   Handler handler;
   ApiRequestTask searchTask;
   View scanView;
   View detachLayout;
   Toast toast;
   ArFragment arFragment;
   TipView tipView;
   AudioPlayerView audioView;
   /**
    * Layers from the last successful search. onResponse replaces it with the response's list, and
    * clearResults resets it to an empty list.
    */
   List visualResults;
   /**
    * True while a visual search is outstanding. onResponse drops any response that arrives while
    * this is false, and cancelSearch clears it.
    */
   boolean searching;
   /**
    * Incremented by onImageFound and decremented by onImageLost, never below 0; clearResults
    * zeroes it.
    */
   volatile int trackedImageCount;
   /**
    * Incremented by onQrCodeFound and decremented by onQrCodeLost, never below 0; clearResults and
    * clearQrCodes zero it.
    */
   volatile int trackedQrCodeCount;
   /**
    * Keys of images reported found and not yet lost. onFrameUpdated walks this set to report
    * images whose POI nodes appear only after they were found.
    */
   private Set trackedImages;
   /**
    * Image key to the layer reported as tracked for it. An entry means the tracked notification
    * was sent: onFrameUpdated skips such keys, and onImageLost sends the matching loss only for
    * them.
    */
   private Map trackedLayers;
   boolean suspended;
   /**
    * Read from shared preferences in onCreate. Once detachLayer clears it, the stored preference
    * keeps it false on later starts.
    */
   private boolean showDetachTip;
   boolean contentVisible;
   boolean scanEnabled;
   private OnClickListener scanClickListener;
   PreviewCallback previewCallback;
   Runnable backAtPageTipRunnable;
   private Runnable hideTipRunnable;
   Runnable stopTrackingRunnable;
   private Runnable hideScanViewRunnable;
   Runnable showScanViewRunnable;
   Runnable showControlsDelayed;
   private Runnable hideControlsRunnable;
   private Runnable showControlsRunnable;
   private Runnable resultRunnable;
   private View rootView;

   /**
    * Every runnable and listener is created once and reused. This lets handler.removeCallbacks
    * find a pending post by identity and cancel it.
    */
   public VisionFragment() {
      this.visualResults = Collections.emptyList();
      this.searching = false;
      this.trackedImageCount = 0;
      this.trackedQrCodeCount = 0;
      this.trackedImages = new HashSet();
      this.trackedLayers = new HashMap();
      this.suspended = false;
      this.showDetachTip = true;
      this.contentVisible = true;
      this.scanEnabled = true;
      this.scanClickListener = new CaptureClickListener(this);
      this.previewCallback = new FramePreviewCallback(this);
      this.backAtPageTipRunnable = new SceneIdleRunnable(this);
      this.hideTipRunnable = new HideTipRunnable(this);
      this.stopTrackingRunnable = new TrackingStopper(this);
      this.hideScanViewRunnable = new ScanViewHider(this);
      this.showScanViewRunnable = new ScanViewShower(this);
      this.showControlsDelayed = new ControlsShowerAfterDelay(this);
      this.hideControlsRunnable = new ControlsHider(this);
      this.showControlsRunnable = new ControlsShower(this);
      this.resultRunnable = new NoOpRunnable(this);
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.handler = new Handler();
      // Paired with unregister in onDestroy; the SuspendEvent and ResumeEvent handlers only run
      // while registered.
      EventBus.getInstance().register(this);
      // Negated, so the detach tip keeps showing until it has been dismissed once.
      this.showDetachTip = !PreferenceManager.getDefaultSharedPreferences(this.getActivity()).getBoolean("detach_tip_dismissed", false);
   }

   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      this.rootView = inflater.inflate(R.layout.layar_fragment_vision, container, false);
      // Applies insets that arrived before the view existed, because setInsets returns early while
      // rootView is null.
      this.setInsets(this.insets);
      this.scanView = this.rootView.findViewById(R.id.scanView);
      this.scanView.setOnClickListener(this.scanClickListener);
      // setScanEnabled may run before the view exists; its value is applied here.
      if(!this.scanEnabled) {
         this.scanView.setVisibility(View.GONE);
      }

      this.detachLayout = this.rootView.findViewById(R.id.detach_button_layout);
      this.tipView = (TipView)this.rootView.findViewById(R.id.nothing_found_widget);
      this.tipView.setOnClickListener(new DetachClickListener(this));
      this.tipView.setCameraImagePath(this.getColorScanPath());
      // arFragment may not be set yet, so the rotation is only applied when a render manager
      // exists.
      if(this.arFragment != null && this.arFragment.getCameraRenderManager() != null) {
         this.tipView.setCameraRotation(this.arFragment.getCameraRenderManager().isPortrait());
      }

      this.audioView = (AudioPlayerView)this.rootView.findViewById(R.id.audio_view);
      this.audioView.setStateListener(new PlayerUiListener(this));
      ToolbarClickListener detachClickListener = new ToolbarClickListener(this);
      this.rootView.findViewById(R.id.detach_button).setOnClickListener(detachClickListener);
      this.rootView.findViewById(R.id.detach_text).setOnClickListener(detachClickListener);
      return this.rootView;
   }

   /**
    * The hides are posted rather than run directly, so they run after any show runnables already
    * queued on the handler.
    */
   public void onEvent(SuspendEvent event) {
      this.suspended = true;
      this.handler.post(this.hideScanViewRunnable);
      this.handler.post(this.hideControlsRunnable);
   }

   public void onEvent(ResumeEvent event) {
      this.suspended = false;
      // Worked out before the view check; with no view, nothing is posted at all.
      boolean detached = this.arFragment != null && this.arFragment.isDetachmentActive();
      if(this.getView() == null) {
         return;
      }

      // The scan view comes back only when nothing is tracked and no pop-out is active; in any
      // other case the controls are shown instead.
      if(!detached && this.trackedQrCodeCount == 0 && this.trackedImageCount == 0) {
         this.handler.post(this.showScanViewRunnable);
      } else {
         this.handler.post(this.showControlsRunnable);
      }

   }

   @Override
   public boolean onBackPressed() {
      // Each step runs in turn and the chain stops at the first one that reports it acted, so one
      // press undoes one piece of state. For example, with a tip shown and a search running, the
      // first press only hides the tip and the second press cancels the search.
      return this.hideTip() || this.cancelSearch() || this.stopAudio() || this.closePopOut() || this.clearResults() || this.clearQrCodes();
   }

   public boolean detachLayer() {
      boolean result = false;
      // closePopOut posts showScanViewRunnable with a 500 ms delay. The removals below run after
      // it, so that post is dropped as well.
      if(this.arFragment != null && this.arFragment.isDetachmentActive()) {
         this.closePopOut();
      }

      // Pending tip, scan view, stop-tracking and controls callbacks are dropped so none of them
      // undoes the detached state.
      this.handler.removeCallbacks(this.backAtPageTipRunnable);
      this.handler.removeCallbacks(this.showScanViewRunnable);
      this.handler.removeCallbacks(this.stopTrackingRunnable);
      this.handler.removeCallbacks(this.showControlsDelayed);
      if(this.arFragment != null) {
         // The analytics reference is "track" when tracked images exist and "scan" otherwise.
         LocalyticsHelper.logMenuClickWithRef("ar_view", this.arFragment.hasTrackedImages()?"track":"scan", "detach");
         boolean detached = this.arFragment.detachTrackedImages();
         ImageView detachButton = (ImageView)this.detachLayout.findViewById(R.id.detach_button);
         detachButton.setImageResource(R.drawable.layar_detach_close);
         // On the first detach the tip is hidden and the dismissal is stored, so later
         // updateDetachButton calls no longer show it.
         if(this.showDetachTip) {
            this.rootView.findViewById(R.id.detach_tip).setVisibility(View.GONE);
            this.showDetachTip = false;
            PreferenceManager.getDefaultSharedPreferences(this.getActivity()).edit().putBoolean("detach_tip_dismissed", true).commit();
         }

         // key of the first reference image with POI nodes
         String imageKey = null;

         // Finds the first reference image whose scene key has POI nodes. If none has any,
         // imageKey stays null and null is passed to onPopOutTriggered.
         for(Iterator it = this.arFragment.getReferenceImages().iterator(); it.hasNext(); imageKey = null) {
            ReferenceImage image = (ReferenceImage)it.next();
            if(this.arFragment.hasPoiNodes(this.arFragment.toSceneKey(image.key))) {
               imageKey = image.key;
               break;
            }
         }

         this.sdkClient.onPopOutTriggered(this.sdkClient.getSdkFragment().getCurrentLayer(), imageKey);
         this.sdkClient.onContentVisible(true);
         this.updateDetachButton(true);
         // The gestures tip is posted on detachLayout to run 800 ms later, after the button has
         // already switched to the close icon.
         this.detachLayout.postDelayed(new DetachGesturesTip(this), 800L);
         // Stays false when arFragment is null.
         result = detached;
      }

      return result;
   }

   /**
    * Requires arFragment to be set. It detaches only the given image, and the analytics and button
    * update happen only when arFragment reports success.
    */
   public boolean detachImage(String imageKey) {
      if(this.arFragment.isDetachmentActive()) {
         this.closePopOut();
      }

      this.handler.removeCallbacks(this.backAtPageTipRunnable);
      this.handler.removeCallbacks(this.showScanViewRunnable);
      this.handler.removeCallbacks(this.stopTrackingRunnable);
      this.handler.removeCallbacks(this.showControlsDelayed);
      // The mode is read before the detach call, so it reflects the tracking state as it was
      // before detaching.
      String mode = this.arFragment.hasTrackedImages()?"track":"scan";
      if(this.arFragment.detachImage(this.arFragment.toSceneKey(imageKey))) {
         LocalyticsHelper.logMenuClickWithRef("ar_view", mode, "detach");
         this.updateDetachButton(true);
         return true;
      } else {
         return false;
      }
   }

   /**
    * Returns false and does nothing unless a pop-out is active. Otherwise it hides the content,
    * schedules the scan view, ends the detachment, restores the detach icon, reports the close and
    * cancels any toast.
    */
   public boolean closePopOut() {
      if(this.arFragment != null && this.arFragment.isDetachmentActive()) {
         this.sdkClient.onContentVisible(false);
         this.handler.postDelayed(this.showScanViewRunnable, 500L);
         String imageKey = null;
         // Same search as in detachLayer: the first reference image with POI nodes, or null if
         // there is none.
         Iterator it = this.arFragment.getReferenceImages().iterator();

         while(it.hasNext()) {
            ReferenceImage image = (ReferenceImage)it.next();
            if(this.arFragment.hasPoiNodes(this.arFragment.toSceneKey(image.key))) {
               imageKey = image.key;
               break;
            }
         }

         LocalyticsHelper.logMenuClick("ar_view", "detached");
         this.arFragment.stopDetachment();
         ImageView detachButton = (ImageView)this.detachLayout.findViewById(R.id.detach_button);
         detachButton.setImageResource(R.drawable.layar_detach);
         this.sdkClient.onPopOutClosed(this.sdkClient.getSdkFragment().getCurrentLayer(), imageKey);
         if(this.toast != null) {
            this.toast.cancel();
            this.toast = null;
         }

         return true;
      } else {
         return false;
      }
   }

   /**
    * Runs the same path as tapping the scan view. It does nothing until onCreateView has set
    * scanView.
    */
   public boolean triggerScan() {
      if(this.scanView != null) {
         this.scanClickListener.onClick(this.scanView);
         return false;
      } else {
         return false;
      }
   }

   private boolean stopAudio() {
      if(this.audioView != null && this.audioView.getVisibility() == View.VISIBLE) {
         this.audioView.stop();
         return true;
      } else {
         return false;
      }
   }

   /**
    * Acts only while a QR code is counted. It zeroes the counter, turns tracking off and restores
    * the scan view without a delay.
    */
   private boolean clearQrCodes() {
      if(this.trackedQrCodeCount > 0) {
         this.arFragment.setTrackingEnabled(false);
         this.trackedQrCodeCount = 0;
         this.showScanViewRunnable.run();
         this.detachLayout.setVisibility(View.GONE);
         this.updateWatermark(false);
         return true;
      } else {
         return false;
      }
   }

   /**
    * Returns false when no layer controller is running, so the back chain moves on to
    * clearQrCodes. Otherwise it removes every tracking target and zeroes both counters, even for
    * images that are still tracked.
    */
   private boolean clearResults() {
      if(this.getController() != null) {
         this.startLayer(null);
         this.visualResults = Collections.emptyList();
         this.getTrackingController().removeAllTargets();
         this.arFragment.setTrackingEnabled(false);
         this.trackedImageCount = 0;
         this.trackedQrCodeCount = 0;
         return true;
      } else {
         return false;
      }
   }

   private boolean hideTip() {
      if(this.tipView != null && this.tipView.isShown()) {
         this.tipView.hide();
         this.showScanViewRunnable.run();
         this.detachLayout.setVisibility(View.GONE);
         this.updateWatermark(false);
         return true;
      } else {
         return false;
      }
   }

   /**
    * Returns false when no search is outstanding. cancel(true) asks the task to interrupt, and the
    * camera and tracking are turned off whether or not a task exists.
    */
   private boolean cancelSearch() {
      if(!this.searching) {
         return false;
      } else {
         if(this.searchTask != null) {
            this.searchTask.cancel(true);
         }

         this.arFragment.setCameraEnabled(false);
         this.arFragment.setTrackingEnabled(false);
         // While a layer controller is running, the scan view and the watermark are left as they
         // are.
         if(this.getController() == null) {
            this.showScanViewRunnable.run();
            this.detachLayout.setVisibility(View.GONE);
            this.updateWatermark(false);
         }

         this.searching = false;
         return true;
      }
   }

   @Override
   public void onDestroy() {
      EventBus.getInstance().unregister(this);
      super.onDestroy();
   }

   /**
    * Most methods use arFragment without a null check, so this must run before callbacks or back
    * presses reach this fragment.
    */
   public void setArFragment(ArFragment arFragment) {
      this.arFragment = arFragment;
      // Registers this fragment as a listener on arFragment; the found, lost and frame callbacks
      // below depend on that.
      arFragment.addListener(this);
   }

   public CameraRenderManager getRenderManager() {
      return this.arFragment.getCameraRenderManager();
   }

   public LayarTrackingController getTrackingController() {
      return this.arFragment.getTrackingController();
   }

   @Override
   public void onResponse(LayarResponse layarResponse) {
      Log.d(logTag, "handleResponse()");
      NearbyLayersResponse response = (NearbyLayersResponse)layarResponse;
      // A response that arrives after cancelSearch, or while no search is outstanding, is ignored
      // entirely.
      if(!this.searching) {
         return;
      }

      this.searchTask = null;
      this.searching = false;
      // Each Layer20 becomes an SDK result carrying its reference-image keys. For example, two
      // layers with three images and one image give two results holding 3 keys and 1 key.
      VisualSearchResult[] results = new VisualSearchResult[response.layers.size()];

      for(int i = 0; i < results.length; ++i) {
         Layer20 layer = (Layer20)response.layers.get(i);
         Layer sdkLayer = new Layer(layer.getName(), layer.getTitle(), layer.getIcon());
         String[] keys = new String[layer.referenceImages.length];

         for(int j = 0; j < keys.length; ++j) {
            keys[j] = layer.referenceImages[j].key;
         }

         results[i] = new VisualSearchResult(sdkLayer, keys);
      }

      // sdkClient hears about every handled response, errors included, before any UI change is
      // made.
      this.sdkClient.onVisualSearchResult(response.getErrorCode(), response.getErrorMessage(), results);
      String message;
      if(!response.isSuccess()) {
         // Error code -1 is not logged. Codes -1 and -2 both show the no-connection text, and any
         // other code shows the server's message, or a generic text when that message is null.
         if(response.getErrorCode() != -1) {
            LocalyticsHelper.logScanLayer(response.getErrorCode(), false, 0);
         }

         switch(response.getErrorCode()) {
         case -2:
         case -1:
            message = this.getString(R.string.no_connection_message);
            break;
         default:
            message = response.getErrorMessage();
            if(message == null) {
               message = this.getString(R.string.status_something_went_wrong);
            }
         }

         Toast.makeText(this.getActivity(), message, Toast.LENGTH_SHORT).show();
         this.showScanViewRunnable.run();
         this.detachLayout.setVisibility(View.GONE);
         this.updateWatermark(false);
      } else {
         this.visualResults = response.layers;
         boolean empty = response.layers.isEmpty();
         LocalyticsHelper.logScanLayer(response.getErrorCode(), !empty, response.layers.size());
         if(empty) {
            // The tip is shown only when no image and no QR code is tracked and sdkClient
            // agrees.
            if(this.trackedQrCodeCount == 0 && this.trackedImageCount == 0) {
               // The colour scan file is passed so sdkClient can decide. Tracking is turned off
               // while the tip shows.
               if(this.sdkClient.shouldShowNoResultsFound(new File(this.getColorScanPath()))) {
                  this.arFragment.setTrackingEnabled(false);
                  this.tipView.showNextTip();
               } else {
                  this.showScanViewRunnable.run();
                  this.detachLayout.setVisibility(View.GONE);
                  this.updateWatermark(false);
               }
            }
         } else {
            if(this.trackedQrCodeCount == 0 && this.trackedImageCount == 0) {
               // backAtPageTipRunnable is posted again after 2 s only when no image and no QR code
               // is tracked.
               this.handler.postDelayed(this.backAtPageTipRunnable, 2000L);
            }

            // Only the first result is launched. For example, with three layers returned, get(0)
            // starts and the other two stay in visualResults.
            this.showLayer((Layer20)this.visualResults.get(0), null);
         }
      }

      // Reached for every response that was not dropped, so the camera is always off once a search
      // completes.
      this.arFragment.setCameraEnabled(false);
   }

   public void showLayer(Layer20 layer, Uri uri) {
      // Launching a layer that is not among the current results drops those results; launching one
      // of them keeps the list.
      if(!this.visualResults.contains(layer)) {
         this.visualResults.clear();
      }

      this.startLayer(new ReferenceImageTracker(layer, this.getTrackingController(), AppServices.requireInstance().getLocationProvider()), uri);
      this.getController().setActionHandler(this.layarView);
      LocalyticsHelper.logLayerLaunch(layer, "ar_view", null);
   }

   @Override
   protected void startLayer(LayerController controller, Uri uri, boolean flag) {
      super.startLayer(controller, uri, flag);
      if(this.handler != null) {
         this.handler.removeCallbacks(this.showControlsRunnable);
         this.handler.removeCallbacks(this.showControlsDelayed);
      }

      if(this.scanView != null) {
         // A null controller means the layer was torn down, so the scan view returns; a real
         // controller hides it.
         if(controller == null) {
            this.showScanViewRunnable.run();
         } else {
            this.scanView.setVisibility(View.GONE);
         }

         this.updateDetachButton(true);
         this.detachLayout.setVisibility(View.GONE);
         // The watermark is on exactly while a controller runs.
         this.updateWatermark(controller != null);
      }

      this.arFragment.setCameraEnabled(false);
   }

   @Override
   public void onPause() {
      super.onPause();
      // Cancels any in-flight search task when the fragment pauses.
      if(this.searchTask != null) {
         this.searchTask.cancel(true);
      }

   }

   @Override
   public void onImageFound(String imageKey) {
      // The counter and the key set change even before onCreate; without a handler, no UI step is
      // scheduled.
      ++this.trackedImageCount;
      this.arFragment.setTrackingEnabled(false);
      this.trackedImages.add(imageKey);
      if(this.handler != null) {
         // Cancels every pending scan-view, tip, stop-tracking and delayed-controls post,
         // including the several copies that onFrameUpdated may have queued.
         this.handler.removeCallbacks(this.backAtPageTipRunnable);
         this.handler.removeCallbacks(this.showScanViewRunnable);
         this.handler.removeCallbacks(this.stopTrackingRunnable);
         this.handler.removeCallbacks(this.showControlsDelayed);
         this.handler.post(this.hideScanViewRunnable);
         this.handler.post(this.hideTipRunnable);
         // Controls and the tracked notification are sent only for images with POI nodes. Images
         // whose nodes appear later are picked up by onFrameUpdated.
         if(this.arFragment.hasPoiNodes(imageKey)) {
            this.handler.post(this.showControlsRunnable);
            Layer layer = this.sdkClient.getSdkFragment().getCurrentLayer();
            this.handler.post(new ReferenceImageTrackedNotifier(this, layer, imageKey));
            // Remembered so onImageLost reports the loss with the layer that was current when the image
            // was tracked.
            this.trackedLayers.put(imageKey, layer);
            this.sdkClient.onContentVisible(true);
         }
      }

   }

   @Override
   public void onImageLost(String imageKey) {
      // The clamp matters because clearResults can zero the counter while images are tracked. A
      // later onImageLost would then take it to -1.
      --this.trackedImageCount;
      this.trackedImages.remove(imageKey);
      // A loss is reported only for an image whose tracking was reported, which keeps the tracked
      // and lost notifications paired.
      if(this.trackedLayers.containsKey(imageKey)) {
         Layer layer = (Layer)this.trackedLayers.remove(imageKey);
         this.handler.post(new ReferenceImageLostNotifier(this, layer, imageKey));
      }

      if(this.trackedImageCount < 0) {
         this.trackedImageCount = 0;
      }

      // The overlay stays while an image or a QR code is tracked, a pop-out is active or the
      // scan view is visible.
      if(this.trackedImageCount != 0 || this.trackedQrCodeCount != 0 || this.arFragment.isDetachmentActive() || this.scanView.getVisibility() == View.VISIBLE) {
         return;
      }

      // With POI nodes, the controls return after 500 ms and the scan view after 4 s. Without
      // them, the scan view returns after 1 s. onImageFound cancels all of these if another image
      // shows up first.
      if(this.arFragment.hasPoiNodes(imageKey)) {
         this.handler.postDelayed(this.showControlsDelayed, 500L);
         this.handler.postDelayed(this.showScanViewRunnable, 4000L);
      } else {
         this.handler.postDelayed(this.showScanViewRunnable, 1000L);
      }

      this.sdkClient.onContentVisible(false);
   }

   @Override
   public void onFrameUpdated() {
      // Reports each tracked key that is not yet in trackedLayers but now has POI nodes, with the
      // layer prefix stripped. Recording the key means it is reported only once.
      Iterator it = this.trackedImages.iterator();

      while(it.hasNext()) {
         String imageKey = (String)it.next();
         if(!this.trackedLayers.containsKey(imageKey) && this.arFragment.hasPoiNodes(imageKey)) {
            Layer layer = this.sdkClient.getSdkFragment().getCurrentLayer();
            this.sdkClient.onReferenceImageTracked(layer, this.stripLayerPrefix(layer, imageKey));
            this.trackedLayers.put(imageKey, layer);
         }
      }

      if(this.arFragment.hasVisiblePois()) {
         this.handler.post(this.showControlsRunnable);
         this.sdkClient.onContentVisible(true);
      }

      // Each call with nothing tracked adds another delayed post. removeCallbacks in onImageFound
      // or detachLayer clears all of them at once.
      if(this.trackedImageCount == 0 && this.trackedQrCodeCount == 0 && !this.arFragment.isDetachmentActive()) {
         this.handler.postDelayed(this.showScanViewRunnable, 1000L);
      }

   }

   @Override
   public void onQrCodeFound(String key, String content) {
      // Unlike onImageFound, there is no POI check and no controls step. An outstanding search
      // only loses the camera; searching stays true, so its response is still handled.
      ++this.trackedQrCodeCount;
      this.handler.removeCallbacks(this.backAtPageTipRunnable);
      this.handler.removeCallbacks(this.showScanViewRunnable);
      this.handler.removeCallbacks(this.stopTrackingRunnable);
      this.handler.post(this.hideScanViewRunnable);
      this.handler.post(this.hideTipRunnable);
      if(this.searching) {
         this.arFragment.setCameraEnabled(false);
      }

   }

   @Override
   public void onQrCodeLost(String key, String content) {
      --this.trackedQrCodeCount;
      if(this.trackedQrCodeCount < 0) {
         this.trackedQrCodeCount = 0;
      }

      // Restarts the stop timer so tracking stops 4.2 s after the latest loss. For example, losses
      // at 0 s and 2 s give a single stop at 6.2 s.
      this.handler.removeCallbacks(this.stopTrackingRunnable);
      this.handler.postDelayed(this.stopTrackingRunnable, 4200L);
      if(this.trackedImageCount == 0 && this.trackedQrCodeCount == 0) {
         this.handler.postDelayed(this.showScanViewRunnable, 1000L);
      }

   }

   @Override
   protected AudioPlayerView audioPlayerView() {
      return this.audioView;
   }

   /**
    * Prefers the external cache and falls back to the internal cache when getExternalCacheDir
    * returns null. TipView and shouldShowNoResultsFound both read this same path.
    */
   final String getColorScanPath() {
      File externalDir = this.getActivity().getExternalCacheDir();
      File cacheDir;
      if(externalDir == null) {
         cacheDir = this.getActivity().getCacheDir();
      } else {
         cacheDir = externalDir;
      }

      // Concatenation uses File's path string; for example, a cache dir /c gives
      // /c/scan_color.jpg.
      return cacheDir + "/scan_color.jpg";
   }

   /**
    * Same directory choice as getColorScanPath, with a different file name.
    */
   final String getScanPath() {
      File externalDir = this.getActivity().getExternalCacheDir();
      File cacheDir;
      if(externalDir == null) {
         cacheDir = this.getActivity().getCacheDir();
      } else {
         cacheDir = externalDir;
      }

      return cacheDir + "/scan.jpg";
   }

   @Override
   public void onLayerReady() {
      super.onLayerReady();
      this.stopAudio();
      this.clearResults();
      this.clearQrCodes();
      this.hideTip();
   }

   @Override
   public void setInsets(Rect rect) {
      super.setInsets(rect);
      if(this.rootView == null) {
         return;
      }

      // A positive inset shows a spacer of exactly that height, and zero or less hides it. For
      // example, a top inset of 48 px gives a 48 px spacer and 48 px of top padding on
      // overlay_layout.
      if(this.insets.top > 0) {
         View topPadding = this.rootView.findViewById(R.id.top_padding);
         LayoutParams topParams = topPadding.getLayoutParams();
         topParams.height = this.insets.top;
         topPadding.setLayoutParams(topParams);
         topPadding.setVisibility(View.VISIBLE);
      } else {
         this.rootView.findViewById(R.id.top_padding).setVisibility(View.GONE);
      }

      if(this.insets.bottom > 0) {
         View bottomPadding = this.rootView.findViewById(R.id.bottom_padding);
         LayoutParams bottomParams = bottomPadding.getLayoutParams();
         bottomParams.height = this.insets.bottom;
         bottomPadding.setLayoutParams(bottomParams);
         bottomPadding.setVisibility(View.VISIBLE);
      } else {
         this.rootView.findViewById(R.id.bottom_padding).setVisibility(View.GONE);
      }

      this.rootView.findViewById(R.id.overlay_layout).setPadding(0, this.insets.top, 0, this.insets.bottom);
   }

   /**
    * The overlay holds the detach controls and their tip; it shows while content is up and hides
    * while the scan view is shown.
    */
   final void setOverlayVisible(boolean visible) {
      this.rootView.findViewById(R.id.overlay_layout).setVisibility(visible ? View.VISIBLE : View.GONE);
   }

   /**
    * The icon follows the detachment state, not the argument. Collapsed hides the label and the
    * tip on a transparent background; expanded shows them on black at alpha 128 of 255.
    */
   final void updateDetachButton(boolean collapsed) {
      int iconRes;
      if(this.arFragment != null && this.arFragment.isDetachmentActive()) {
         iconRes = R.drawable.layar_detach_close;
      } else {
         iconRes = R.drawable.layar_detach;
      }

      ImageView detachButton = (ImageView)this.detachLayout.findViewById(R.id.detach_button);
      detachButton.setImageResource(iconRes);
      if(collapsed) {
         this.detachLayout.setBackgroundColor(Color.TRANSPARENT);
         this.detachLayout.findViewById(R.id.detach_text).setVisibility(View.GONE);
         this.rootView.findViewById(R.id.detach_tip).setVisibility(View.GONE);
      } else {
         this.detachLayout.setBackgroundColor(Color.argb(128, 0, 0, 0));
         this.detachLayout.findViewById(R.id.detach_text).setVisibility(View.VISIBLE);
         // The tip appears only until it has been dismissed once; tapping it hides just that view.
         if(this.showDetachTip) {
            View tip = this.rootView.findViewById(R.id.detach_tip);
            tip.setVisibility(View.VISIBLE);
            tip.setOnClickListener(new ViewHideClickListener(this, tip));
         }

      }
   }

   /**
    * Hiding only hides the detach overlay. Showing reruns showControlsRunnable only when POIs are visible.
    */
   public void setContentVisible(boolean visible) {
      // The flag is recorded even while detachLayout is still null.
      this.contentVisible = visible;
      if(!visible) {
         if(this.detachLayout != null) {
            this.detachLayout.setVisibility(View.GONE);
         }
      } else if(this.arFragment != null && this.arFragment.hasVisiblePois()) {
         this.showControlsRunnable.run();
      }

   }

   public void setScanEnabled(boolean enabled) {
      // Enabling only records the flag, and nothing is shown until a later show step runs.
      this.scanEnabled = enabled;
      if(!enabled) {
         this.hideScanViewRunnable.run();
      }

   }

   // Removes the "<layer name>_" prefix from a reference image key.
   String stripLayerPrefix(Layer layer, String imageKey) {
      // For example, with name "museum", the key "museum_poster1" gives "poster1" and "museum_"
      // gives "", while "poster1" comes back unchanged.
      String name = layer.getName();
      if(!TextUtils.isEmpty(imageKey) && !TextUtils.isEmpty(name) && imageKey.startsWith(name + "_") && imageKey.length() >= 1 + name.length()) {
         StringBuilder builder = new StringBuilder(imageKey);
         builder.delete(0, name.length() + 1);
         return builder.toString();
      } else {
         return imageKey;
      }
   }
}
