/*
 * Tests WebActivity, the in-app browser. Each test builds it from an intent like the one a layer's
 * link action sends and calls its WebViewClient and WebChromeClient callbacks by hand, because
 * Robolectric's WebView only records what it is told to load. Title events go through the player's
 * EventBus to onEvent, which fills titles; the test registers itself only around the calls it
 * watches. Downloads and the PDF viewer are checked against Robolectric's storage, package manager
 * and records of started intents.
 */
package com.pelvalia;

import static com.pelvalia.Screen.dialogWith;
import static com.pelvalia.Screen.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Environment;
import android.webkit.GeolocationPermissions;
import android.widget.TextView;

import com.pelvalia.player.EventBus;
import com.pelvalia.player.R;
import com.pelvalia.player.events.LayerTitleEvent;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** The in-app browser, started as a layer's link action starts it. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    /**
     * The page that linkAction opens, on the local server.
     */
    static final String PAGE = "http://localhost/resources/documents/aboutlayar?lang=en";

    /**
     * Filled by onEvent, and only while this test object is registered on the bus.
     */
    public final List<LayerTitleEvent> titles = new ArrayList<LayerTitleEvent>();

    public void onEvent(LayerTitleEvent event) {
        titles.add(event);
    }

    @Before
    public void setUp() throws Exception {
        TestServer.start();
    }

    /** The extras FragmentActionExecutor.launchWebAction puts. */
    static Intent linkAction() {
        // SendTitleUpdate set to true is why the tests below expect a title event once a page
        // finishes.
        return new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("Title", "City walk").putExtra("UrlToOpen", PAGE)
                .putExtra("Referer", "http://m.arservices.example/open/citywalk")
                .putExtra("SendTitleUpdate", true).putExtra("LayerName", "citywalk")
                .putExtra("ActionAsJson", PAGE);
    }

    @Test
    public void loadsThePageWithTitleAndRefererAndPostsItsTitle() throws Exception {
        WebActivity web = Robolectric.buildActivity(WebActivity.class, linkAction()).setup().get();
        ShadowWebView view = shadowOf(web.webView);
        assertEquals(PAGE, view.getLastLoadedUrl());
        // The Referer extra and the X-Layar-OS value are sent as extra headers with the load.
        assertEquals("http://m.arservices.example/open/citywalk", view.getLastAdditionalHttpHeaders().get("Referer"));
        assertEquals("Android", view.getLastAdditionalHttpHeaders().get("X-Layar-OS"));
        assertEquals("City walk", ((TextView) web.findViewById(R.id.action_bar_title)).getText().toString());

        // Registered only around the callback, so that only this title event is caught and the bus
        // keeps no link to the test.
        EventBus.getInstance().register(this);
        view.getWebViewClient().onPageFinished(web.webView, PAGE);
        EventBus.getInstance().unregister(this);
        // The posted title is the page URL, together with the layer name from the extras.
        assertEquals(PAGE, titles.get(0).title);
        assertEquals("citywalk", titles.get(0).layerName);

        web.findViewById(R.id.btn_refresh).performClick();
        assertEquals(1, view.getReloadInvocations());
        ShadowActivity shadow = shadowOf(web);
        web.findViewById(R.id.btn_share).performClick();
        // Share starts a chooser; the intent actually sent is its EXTRA_INTENT.
        Intent shared = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The text is the generic share message, one space, then the URL.
        assertEquals(web.getString(R.string.share_generic_message) + " " + PAGE, shared.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(shadow.clickMenuItem(R.id.menu_open_browser));
        Intent browser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(PAGE, browser.getDataString());

        Bundle form = new Bundle();
        form.putString("q", "cafe & bar");
        // With Post set, the activity loads generated HTML instead of the URL.
        Intent post = linkAction().putExtra("Post", true).putExtra("PostData", form);
        WebActivity posting = Robolectric.buildActivity(WebActivity.class, post).setup().get();
        String html = shadowOf(posting.webView).getLastLoadData().data;
        // The form posts to the page, and the value is HTML-escaped: & becomes &amp;.
        assertTrue(html, html.contains("action=\"" + PAGE + "\"") && html.contains("name=\"q\" value=\"cafe &amp; bar\""));
        // The form page has no title: the page it posts to sends its own
        EventBus.getInstance().register(this);
        // The generated form page adds no title event and the page it posts to adds one, so the
        // count is two, including the event from the first activity.
        shadowOf(posting.webView).getWebViewClient().onPageFinished(posting.webView, "data:text/html,");
        posting.webView.loadUrl(PAGE);
        shadowOf(posting.webView).getWebViewClient().onPageFinished(posting.webView, PAGE);
        EventBus.getInstance().unregister(this);
        assertEquals(2, titles.size());
    }

    @Test
    public void thePagePausedWhileTheScreenIsLeftRunsAgainOnReturn() {
        ActivityController<WebActivity> controller = Robolectric.buildActivity(WebActivity.class, linkAction()).setup();
        ShadowWebView view = shadowOf(controller.get().webView);
        controller.pause();
        // Pausing and resuming the activity are passed on to the WebView.
        assertTrue(view.wasOnPauseCalled());
        controller.resume();
        assertTrue(view.wasOnResumeCalled());
    }

    @Test
    public void withoutExtrasItOpensTheAboutPage() {
        WebActivity web = Robolectric.buildActivity(WebActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)).setup().get();
        String about = shadowOf(web.webView).getLastLoadedUrl();
        // Only the start is checked, because the query string may vary.
        assertTrue(about, about.startsWith("http://localhost/resources/documents/aboutlayar?"));
        shadowOf(web.webView).getWebViewClient().onPageFinished(web.webView, about);
        // The about page finishing does not close the screen.
        assertFalse(web.isFinishing());
    }

    @Test
    public void videoAndAudioLinksOpenThePlayersAndALayerLinkEndsIt() {
        WebActivity web = Robolectric.buildActivity(WebActivity.class, linkAction()).setup().get();
        ShadowActivity shadow = shadowOf(web);
        ShadowWebView view = shadowOf(web.webView);
        // true means the WebView does not load the URL itself. The video scheme is replaced by
        // http with the same rest, and the URL is handed to VideoActivity.
        assertTrue(view.getWebViewClient().shouldOverrideUrlLoading(web.webView, "video://localhost/clip.mp4"));
        Intent video = shadow.getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("http://localhost/clip.mp4", video.getDataString());
        assertTrue(view.getWebViewClient().shouldOverrideUrlLoading(web.webView, "audio://localhost/images/citywalk/tune.mp3"));
        Intent audio = shadow.getNextStartedActivity();
        assertEquals(AudioActivity.class.getName(), audio.getComponent().getClassName());
        assertEquals("http://localhost/images/citywalk/tune.mp3", audio.getDataString());

        // A link to another layer's open path ends the browser with a result intent whose data is
        // the URI asserted below, carrying the back query unchanged.
        assertTrue(view.getWebViewClient().shouldOverrideUrlLoading(web.webView, "http://m.arbrowser.example/open/posterscan?back=http://m.arbrowser.example/open/citywalk"));
        assertTrue(web.isFinishing());
        assertEquals(11, shadow.getResultCode());
        assertEquals("layar://posterscan?back=http://m.arbrowser.example/open/citywalk", shadow.getResultIntent().getDataString());
    }

    @Test
    public void aPdfTheServerDoesNotHaveLeavesNoFileInDownloads() throws Exception {
        // Mounted storage and an app that handles PDF views are set up before the activity starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW).setType("application/pdf"), new ResolveInfo());
        WebActivity web = Robolectric.buildActivity(WebActivity.class, linkAction()).setup().get();
        // Starting to load a PDF URL is what brings up the download prompt.
        shadowOf(web.webView).getWebViewClient().onPageStarted(web.webView, "http://localhost/images/citywalk/guide.pdf", null);
        press((AlertDialog) dialogWith(web.getString(R.string.download_message)), DialogInterface.BUTTON_POSITIVE);
        // The server has no such file; the activity finishes once the download ends, and no file
        // may be left behind.
        TestServer.await(web::isFinishing);
        assertFalse(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "guide.pdf").exists());
    }

    @Test
    public void aPageGetsTheLocationOnlyWhenTheUserAllows() {
        WebActivity web = Robolectric.buildActivity(WebActivity.class, linkAction()).setup().get();
        final List<String> answers = new ArrayList<String>();
        // Records the origin and the choice for each answer.
        GeolocationPermissions.Callback callback = (origin, allow, retain) -> answers.add(origin + " " + allow);
        shadowOf(web.webView).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://localhost/", callback);
        // Nothing is answered before the user chooses.
        assertTrue(answers.isEmpty());
        press((AlertDialog) dialogWith(web.getString(R.string.web_location_prompt, "http://localhost/")), AlertDialog.BUTTON_NEGATIVE);
        // The negative button denies the location: allow is false.
        assertEquals("[http://localhost/ false]", answers.toString());
    }

    @Test
    public void aDownloadedPdfGoesToTheViewerAsAContentUriItMayRead() throws Exception {
        WebActivity web = Robolectric.buildActivity(WebActivity.class, linkAction()).setup().get();
        // Downloads in the external storage, as on a device
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        File pdf = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "guide.pdf");
        pdf.getParentFile().mkdirs();
        Files.write(pdf.toPath(), "%PDF-1.4".getBytes(StandardCharsets.US_ASCII));
        // The download task's answer once the file is in
        web.downloadCallback.onFinished(0, pdf.getPath());
        Intent viewer = shadowOf(web).getNextStartedActivity();
        assertEquals("application/pdf", viewer.getType());
        // The viewer gets a content URI with read permission rather than a file path.
        assertTrue((viewer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        InputStream read = web.getContentResolver().openInputStream(viewer.getData());
        // Reading through the app's ContentResolver shows that the URI maps back to the written
        // file.
        assertEquals("%PDF-1.4", new BufferedReader(new InputStreamReader(read, StandardCharsets.US_ASCII)).readLine());
    }
}
