package com.pelvalia.sdk;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

import com.pelvalia.sdk.data.Action;
import com.pelvalia.sdk.data.Layer;
import com.pelvalia.sdk.data.Poi;
import com.pelvalia.sdk.data.VisualSearchResult;

import java.io.File;

/**
 * Client callbacks for Layar SDK.
 * <p>
 * Use this handler to customize behavior of various
 * Layar SDK actions. 
 */
public class LayarSDKClient {

    /**
     * Set through setSdkFragment; null until the SDK attaches this client.
     */
    private LayarSDKFragment sdkFragment;
    
    /**
     * Does nothing by default; override to use the recognized QR code text.
     */
    public void onQRCodeRecognized(String data) {
    	
    }
    
    /**
     * Called when the user takes a photo in the Layar camera.
     *
     * @param imageFile camera photo
     * @return true to perform visual search, false otherwise
     */
    public boolean shouldPerformVisualSearch(File imageFile) {
        // Default searches every photo.
        return true;
    }

    /**
     * Called when the visual search has ended. Check the resultCode to see if there
     * was a valid response or not.
     *
     * @param resultCode result of the search
     * @param query the query id
     * @param visualSearchResults an array of VisualSearchResult objects
     */
    public void onVisualSearchResult(int resultCode, String query, VisualSearchResult[] visualSearchResults) {
    }

    /**
     * Returns true by default; override to return false for a given photo.
     */
    public boolean shouldShowNoResultsFound(File imageFile) {
        return true;
    }
	
    /**
     * Called every time a layer is launched.
     *
     * @param layer the launched layer
     * @param source identifies how the layer was launched
     */
    public void onLayerLaunched(Layer layer, String source) {
    }
	
    /**
     * Called when tracking of a reference image starts.
     *
     * @param layer the layer on which this method was called
     * @param referenceImage the tracked reference image
     */
    public void onReferenceImageTracked(Layer layer, String referenceImage) {        
    }
	
    /**
     * Called when a reference image is no longer being tracked.
     *
     * @param layer the layer which was being tracked
     * @param referenceImage the lost reference image
     */
    public void onReferenceImageLost(Layer layer, String referenceImage) {
    }
	
    /**
     * Called when a POI's augment is made visible to the user.
     */
    public void onAugmentShown(Layer layer, Poi poi) {
    }
	
    /**
     * Called when the user clicks on a POI's augment (for example a POI's icon).
     */
    public void onAugmentClicked(Layer layer, Poi poi) {
    }
	
    /**
     * Called when an augment becomes the focused augment.
     */
    public void onAugmentFocused(Layer layer, Poi poi) {
    }
	
    /**
     * Called when the visibility of the full-screen content in the Layar Player changes.
     * 
     * @param visible true if the content is visible, false if it is not visible.
     */
    public void onContentVisible(boolean visible) {
    }
	
    /**
     * Called when a video begins playing. 
     */
    public void onVideoPlaybackStarted(Layer layer, Poi poi) {
    }
	
    /**
     * Called to request if an action should be triggered inside the Layar Player.
     * 
     * You can respond with 'false' to this method if you want to disable the action's 
     * behaviour. 
     * 
     * @return whether the action should be triggered or not
     */
    public boolean shouldTriggerAction(Layer layer, Poi poi, Action action) {
        // Default lets every action run.
        return true;
    }
	
    /**
     * Called when an action is triggered.
     */
    public void onActionTriggered(Layer layer, Poi poi, Action action) {
    }
	
    /**
     * Called when a pop-out is triggered.
     * 
     * @param layer
     *            the layer
     * @param url
     *            the url which is opened in the pop-out
     */
    public void onPopOutTriggered(Layer layer, String url) {
    }
	
    /**
     * Called when the user closes a pop-out.
     *
     * @param layer the layer
     * @param url the url which is opened in the pop-out
     */
    public void onPopOutClosed(Layer layer, String url) {
    }
	
    /**
     * Called after the fragment adds its items, on a cleared menu, both when the menu is created
     * and each time it is prepared. Items added here are not duplicated across calls.
     */
    public void onCreateOptionsMenu(Menu menu) {
    }
	
    /**
     * Receives only items the fragment did not handle. Return true when the item is handled; the
     * default handles none.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }
	
    /**
     * @return {@code true} if handled
     */
    public boolean onBackPressed() {
        // Default leaves back handling to the SDK.
        return false;
    }
	
    /**
     * Called if screenshot mode is opened.
     */
    public void onScreenshotModeOpened() {
    }
	
    /**
     * Counterpart of onScreenshotModeOpened; does nothing by default.
     */
    public void onScreenshotModeClosed() {
    }
	
    /**
     * May return null before the SDK attaches this client to a fragment.
     */
    public LayarSDKFragment getSdkFragment() {
        return sdkFragment;
    }
	
    void setSdkFragment(LayarSDKFragment sdkFragment) {
        this.sdkFragment = sdkFragment;
    }
	
    /**
     * Provides the icon resource for this app.
     * <p>
     * Default implementation returns the application icon.
     */
    public int getIconResource(Context context) {
        // Same icon LayarSDK.initialize passes to PlayerConfig; override to supply a different
        // resource.
        return context.getApplicationInfo().icon;
    }
}
