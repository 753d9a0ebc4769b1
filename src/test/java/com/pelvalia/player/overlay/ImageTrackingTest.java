/*
 * These tests check image tracking in the layer that a visual search of the poster opened. They
 * cover the augments shown on tracked POIs, the found and lost reports to the client, the pop-out
 * and its gestures, the order in which back closes things, loss when the tracker drops its
 * targets, and the geolocation prompt of a web augment. Each test starts from a ScanFeed that has
 * already scanned the poster, with the client's calls cleared. Frames are fed until the client
 * hears "tracked", and private ArFragment state is read through ScanFeed.field.
 */
package com.pelvalia.player.overlay;

import static com.pelvalia.Screen.dialogWith;
import static com.pelvalia.Screen.press;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.webkit.GeolocationPermissions;
import android.webkit.WebView;

import com.pelvalia.PlayerHost;
import com.pelvalia.TestServer;
import com.pelvalia.core.rendering.Renderable;
import com.pelvalia.core.scenegraph.drivers.AABBFitDriver;
import com.pelvalia.example.ExampleApplication;
import com.pelvalia.player.R;
import com.pelvalia.player.rendering.RenderableManager;
import com.pelvalia.player.rendering.renderable.WebViewRenderable;
import com.pelvalia.player.scenegraph.JNINode;
import com.pelvalia.player.scenegraph.LayerNode;
import com.pelvalia.player.scenegraph.PoiNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Image tracking, pop-out and back in the layer a visual search opened. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class ImageTrackingTest {

    @Rule
    public final PlayerHost host = new PlayerHost();

    /**
     * The audio URL that ps3's action reports. It shows up twice in each expected call list: once
     * in the "should" entry and once in the "action" entry.
     */
    private static final String TUNE = "http://localhost/images/posterscan/tune.mp3";

    private ScanFeed feed;
    /**
     * Decoded once per test instance, so the scan in open() and every later tracking frame use the
     * same Bitmap.
     */
    private final Bitmap poster = ScanFeed.image(ScanFeed.POSTER);

    @Before
    public void open() throws Exception {
        feed = new ScanFeed(host).open();
        feed.scan(poster);
        // Clearing the calls drops the scan's "search", "result" and "launched" entries, so each
        // expected list starts at the first tracking report.
        feed.client.calls.clear();
    }

    /** Each POI's augment by its content type ("none" for the empty placeholder). */
    private String augments() throws Exception {
        // Reads the manager and the POI layer node by reflection. The TreeMap sorts entries by POI
        // id, so the string is always in the same order, such as "{ps1=..., ps2=...}". A
        // renderable that is the manager's empty one (compared by identity) maps to "none"; any
        // other maps to its class's simple name.
        RenderableManager manager = (RenderableManager) ScanFeed.field(ArFragment.class, feed.ar, "renderableManager");
        Map<String, String> kinds = new TreeMap<String, String>();
        for (Object node : ((LayerNode) ScanFeed.field(ArFragment.class, feed.ar, "poiNodes")).getPois()) {
            Renderable r = ((PoiNode) node).getRenderable();
            kinds.put(((PoiNode) node).getPoi().id, r == manager.getEmptyRenderable() ? "none" : r.getClass().getSimpleName());
        }
        return kinds.toString();
    }

    @Test
    public void aTrackedPosterShowsItsAugmentsByTypeIsReportedFoundAndLostAndTriggersItsActionOnce() throws Exception {
        feed.track(poster);
        // Polled, because the augments appear over several frames after tracking starts.
        TestServer.await(() -> augments().equals("{ps1=AbstractRenderable, ps2=VideoRenderable, ps3=AudioRenderable, "
                + "ps4=WebViewRenderable, ps5=AbstractRenderable, ps6=none}"));
        // The layer's second image has no POIs: the shared node shows the no-content card on it.
        RenderableManager manager = (RenderableManager) ScanFeed.field(ArFragment.class, feed.ar, "renderableManager");
        JNINode shared = (JNINode) ScanFeed.field(ArFragment.class, feed.ar, "renderableNode");
        assertTrue(shared.isEnabled());
        assertSame(manager.getNoContentRenderable(), shared.getRenderable());
        // ps3's action, set to trigger on finding, plays in the audio bar.
        assertTrue(feed.vision.audioView.isShown());

        feed.lose();
        feed.track(poster);
        // Only the first "tracked" is followed by the "should" and "action" entries for ps3. The
        // second "tracked", after the loss, adds nothing more, and that is the "once" in the
        // test's name.
        assertEquals("[visible true, tracked posterscan:poster, should ps3 " + TUNE + ", action ps3 " + TUNE + ", visible false, "
                + "lost posterscan:poster, visible true, tracked posterscan:poster]", feed.client.calls.toString());
    }

    @Test
    public void thePopOutDetachesThePosterWhoseFitFollowsTheGestures() throws Exception {
        // Enabled before the detach button is clicked, so that the click can open the pop-out.
        host.fragment().setPopOut3DModeEnabled(true);
        feed.track(poster);
        feed.vision.getView().findViewById(R.id.detach_button).performClick();
        host.run(1000);
        assertTrue(host.fragment().isInPopOutMode());
        // In pop-out the POI hangs under a helper node that sits under the detach node, rather
        // than under its reference image node.
        assertTrue(feed.graph().contains("detach\n  helper\n    poi:ps1\n"));
        assertNotNull(feed.ar.detachmentResult.getBackdropNodes()[0].getRenderable());
        assertEquals(feed.vision.getString(R.string.tip_detach_gestures_3d), ShadowToast.getTextOfLatestToast());

        AABBFitDriver fit = feed.ar.detachmentResult.getFitDriver();
        float width = feed.ar.viewport.getWidth();
        // A one-finger drag of (+60, +80) px.
        feed.gesture(new float[] { 100, 100 }, new float[] { 160, 180 }); // drag
        // The expected pan is the drag divided by the viewport size, with y negated: 60/width and
        // -80/height.
        assertArrayEquals(new float[] { 60 / width, -80f / feed.ar.viewport.getHeight() }, fit.getPanning(), 0.01f);
        // The fingers go from 100 px apart (110 to 210) to 260 px apart (30 to 290), so the zoom
        // must grow past 1.
        feed.gesture(new float[] { 110, 200, 210, 200 }, new float[] { 30, 200, 290, 200 }); // pinch out
        assertTrue(fit.getZoom() > 1);
        // The second finger swings from (200,200) to (100,300) around the first at (100,200). The
        // vector between them goes from (100,0) to (0,100), a quarter turn, which the test expects
        // as a yaw of -π/2.
        feed.gesture(new float[] { 100, 200, 200, 200 }, new float[] { 100, 200, 100, 300 }); // twist
        assertEquals(-Math.PI / 2, fit.getYaw(), 0.01);
        feed.gesture(new float[] { 100, 200, 200, 210 }, new float[] { 100, 240, 200, 250 }); // two fingers down
        // Both fingers slide 40 px down. The expected pitch subtracts that slide, divided by the
        // viewport width, from 0.7.
        assertEquals(0.7 - 40 / width, fit.getPitch(), 0.01); // the 3D tilt, less the slide

        host.fragment().closePopOut();
        assertFalse(host.fragment().isInPopOutMode());
        // After closing, ps1 is back under the poster's reference image node.
        assertTrue(feed.graph().contains("refimage:posterscan_poster\n      poi:ps1\n"));
        assertTrue(host.fragment().triggerPopOut("poster"));
        host.fragment().closePopOut();
        // The second pop-out, opened by name, adds only "visible false" and a second "pop-out
        // closed" to the list; no further "pop-out" entry appears.
        assertEquals("[visible true, tracked posterscan:poster, should ps3 " + TUNE + ", action ps3 " + TUNE + ", "
                + "pop-out posterscan:poster, visible true, visible false, pop-out closed posterscan:poster, visible false, "
                + "pop-out closed posterscan:poster]",
                feed.client.calls.toString());
    }

    @Test
    public void backClosesTheTipThenTheSearchAndTheAudioBarThenThePopOutThenTheResults() throws Exception {
        feed.track(poster);
        host.fragment().triggerPopOut();
        VisionFragment vision = feed.vision;
        assertTrue(vision.audioView.isShown());
        assertTrue(host.fragment().onBackPressed());
        assertFalse(vision.audioView.isShown());
        assertTrue(host.fragment().isInPopOutMode());
        assertTrue(host.fragment().onBackPressed());
        assertFalse(host.fragment().isInPopOutMode());
        assertNotNull(vision.getController());
        assertTrue(host.fragment().onBackPressed());
        assertNull(vision.getController());
        assertTrue(vision.scanView.isShown());
        assertFalse(host.fragment().onBackPressed());

        // A scan that finds nothing, so the tip is shown.
        feed.scan(ScanFeed.image("stubs/server/data/images/citywalk/spot.png"));
        assertTrue(vision.tipView.isShown());
        // The scan steps are done by hand rather than through feed.scan, because feed.scan waits
        // for the search to end and this part needs the search still running.
        host.fragment().triggerScan();
        shadowOf(feed.camera).invokeAutoFocusCallback(true, feed.camera);
        feed.frame(poster);
        // With both the tip and a search open, the first back press hides only the tip.
        assertTrue(host.fragment().onBackPressed());
        assertFalse(vision.tipView.isShown());
        assertTrue(vision.searching);
        assertTrue(host.fragment().onBackPressed());
        assertFalse(vision.searching);
        // Lets the stopped search finish its work; it must not open any results.
        host.run(1000);
        assertNull(vision.getController());
    }

    @Test
    public void anImageTheTrackerNoLongerHoldsIsLostAtTheNextFrame() throws Exception {
        feed.track(poster);
        // Scan mode again: the layer stops and its targets leave the tracker.
        host.fragment().openScanMode();
        feed.draw();
        host.run(100);
        assertEquals("[visible true, tracked posterscan:poster, should ps3 " + TUNE + ", action ps3 " + TUNE + ", "
                + "lost posterscan:poster]", feed.client.calls.toString());
    }

    @Test
    public void aWebAugmentGetsTheLocationOnlyWhenTheUserAllows() throws Exception {
        feed.track(poster);
        // Waits until ps4's web renderable exists, since its WebView is read next.
        TestServer.await(() -> augments().contains("ps4=WebViewRenderable"));
        WebView page = null;
        for (Object node : ((LayerNode) ScanFeed.field(ArFragment.class, feed.ar, "poiNodes")).getPois()) {
            if (((PoiNode) node).getPoi().id.equals("ps4")) {
                // The page is taken from the renderable's private webView field.
                page = (WebView) ScanFeed.field(WebViewRenderable.class, ((PoiNode) node).getRenderable(), "webView");
            }
        }
        final List<String> answers = new ArrayList<String>();
        // Records each answer as "origin allow", so the test can check both that an answer came
        // and what it was.
        GeolocationPermissions.Callback callback = (origin, allow, retain) -> answers.add(origin + " " + allow);
        shadowOf(page).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://localhost/", callback);
        // The prompt alone must not answer; the answer waits for the user's choice in the dialog.
        assertTrue(answers.isEmpty());
        // The dialog is found by its message, which contains the origin. Pressing its positive
        // button must pass allow = true.
        press((AlertDialog) dialogWith(host.activity().getString(R.string.web_location_prompt, "http://localhost/")),
                AlertDialog.BUTTON_POSITIVE);
        assertEquals("[http://localhost/ true]", answers.toString());
    }
}
