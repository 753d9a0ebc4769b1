/*
 * Drives the player end to end on geo layers. A RecordingClient opens layers into the PlayerHost
 * rule, and each test then moves the simulated device and advances the looper with host.run. It
 * reads back POIs, views, dialogs and the strings the client records. Changes listens on a
 * LayerController and turns each POI response into a "+added ~updated -removed" line. Filter
 * screens are started for a result and built separately with Robolectric; filterScreen must run
 * before returnResult, which feeds their result back through filterRequest.
 */
package com.pelvalia.player.overlay;

import static com.pelvalia.Screen.click;
import static com.pelvalia.Screen.dialogWith;
import static com.pelvalia.Screen.ids;
import static com.pelvalia.Screen.menu;
import static com.pelvalia.Screen.poi;
import static com.pelvalia.Screen.press;
import static com.pelvalia.Screen.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.pelvalia.PlayerHost;
import com.pelvalia.TestServer;
import com.pelvalia.WebActivity;
import com.pelvalia.controller.LayerController;
import com.pelvalia.controller.LayerUpdateListener;
import com.pelvalia.core.rendering.PickResult;
import com.pelvalia.data.layer.Layer20;
import com.pelvalia.example.ExampleApplication;
import com.pelvalia.player.R;
import com.pelvalia.player.geo.FilterSettingsActivity;
import com.pelvalia.player.geo.ui.actions.BriefInfoView;
import com.pelvalia.player.scenegraph.LayerNode;
import com.pelvalia.sdk.RecordingClient;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Geo layers from the start: LayarSDK opens the example layers citywalk, clubwalk and memberwalk (stubs/server/data). */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class GeoLayerTest {

    /**
     * Gives each test the host activity, player fragment, content, controller and simulated
     * location, and advances time through run.
     */
    @Rule
    public final PlayerHost host = new PlayerHost();

    /**
     * Collects the client callbacks as strings such as "launched citywalk", "focused cw1" or
     * "should <poi id or null> <url>", which the tests look up.
     */
    final RecordingClient client = new RecordingClient();

    /**
     * Opens citywalk and returns the controller in use right after; tests that open other layers
     * fetch the controller again from host.
     */
    LayerController open() throws Exception {
        client.open(host, "citywalk");
        return host.controller().getController();
    }

    String text(int id) {
        return ((TextView) host.activity().findViewById(id)).getText().toString();
    }

    @Test
    public void opensAGeoLayerWithThePoisAroundTheDevice() throws Exception {
        LayerController controller = open();
        assertTrue(client.calls.contains("launched citywalk"));
        assertEquals("[cw1, cw2, cw3, cw4, cw5, cw6]", ids(controller.getPois()));
        String scene = ((ArFragment) host.content()).arView.getSceneGraph().toString();
        assertTrue(scene, scene.contains("poi:cw1") && scene.contains("poi:cw6") && !scene.contains("poi:cw7"));
        assertTrue(scene, scene.contains("ui\n  radar"));
        assertEquals("6 results found", text(R.id.status_view));

        // A layar:// link with a filter value, as a web page opens it.
        host.fragment().openLayer(Uri.parse("layar://citywalk?SEARCHBOX=cafe"));
        host.run(2000);
        // The SEARCHBOX value narrows the layer to cw3; the controller is fetched again because
        // opening a layer can replace it.
        assertEquals("[cw3]", ids(host.controller().getController().getPois()));

        host.fragment().openLayer("nosuchlayer");
        host.run(1000);
        // An unknown layer name ends in the layer-deleted error dialog.
        assertNotNull(dialogWith(host.activity().getString(R.string.error_layer_deleted)));
    }

    @Test
    public void aLayerThatAsksForSignInOrFiltersOpensThatFirst() throws Exception {
        client.open(host, "clubwalk");
        Intent signIn = shadowOf(host.activity()).getNextStartedActivityForResult().intent;
        assertEquals(WebActivity.class.getName(), signIn.getComponent().getClassName());
        assertEquals("http://localhost/resources/documents/aboutlayar", signIn.getStringExtra("UrlToOpen"));
        // The page's own return (no data) leaves the layer waiting; a sign-in (a cookie of the POI
        // domain) that links back to the layer loads it.
        host.fragment().onActivityResult(103, Activity.RESULT_OK, null);
        host.run(500);
        assertTrue(host.controller().getController().getPois().isEmpty());
        CookieManager.getInstance().setCookie("http://localhost/", "member=1");
        shadowOf(host.activity()).receiveResult(signIn, 11, new Intent().setData(Uri.parse("layar://clubwalk")));
        host.run(1000);
        assertEquals("[cl1]", ids(host.controller().getController().getPois()));

        // Signed in, the layer opens its filter screen first, and loads when it returns.
        client.open(host, "clubwalk");
        Intent filters = shadowOf(host.activity()).getNextStartedActivityForResult().intent;
        assertEquals(FilterSettingsActivity.class.getName(), filters.getComponent().getClassName());
        assertTrue(host.controller().getController().getPois().isEmpty());
        // Returning the filter screen's own intent unchanged is enough to load the layer.
        shadowOf(host.activity()).receiveResult(filters, Activity.RESULT_OK, new Intent(filters));
        host.run(1000);
        assertEquals("[cl1]", ids(host.controller().getController().getPois()));

        // A layer whose filters are its sign-in page: the page's own return (no data) keeps the layer.
        client.open(host, "memberwalk");
        menu(host, "Filters");
        Intent page = shadowOf(host.activity()).getNextStartedActivityForResult().intent;
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        shadowOf(host.activity()).receiveResult(page, Activity.RESULT_OK, null);
        host.run(500);
        assertEquals("[mw1]", ids(host.controller().getController().getPois()));
    }

    /** Records what each POI response changes. */
    static class Changes implements LayerUpdateListener {
        /**
         * One entry per onPoisChanged call, in arrival order.
         */
        final List<String> list = new ArrayList<String>();

        @Override
        public void onPoisChanged(Layer20 layer, List added, List updated, List removed) {
            // ids formats each list as "[a, b]", giving lines such as "+[cw7] ~[] -[cw6]".
            list.add("+" + ids(added) + " ~" + ids(updated) + " -" + ids(removed));
        }

        @Override
        public void onSearchRadiusChanged(Layer20 layer, int meters) {
        }
    }

    @Test
    public void refreshesOnTimeAndAfterAMoveWithUpdatesAndDeletions() throws Exception {
        LayerController controller = open();
        Changes changes = new Changes();
        controller.addLayerListener(changes);
        // Cleared after registering so only the updates below are counted.
        changes.list.clear();

        // After the refresh interval an update: nothing new, so nothing changes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(300));
        host.run(1000);
        assertEquals("[+[] ~[] -[]]", changes.list.toString());
        assertEquals("[cw1, cw2, cw3, cw4, cw5, cw6]", ids(controller.getPois()));

        // 640 m north, past the refresh distance: the update brings cw7 and deletes cw6.
        host.setLocation(45.47, 9.19);
        host.run(1000);
        // Index 1, because index 0 still holds the timed update above.
        assertEquals("+[cw7] ~[] -[cw6]", changes.list.get(1));
        assertEquals("[cw1, cw2, cw3, cw4, cw5, cw7]", ids(controller.getPois()));

        // The host's refresh asks for all of them again, in two pages.
        changes.list.clear();
        host.fragment().refreshCurrentLayer();
        host.run(1000);
        // One callback per page; every POI comes back as updated and none as added or removed.
        assertEquals("[+[] ~[cw1, cw2, cw4, cw5] -[], +[] ~[cw3, cw7] -[]]", changes.list.toString());
    }

    @Test
    public void aLayerOpenedFromInsideThePlayerStillFollowsTheDevice() throws Exception {
        open();
        host.fragment().openLayer("citywalk");
        host.run(2000);
        // Fetched after the in-player open, so the listener watches the layer that must still
        // follow the device.
        LayerController controller = host.controller().getController();
        Changes changes = new Changes();
        controller.addLayerListener(changes);
        changes.list.clear();
        host.setLocation(45.47, 9.19);
        host.run(1000);
        assertEquals("[+[cw7] ~[] -[cw6]]", changes.list.toString());
        // cw1's distance is recomputed from the new location: 584 m.
        assertEquals(584, poi(controller, "cw1").distance);
        // Leaving the player stops the updates.
        host.close();
        // Closing the player must leave no location listener registered with the LocationManager.
        assertTrue(shadowOf((LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void selectingAPoiShowsItsBriefInfoAndItsActions() throws Exception {
        LayerController controller = open();
        BriefInfoView biw = (BriefInfoView) host.activity().findViewById(R.id.biw);
        // Selecting through the controller tells the client "focused cw1" and fills the brief info
        // with the POI's texts and distance.
        controller.selectPoi(poi(controller, "cw1"));
        host.run(500);
        assertTrue(client.calls.contains("focused cw1"));
        assertEquals("[Cathedral Square, The heart of the old town., Open all day, 60m]", texts(biw).toString());
        assertEquals(0xFF202020, ((TextView) biw.findViewById(R.id.briefTitle)).getCurrentTextColor());
        assertEquals(0xFFFFFFFF, ((ColorDrawable) biw.findViewById(R.id.biwTop).getBackground()).getColor());
        // The POI's image (96 px), not the placeholder (48 px).
        ImageView image = (ImageView) biw.findViewById(R.id.poiImage);
        // The image loads from the test server off the main flow, so await polls until the 96 px
        // bitmap replaces the placeholder.
        TestServer.await(() -> ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 96);

        // A tap makes it active, with its actions; another clears it.
        biw.performClick();
        host.run(500);
        assertEquals("[Read more, Share, Directions]", texts(biw.findViewById(R.id.biwActions)).toString());
        biw.performClick();
        host.run(500);
        // The second tap clears the selection, which hides the view.
        assertFalse(biw.isShown());

        // cw4: seven actions in range, three a page, the last slot "More"; the audio guide
        // (within 100 m) is hidden at 451 m.
        controller.selectPoi(poi(controller, "cw4"));
        biw.performClick();
        host.run(500);
        assertEquals("[Watch, Opening hours, Tickets, Floor plan, Shop, More]", texts(biw.findViewById(R.id.biwActions)).toString());
        click(biw, "Tickets");
        // An action tap reaches the client as "should" with the POI id and the action URL.
        assertTrue(client.calls.contains("should cw4 http://localhost/images/citywalk/tickets.html"));
        click(biw, "More");
        host.run(500);
        // The More dialog lists the actions in range, including Call and Directions, and still
        // leaves out the out-of-range audio guide.
        List<String> all = texts(dialogWith("Call").getWindow().getDecorView());
        assertTrue(all.toString(), all.containsAll(Arrays.asList("Watch", "Shop", "Call", "Directions")) && !all.contains("Audio guide"));
    }

    @Test
    public void aTapOnAPoiInTheArViewReachesTheClientAndSelectsIt() throws Exception {
        LayerController controller = open();
        ArFragment ar = (ArFragment) host.content();
        PickResult pick = new PickResult();
        // The POI's scene node is fetched by name from the ArFragment's poiNodes field through
        // ScanFeed.field, as a real pick would return it.
        pick.node = ((LayerNode) ScanFeed.field(ArFragment.class, ar, "poiNodes")).getPoi("cw2");
        ar.onSceneTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0), pick);
        // A down and an up on the same pick make a tap, which the client receives as both clicked
        // and focused.
        ar.onSceneTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0), pick);
        host.run(500);
        assertTrue(client.calls.containsAll(Arrays.asList("clicked cw2", "focused cw2")));
        assertEquals("cw2", controller.getSelection().getSelectedPoi().id);

        // A frame's focus pick finds nothing here: it clears a selection in focus, not an active one.
        ar.arView.onDrawFrame(null);
        assertNull(controller.getSelection().getSelectedPoi());
        // Made active with true, the selection now survives the empty focus pick.
        controller.getSelection().select(poi(controller, "cw2"), true);
        ar.arView.onDrawFrame(null);
        assertEquals("cw2", controller.getSelection().getSelectedPoi().id);
    }

    @Test
    public void theBriefInfoDistanceFollowsTheDeviceInStepsOfThreeMetres() throws Exception {
        LayerController controller = open();
        controller.selectPoi(poi(controller, "cw1"));
        host.run(500);
        host.setLocation(45.46421, 9.19);
        // After each move, 1.1 s of looper time lets the view's update tick refresh the distance;
        // the first move leaves 60m shown, and the second changes it.
        host.run(1100);
        assertEquals("60m", text(R.id.distance));
        host.setLocation(45.4643, 9.19);
        host.run(1100);
        assertEquals("48m", text(R.id.distance));
        // Leaving the player stops the tick.
        Handler tick = (Handler) ScanFeed.field(BriefInfoView.class, host.activity().findViewById(R.id.biw), "updateHandler");
        host.close();
        assertFalse(tick.hasMessages(1));
    }

    @Test
    public void anActionInRangeFiresOnceByItself() throws Exception {
        open();
        // Within 50 m of the fountain (cw6), then a few metres on.
        host.setLocation(45.4583, 9.1815);
        host.run(1000);
        host.setLocation(45.45825, 9.18145);
        host.run(1000);
        // Both locations are within range, yet the client is asked only once, and the audio view
        // is shown.
        assertEquals(1, Collections.frequency(client.calls, "should cw6 http://localhost/images/citywalk/tune.mp3"));
        assertTrue(host.activity().findViewById(R.id.audio_view).isShown());
    }

    @Test
    public void theServersDialogAndTheLayerActionsRunTheirActions() throws Exception {
        open();
        AlertDialog welcome = (AlertDialog) dialogWith("Walk to the places nearby.");
        assertTrue(texts(welcome.getWindow().getDecorView()).contains("Welcome"));
        // The negative button runs the dialog's action, which asks the client about the about page
        // with null where a POI id would be.
        press(welcome, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(client.calls.contains("should null http://localhost/resources/documents/aboutlayar"));

        menu(host, "Layer actions");
        AlertDialog list = (AlertDialog) dialogWith("Call the guide");
        assertTrue(texts(list.getWindow().getDecorView()).contains("About the walk"));
        // The third row of the layer-actions list is clicked through its adapter view, which asks
        // the client about the tel: URI.
        list.getListView().getAdapter().getView(2, null, list.getListView()).performClick();
        assertTrue(client.calls.contains("should null tel:+15555550100"));
    }

    @Test
    public void aRotationClosesTheLayerDialogsAndShowsTheLayerAgain() throws Exception {
        open();
        menu(host, "Layer actions");
        host.activity().recreate();
        host.run(2000);
        // Recreating the activity closes the open action list, shows the welcome dialog again and
        // restores the same POIs.
        assertNull(dialogWith("Call the guide"));
        assertNotNull(dialogWith("Walk to the places nearby."));
        assertEquals("[cw1, cw2, cw3, cw4, cw5, cw6]", ids(host.controller().getController().getPois()));
    }

    @Test
    public void aServerMessageShowsOnceWithItsButton() throws Exception {
        open();
        press((AlertDialog) dialogWith("New places every week."), AlertDialog.BUTTON_POSITIVE);
        // The positive button starts the web activity directly, not for a result, with the
        // message's URL.
        Intent web = shadowOf(host.activity()).getNextStartedActivity();
        assertEquals("http://localhost/resources/documents/aboutlayar", web.getStringExtra("UrlToOpen"));

        open();
        // On the second open of citywalk the message does not come back.
        assertNull(dialogWith("New places every week."));
    }

    @Test
    public void theMapShowsAMarkerPerPoiAndSharesTheSelection() throws Exception {
        LayerController controller = open();
        controller.selectPoi(poi(controller, "cw3"));
        menu(host, "Map view");
        GoogleMap map = ((MapFragment) host.content()).map;
        assertEquals(6, map.getMarkers().size());
        // The selected POI's marker is blue; the others are azure, as the Corner Cafe check below
        // confirms once the selection moves.
        assertEquals(BitmapDescriptorFactory.HUE_BLUE, marker(map, "Corner Cafe").getHue(), 0);
        // Fitted to the markers' bounds, cw1 to cw6.
        assertEquals(45.4634, map.getCameraTarget().latitude, 0.001);
        assertEquals(9.1889, map.getCameraTarget().longitude, 0.001);

        map.tapMarker(marker(map, "Market Hall"));
        host.run(500);
        // A marker tap selects its POI in the shared selection, so the brief info title follows
        // it.
        assertEquals("Market Hall", text(R.id.briefTitle));
        assertEquals(BitmapDescriptorFactory.HUE_BLUE, marker(map, "Market Hall").getHue(), 0);
        assertEquals(BitmapDescriptorFactory.HUE_AZURE, marker(map, "Corner Cafe").getHue(), 0);
        map.tapMap(new LatLng(45.46, 9.19));
        host.run(500);
        // A tap on the map away from any marker clears the selection.
        assertNull(controller.getSelection().getSelectedPoi());

        // Park Fountain, selected, leaves the layer after a move (cw7 comes): its marker goes.
        map.tapMarker(marker(map, "Park Fountain"));
        host.setLocation(45.47, 9.19);
        host.run(1000);
        // Still six markers, with cw7 in and cw6 out; the selected Park Fountain's marker is
        // removed rather than kept for the selection.
        assertEquals(6, map.getMarkers().size());
        assertNull(marker(map, "Park Fountain"));

        map.tapMarker(marker(map, "City Museum"));
        menu(host, "Camera view");
        assertTrue(host.content() instanceof ArFragment);
        // City Museum was tapped on the map; after switching to the camera view, the client's last
        // call is "focused cw4".
        assertEquals("focused cw4", client.calls.get(client.calls.size() - 1));
    }

    /**
     * Returns the first marker with the given title, or null when none matches, which lets tests
     * assert that a marker is gone.
     */
    static Marker marker(GoogleMap map, String title) {
        for (Marker marker : map.getMarkers()) {
            if (marker.getTitle().equals(title)) {
                return marker;
            }
        }
        return null;
    }

    @Test
    public void theFilterScreenAppliesItsValuesOrCancels() throws Exception {
        LayerController controller = open();
        menu(host, "Filters");
        FilterSettingsActivity filters = filterScreen();
        ViewGroup root = (ViewGroup) filters.findViewById(R.id.filtersRoot);
        assertEquals("Search", ((EditText) root.findViewById(R.id.filterValue)).getHint().toString());
        // texts lists every text in the filter views in order: labels, current values and the
        // layer's own entry.
        assertEquals("[Category, Facilities, Highest price, 50 EUR, Range, 1.0km , City walk]", texts(root).toString());
        // Food, toilets, up to 3.5 km.
        root.getChildAt(1).performClick();
        // clickOnItem picks row 1 from the dialog the Category row opened; the next pair does the
        // same for Facilities.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        root.getChildAt(2).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ((SeekBar) root.getChildAt(4).findViewById(R.id.filterControl)).setProgress(3400);
        filters.findViewById(R.id.buttonSave).performClick();
        returnResult(filters);
        // After Save, the returned result reloads the layer with these filters, leaving cw2 and
        // cw8.
        assertEquals("[cw2, cw8]", ids(controller.getPois()));

        // Sights, cancelled: the next refresh still asks for food.
        menu(host, "Filters");
        filters = filterScreen();
        ((ViewGroup) filters.findViewById(R.id.filtersRoot)).getChildAt(1).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        // Cancel returns without the new category, so the earlier food filter still applies to the
        // next refresh.
        filters.findViewById(R.id.buttonCancel).performClick();
        returnResult(filters);
        host.fragment().refreshCurrentLayer();
        host.run(1000);
        assertEquals("[cw2, cw8]", ids(controller.getPois()));
    }

    @Test
    public void theFilterScreenKeepsItsEditsWhenLeftAndWhenRecreated() throws Exception {
        // With the cookie set, clubwalk skips sign-in and starts its filter screen at once.
        CookieManager.getInstance().setCookie("http://localhost/", "member=1");
        client.open(host, "clubwalk");
        filterRequest = shadowOf(host.activity()).getNextStartedActivityForResult().intent;
        // Kept as an ActivityController so the test can drive the screen's lifecycle below.
        ActivityController<FilterSettingsActivity> screen = Robolectric.buildActivity(FilterSettingsActivity.class, filterRequest).setup();
        // The layer names no room and no fee: the bar, up to 15 EUR.
        ViewGroup root = (ViewGroup) screen.get().findViewById(R.id.filtersRoot);
        root.getChildAt(1).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        ((SeekBar) root.getChildAt(2).findViewById(R.id.filterControl)).setProgress(15);
        // Away in another app, then rebuilt from its saved state (the "Night" filter's type has no view).
        screen.pause().stop().restart().start().resume();
        screen.recreate();
        // The 15 EUR value survives both the stop and restart and the recreate.
        assertTrue(texts(screen.get().findViewById(R.id.filtersRoot)).contains("15 EUR"));
        screen.get().findViewById(R.id.buttonSave).performClick();
        returnResult(screen.get());
        // With these values saved, the layer has no POIs to show.
        assertEquals("No results found", text(R.id.status_view));
    }

    /**
     * Set from the started filter intent and read by returnResult to send the screen's result back
     * to the host activity.
     */
    Intent filterRequest;

    /**
     * Takes the intent the player just started for a result and builds the real filter activity
     * from it through a full setup.
     */
    FilterSettingsActivity filterScreen() {
        filterRequest = shadowOf(host.activity()).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(FilterSettingsActivity.class, filterRequest).setup().get();
    }

    void returnResult(Activity finished) throws Exception {
        // The screen must have finished through Save or Cancel; its result code and intent are
        // then delivered as the answer to filterRequest, and a second of looper time lets the
        // reload finish.
        assertTrue(finished.isFinishing());
        shadowOf(host.activity()).receiveResult(filterRequest, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        host.run(1000);
    }
}
