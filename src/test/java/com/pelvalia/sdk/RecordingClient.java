/*
 * Serves as the LayarSDKClient for the player tests. Each callback the player makes appends one
 * line to calls, so a test can compare the whole list in order. open runs the usual start: the
 * host opens the layer with this client, the device is placed at the example location, and the
 * player runs long enough for POIs to load. shouldTriggerAction answers according to vetoing,
 * which a test turns on to block actions.
 */
package com.pelvalia.sdk;

import android.view.Menu;
import android.view.MenuItem;

import com.pelvalia.PlayerHost;
import com.pelvalia.sdk.data.Action;
import com.pelvalia.sdk.data.Layer;
import com.pelvalia.sdk.data.Poi;
import com.pelvalia.sdk.data.VisualSearchResult;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A host's client for the job tests: notes each callback it gets in calls, in order (a POI as its
 * id, null for none), adds one menu item ("Host item", id 7), and lets actions run unless vetoing.
 */
public class RecordingClient extends LayarSDKClient {

    /**
     * Each line is a keyword followed by its details, such as "should cw2 tel:+15555550123" or
     * "tracked citywalk:image".
     */
    public final List<String> calls = new ArrayList<String>();
    public boolean vetoing;

    /** Opens the layer with this client at the example place, its POIs loaded. */
    public RecordingClient open(PlayerHost host, String layer) throws Exception {
        host.open(this, layer);
        host.setLocation(PlayerHost.LAT, PlayerHost.LON);
        host.run(3000);
        return this;
    }

    /** How many calls begin so. */
    public int count(String prefix) {
        int n = 0;
        // Loops over a copy of calls, so lines added during the count don't disturb the loop; for
        // [focused cw1, focused cw2, clicked cw1], count("focused") returns 2.
        for (String call : new ArrayList<String>(calls)) {
            n += call.startsWith(prefix) ? 1 : 0;
        }
        return n;
    }

    private static String id(Poi poi) {
        // A null POI is printed as the text null once it is concatenated into a line.
        return poi == null ? null : poi.getId();
    }

    @Override
    public boolean shouldPerformVisualSearch(File imageFile) {
        calls.add("search " + imageFile.getName());
        // Returning true lets the visual search go ahead.
        return true;
    }

    @Override
    public void onVisualSearchResult(int resultCode, String query, VisualSearchResult[] results) {
        StringBuilder found = new StringBuilder("result " + resultCode);
        for (VisualSearchResult result : results) {
            // Each result adds a space, its layer name, a colon and its comma-joined reference
            // image keys, so with no results the line holds only the result code.
            found.append(' ').append(result.getLayer().getName()).append(':').append(String.join(",", result.getReferenceImageKeys()));
        }
        calls.add(found.toString());
    }

    @Override
    public boolean shouldShowNoResultsFound(File imageFile) {
        calls.add("no results " + imageFile.getName());
        return true;
    }

    @Override
    public void onLayerLaunched(Layer layer, String source) {
        calls.add("launched " + layer.getName());
    }

    @Override
    public void onReferenceImageTracked(Layer layer, String referenceImage) {
        calls.add("tracked " + layer.getName() + ":" + referenceImage);
    }

    @Override
    public void onReferenceImageLost(Layer layer, String referenceImage) {
        calls.add("lost " + layer.getName() + ":" + referenceImage);
    }

    @Override
    public void onAugmentFocused(Layer layer, Poi poi) {
        calls.add("focused " + id(poi));
    }

    @Override
    public void onAugmentClicked(Layer layer, Poi poi) {
        calls.add("clicked " + id(poi));
    }

    @Override
    public void onContentVisible(boolean visible) {
        calls.add("visible " + visible);
    }

    @Override
    public boolean shouldTriggerAction(Layer layer, Poi poi, Action action) {
        calls.add("should " + id(poi) + " " + action.getUrl());
        // The client is asked before each action; while vetoing is set, returning false stops the
        // action, and ActionsTest then sees no action line.
        return !vetoing;
    }

    @Override
    public void onActionTriggered(Layer layer, Poi poi, Action action) {
        calls.add("action " + id(poi) + " " + action.getUrl());
    }

    @Override
    public void onQRCodeRecognized(String data) {
        calls.add("qr " + data);
    }

    @Override
    public void onPopOutTriggered(Layer layer, String url) {
        calls.add("pop-out " + layer.getName() + ":" + url);
    }

    @Override
    public void onPopOutClosed(Layer layer, String url) {
        calls.add("pop-out closed " + layer.getName() + ":" + url);
    }

    @Override
    public void onScreenshotModeOpened() {
        calls.add("screenshot opened");
    }

    @Override
    public void onScreenshotModeClosed() {
        calls.add("screenshot closed");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu) {
        // Group 0, item id 7, order 0.
        menu.add(0, 7, 0, "Host item");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        calls.add("item " + item.getTitle());
        // Returning true marks the item as handled by the client.
        return true;
    }

    @Override
    public boolean onBackPressed() {
        calls.add("back");
        // Returning false leaves the back key to the player, which MenuTest sees finish the
        // activity.
        return false;
    }
}
