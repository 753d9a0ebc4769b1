/*
 * Runs the citywalk geo layer's POI actions end to end in Robolectric. Each test opens the layer
 * through RecordingClient, clicks an action button by POI id and label with Screen.clickAction,
 * and checks the activity, dialog or toast that follows. RecordingClient logs the
 * shouldTriggerAction and onActionTriggered callbacks, so the tests can also check that the client
 * saw each action and could block it. Anything that goes to the test server is waited for with
 * TestServer.await or host.run before the result is read.
 */
package com.pelvalia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.pelvalia.PlayerHost;
import com.pelvalia.Screen;
import com.pelvalia.TestServer;
import com.pelvalia.VideoActivity;
import com.pelvalia.WebActivity;
import com.pelvalia.example.ExampleApplication;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Scanner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A geo layer's actions, run as its POIs' buttons run them, by type. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class ActionsTest {

    @Rule
    public final PlayerHost host = new PlayerHost();

    @Test
    public void phoneAndContactActionsStartTheirIntentsUnlessTheClientVetoes() throws Exception {
        RecordingClient client = new RecordingClient().open(host, "citywalk");
        ShadowActivity shadow = shadowOf(host.activity());
        Screen.clickAction(host, "cw2", "Call");
        // The phone action arrives wrapped: the started intent carries the ACTION_VIEW intent in
        // EXTRA_INTENT, so it is unwrapped before checking.
        Intent call = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, call.getAction());
        assertEquals("tel:+15555550123", call.getDataString());
        // After the launch callback, the client is asked before the action runs and told after it,
        // both times with the POI id and action URL.
        assertEquals(Arrays.asList("launched citywalk", "should cw2 tel:+15555550123", "action cw2 tel:+15555550123"),
                client.calls);

        // A vCard is downloaded from the server, then viewed from the file through its content URI
        Screen.clickAction(host, "cw3", "Contact");
        // The vCard download is asynchronous; peeking waits for a queued start without consuming
        // it, so the next line still gets the intent.
        TestServer.await(() -> shadow.peekNextStartedActivity() != null);
        Intent contact = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, contact.getAction());
        assertEquals("text/vcard", contact.getType());
        // Read permission on the content URI lets the viewer open the downloaded file, and reading
        // it back through the resolver must give exactly the stub file's bytes.
        assertTrue((contact.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals(new String(Files.readAllBytes(new File("stubs/server/data/images/citywalk/cafe.vcf").toPath())),
                new Scanner(host.activity().getContentResolver().openInputStream(contact.getData()), "UTF-8").useDelimiter("\\A").next());

        // With the veto on, the client is still asked, but no activity starts and
        // onActionTriggered is not reported.
        client.vetoing = true;
        client.calls.clear();
        Screen.clickAction(host, "cw3", "Mail");
        assertNull(shadow.getNextStartedActivity());
        assertEquals(Arrays.asList("should cw3 mailto:cafe@citywalk.example"), client.calls);
    }

    @Test
    public void linkVideoShareAndLayerActionsOpenTheirScreens() throws Exception {
        new RecordingClient().open(host, "citywalk");
        ShadowActivity shadow = shadowOf(host.activity());
        Screen.clickAction(host, "cw1", "Read more");
        Intent web = shadow.getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("City walk", web.getStringExtra("Title"));
        assertEquals("citywalk", web.getStringExtra("LayerName"));
        // Only the prefix of the URL is checked here.
        assertTrue(web.getStringExtra("UrlToOpen"), web.getStringExtra("UrlToOpen").startsWith("http://localhost/resources/documents/aboutlayar"));

        Screen.clickAction(host, "cw4", "Watch");
        Intent video = shadow.getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("http://localhost/images/citywalk/clip.mp4", video.getDataString());

        Screen.clickAction(host, "cw1", "Share");
        // Sharing also arrives wrapped in EXTRA_INTENT, carrying the POI's text.
        Intent message = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, message.getAction());
        assertEquals("Cathedral Square", message.getStringExtra(Intent.EXTRA_TEXT));

        // Another layer opens in the Layar app, or its download is offered
        Screen.clickAction(host, "cw5", "Scan the poster");
        // Without the package installed, a dialog offers the download; accepting it and running
        // the host loop starts a market view for that package.
        AlertDialog download = (AlertDialog) ShadowDialog.getLatestDialog();
        download.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.run(100);
        assertEquals("market://details?id=com.pelvalia", shadow.getNextStartedActivity().getDataString());
        PackageInfo layar = new PackageInfo();
        layar.packageName = "com.pelvalia";
        shadowOf(host.app.getPackageManager()).installPackage(layar);
        Screen.clickAction(host, "cw5", "Scan the poster");
        assertEquals("layar://posterscan", shadow.getNextStartedActivity().getDataString());
    }

    @Test
    public void asyncActionsAskTheServerAndFollowTheirRedirects() throws Exception {
        new RecordingClient().open(host, "citywalk");
        // An action URL the server does not know, more often than the client keeps connections to it
        for (int i = 0; i < 13; i++) {
            // Each click waits for its progress dialog to close, so every request ends before the
            // next; the Check in that follows shows that actions still reach the server after all
            // of them.
            Screen.clickAction(host, "cw3", "Rate");
            ProgressDialog rating = (ProgressDialog) ShadowDialog.getLatestDialog();
            TestServer.await(() -> !rating.isShowing());
        }
        Screen.clickAction(host, "cw3", "Check in");
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // While the request runs, the progress dialog shows the action's own message.
        assertEquals("Checking in", shadowOf(progress).getMessage().toString());
        TestServer.await(() -> !progress.isShowing());
        // The server's reply is shown as a toast once the dialog closes.
        assertEquals("Received for Corner Cafe", ShadowToast.getTextOfLatestToast());

        // The server answers a 302 to this layar:// link: the same layer, refreshed with its radius
        Screen.clickAction(host, "cw5", "Walk farther");
        host.run(1000);
        assertEquals("Received for Old Bridge", ShadowToast.getTextOfLatestToast());
        // After the redirect, the reloaded layer lists cw7 as well, seven POIs against the six
        // that LayarSDKTest finds within the layer's 1000 m.
        assertEquals("[cw1, cw2, cw3, cw4, cw5, cw6, cw7]", Screen.ids(host.controller().getController().getPois()));

        // A 302 to a web page opens it
        Screen.clickAction(host, "cw2", "Book the tour");
        host.run(1000);
        Intent page = shadowOf(host.activity()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        // The redirect target is opened exactly as given, with no text added.
        assertEquals("http://localhost/resources/documents/aboutlayar", page.getStringExtra("UrlToOpen"));
    }
}
