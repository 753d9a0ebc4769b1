package com.pelvalia.player.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pelvalia.NativeLibraries;
import com.pelvalia.PlayerHost;
import com.pelvalia.WebActivity;
import com.pelvalia.core.rendering.PickResult;
import com.pelvalia.example.ExampleApplication;
import com.pelvalia.player.PlayerConfig;
import com.pelvalia.player.R;
import com.pelvalia.player.scenegraph.QrCodeNode;
import com.pelvalia.player.scenegraph.QrCodeRoot;
import com.pelvalia.player.vision.tracking.ReferenceImageTracker;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ApiServer;

/**
 * Scan mode, visual search and QR codes, opened through LayarSDK with the camera fed by the host;
 * the tracker stand-in is told which QR code the camera shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class ScanModeTest {

    private static final String LINK = "http://localhost/images/posterscan/info.html";

    @Rule
    public final PlayerHost host = new PlayerHost();

    private ScanFeed feed;

    @Before
    public void open() throws Exception {
        feed = new ScanFeed(host).open();
    }

    @After
    public void noQrCode() {
        NativeLibraries.showQRCode(null);
    }

    @Test
    public void scanModeShowsTheCameraAndTheScanButtonAndATapTurnsQrTrackingOn() throws Exception {
        assertTrue(host.fragment().isInScanMode());
        assertTrue(shadowOf(feed.camera).isPreviewing());
        assertTrue(feed.vision.scanView.isShown());
        assertFalse(feed.graph().contains("QR-Codes"));

        feed.vision.scanView.performClick();
        // A tap on scan adds the QR-Codes node to the scene graph, hides the scan button and asks
        // the camera to focus.
        assertTrue(feed.graph().contains("QR-Codes"));
        assertFalse(feed.vision.scanView.isShown());
        assertTrue(shadowOf(feed.camera).hasRequestedAutoFocus());
    }

    @Test
    public void aScanOfThePosterUploadsAGreyFrameAndOpensTheLayerFound() throws Exception {
        feed.scan(ScanFeed.image(ScanFeed.POSTER));
        // The search opens the layer behind result 0, posterscan:poster.
        assertEquals("[search scan_color.jpg, result 0 posterscan:poster, launched posterscan]", feed.client.calls.toString());
        Bitmap sent = BitmapFactory.decodeFile(feed.vision.getScanPath());
        // The uploaded scan file is 320 px wide.
        assertEquals(320, sent.getWidth());
        int pixel = sent.getPixel(100, 100);
        // Blue equals green at (100,100), as it must in a grey image, since ScanFeed feeds grey
        // chroma.
        assertEquals(pixel & 0xFF, pixel >> 8 & 0xFF);
        assertTrue(host.controller().getController() instanceof ReferenceImageTracker);
        assertEquals("posterscan", host.fragment().getCurrentLayer().getName());
    }

    @Test
    public void aScanThatFindsNothingShowsTheTip() throws Exception {
        feed.scan(ScanFeed.image("stubs/server/data/images/citywalk/spot.png"));
        assertEquals("[search scan_color.jpg, result 0, no results scan_color.jpg]", feed.client.calls.toString());
        assertTrue(feed.vision.tipView.isShown());
        assertNull(host.controller().getController());
    }

    @Test
    public void aSearchErrorShowsTheServersMessageOrNoConnection() throws Exception {
        // A wrong secret makes the server reject the search. The finally block restores the secret
        // even if the scan throws, so the next searches are signed correctly.
        PlayerConfig.getInstance().setOauthSecret("wrong-secret");
        try {
            feed.scan(ScanFeed.image(ScanFeed.POSTER));
        } finally {
            PlayerConfig.getInstance().setOauthSecret("demo-secret");
        }
        // The server's own message is shown as the toast.
        assertEquals("Invalid signature", ShadowToast.getTextOfLatestToast());
        ApiServer.stop();
        feed.scan(ScanFeed.image(ScanFeed.POSTER));
        // The first search ends in result 56 and, after the server stops, the second in result -2.
        // Neither opens a layer.
        assertEquals("[search scan_color.jpg, result 56, search scan_color.jpg, result -2]", feed.client.calls.toString());
        assertEquals(feed.vision.getString(R.string.no_connection_message), ShadowToast.getTextOfLatestToast());
        assertTrue(feed.vision.scanView.isShown());
    }

    /** The camera image of a QR code: 240 x 240 pixels, black modules on white. */
    private static Bitmap qr(String text) throws Exception {
        // The encoder scales the code to fill 240 x 240. The loop reads module i at x = i % 240, y
        // = i / 240.
        BitMatrix bits = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        Bitmap image = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 240 * 240; i++) {
            image.setPixel(i % 240, i / 240, bits.get(i % 240, i / 240) ? 0xFF000000 : 0xFFFFFFFF);
        }
        return image;
    }

    /** The camera shows the code; the next drawn frame puts its node up. */
    private QrCodeNode show(String code) throws Exception {
        NativeLibraries.showQRCode(code);
        feed.frame(qr(code));
        feed.draw();
        host.run(100);
        // Returns the node that the drawn frame put up for this code, or whatever getQrCode gives
        // if none was added.
        return ((QrCodeRoot) ScanFeed.field(ArFragment.class, feed.ar, "imageNodes")).getQrCode(code);
    }

    @Test
    public void aFrameMostlyQrCodeIsNotSearchedAndTheCodeGetsItsOverlay() throws Exception {
        NativeLibraries.showQRCode(LINK);
        feed.scan(qr(LINK));
        // The calls hold only "search", with no result entry, and the scan file at getScanPath()
        // is not written.
        assertEquals("[search scan_color.jpg]", feed.client.calls.toString());
        assertFalse(new File(feed.vision.getScanPath()).exists());

        QrCodeNode node = show(LINK);
        // Showing the code reports it to the client as "qr" with its text.
        assertEquals("[search scan_color.jpg, qr " + LINK + "]", feed.client.calls.toString());
        assertTrue(feed.graph().contains("QR-Codes\n    qrcode:" + LINK + "\n"));
        assertNotNull(node.getRenderable());
    }

    @Test
    public void anOpenedQrCodeActsByItsType() throws Exception {
        feed.vision.scanView.performClick();
        assertEquals(WebActivity.class.getName(), open(LINK).getComponent().getClassName());
        // The dial intent travels inside the started intent as its EXTRA_INTENT.
        Intent call = open("tel:+15555550123").getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("tel:+15555550123", call.getDataString());
        Intent sms = open("smsto:+15555550123:Hi");
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        // The text after the number, "Hi", becomes the sms_body extra.
        assertEquals("Hi", sms.getStringExtra("sms_body"));
        Intent market = open("market://details?id=com.example");
        assertTrue(market.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals("market://details?id=com.example", market.getDataString());
        // Plain text starts no activity.
        assertNull(open("hello world"));
        // A layer's web link acts as the layar:// link it shows, not as a web page.
        assertNull(open("http://m.vendor.example/open/posterscan"));
        assertTrue(feed.client.calls.contains("action null layar://posterscan"));
        // With no app that sends text messages, the user is told so.
        shadowOf(host.app).checkActivities(true);
        assertNull(open("smsto:+15555550124:Hi"));
        assertEquals(feed.vision.getString(R.string.qrcode_unsuported_action), ShadowToast.getTextOfLatestToast());
    }

    /** A tap on the code's node (Robolectric draws no geometry to pick: the tap names the node). */
    private Intent open(String code) throws Exception {
        PickResult pick = new PickResult();
        pick.node = show(code);
        // A down at 0 ms and an up at 50 ms on the same point form a tap. Both events carry the
        // pick, so both refer to the code's node.
        feed.ar.onSceneTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0), pick);
        feed.ar.onSceneTouch(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 10, 0), pick);
        host.run(100);
        // Null when the tap started nothing.
        return shadowOf(host.app).getNextStartedActivity();
    }
}
