/*
 * Tests the two share screens from end to end against the local server. The screenshot share sends
 * an upload that the server writes under target/received/share, and the Facebook screen is reached
 * through a share URI handled by ShareHelper. setUp starts the server and config afresh and writes
 * an 8 by 8 JPEG to share. Messages carry System.nanoTime, so received() can tell this run's
 * upload from those left in the folder by earlier runs.
 */
package com.pelvalia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.Session;
import com.pelvalia.player.PlayerConfig;
import com.pelvalia.player.R;
import com.pelvalia.share.ShareHelper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The share screens: the hosted screenshot share to the server stand-in, and the Facebook post. */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    /**
     * A new temporary file for each test; its bytes are compared with the uploaded part.
     */
    File screenshot;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        screenshot = File.createTempFile("screenshot", ".jpg");
        // A new BufferedImage is all zero, so the picture is black; only its bytes matter, because
        // they are compared whole.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", screenshot);
    }

    /** ShareSocialActivity with the extras ScreenshotActivity.startSocialShare puts. */
    ShareSocialActivity openSocialShare() {
        // The image URI and image path extras both point at the temporary file.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareSocialActivity.class)
                .putExtra("layer:name", "citywalk").putExtra("share:title", "City walk")
                .putExtra("screen:titleId", R.string.share_screenshot)
                .putExtra("share:link", "http://localhost/shots/1").putExtra("hosted:text", "See it")
                .putExtra("layer:imageUri", screenshot.getPath()).putExtra("layer:imagePath", screenshot.getPath())
                .putExtra("share:type", "screenshot");
        return Robolectric.buildActivity(ShareSocialActivity.class, intent).setup().get();
    }

    /** Types the message, shares, and returns the text of the result dialog once it shows. */
    static String share(ShareSocialActivity activity, String message) throws Exception {
        activity.messageEditText.setText(message);
        activity.findViewById(R.id.shareButton).performClick();
        // The wait ends once the latest dialog is no longer the progress dialog. If no dialog was
        // shown at all, null is not a ProgressDialog, so the wait ends at once and the next line
        // throws.
        TestServer.await(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        // Reads the platform's android.R.id.message view of the result dialog.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** The folder of the upload that the server stand-in received with this message, or null. */
    static File received(String message) throws Exception {
        // Each subfolder holds one upload, with one file per form field; listFiles gives null when
        // the folder is missing, and the loop then throws.
        for (File dir : new File("target/received/share").listFiles()) {
            File part = new File(dir, "message");
            // Needs both the layer prefix and the exact UTF-8 message, so older uploads with
            // another nanoTime suffix are skipped.
            if (dir.getName().startsWith("citywalk-") && part.isFile()
                    && message.equals(new String(Files.readAllBytes(part.toPath()), StandardCharsets.UTF_8))) {
                return dir;
            }
        }
        return null;
    }

    static String part(File dir, String name) throws Exception {
        return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void sharesTheScreenshotWithTheMessageAndShowsTheResult() throws Exception {
        ShareSocialActivity activity = openSocialShare();
        // 110 is the count shown while the message is empty; the share button stays disabled until
        // there is text.
        assertEquals("110", activity.messageLimitView.getText().toString());
        assertFalse(activity.findViewById(R.id.shareButton).isEnabled());
        // The accented character checks that non-ASCII text reaches the server intact as UTF-8.
        String message = "Caff\u00e8 on the cathedral square at " + System.nanoTime();
        activity.messageEditText.setText(message);
        // The count falls by one per char: a message of length L leaves 110 - L.
        assertEquals(Integer.toString(110 - message.length()), activity.messageLimitView.getText().toString());
        assertTrue(activity.findViewById(R.id.shareButton).isEnabled());

        assertEquals(activity.getString(R.string.share_success_message), share(activity, message));
        File upload = received(message);
        // The uploaded screenshot must match the file byte for byte.
        assertArrayEquals(Files.readAllBytes(screenshot.toPath()), Files.readAllBytes(new File(upload, "screenshot").toPath()));
        assertEquals("screenshot", part(upload, "share_type"));
        assertEquals("developer", part(upload, "services"));
        assertEquals("City walk", part(upload, "title"));
        assertEquals("http://localhost/shots/1", part(upload, "link"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button finishes the activity, and await idles the looper until it has.
        TestServer.await(activity::isFinishing);
    }

    @Test
    public void aRefusedUploadShowsTheServersError() throws Exception {
        ShareSocialActivity activity = openSocialShare();
        String message = "Refused at " + System.nanoTime();
        // A wrong secret makes the server refuse the signature. finally restores the secret
        // because PlayerConfig is a singleton that later tests use.
        PlayerConfig.getInstance().setOauthSecret("wrong-secret");
        try {
            assertEquals("Invalid signature", share(activity, message));
        } finally {
            PlayerConfig.getInstance().setOauthSecret("demo-secret");
        }
        // A refused request must leave no upload folder.
        assertNull(received(message));
    }

    @Test
    public void aMessageOverTheLimitCannotBeShared() {
        ShareSocialActivity activity = openSocialShare();
        // 115 NUL chars replaced by x give 115 x's, so 110 - 115 = -5.
        activity.messageEditText.setText(new String(new char[115]).replace('\0', 'x'));
        assertEquals("-5", activity.messageLimitView.getText().toString());
        // A negative count is shown in the error color.
        assertEquals(activity.getResources().getColor(R.color.error), activity.messageLimitView.getCurrentTextColor());
        assertFalse(activity.findViewById(R.id.shareButton).isEnabled());
    }

    @Test
    public void postsTheLinkOnFacebook() throws Exception {
        // A signed-in player, as PlayerApplication.getPlayerId gives it
        PlayerConfig.getInstance().setPlayerToken("demo-player");
        ShareOnFacebookActivity facebook;
        try {
            // A plain Activity as the caller: ShareHelper starts the Facebook screen from it, and
            // the started intent is read from its shadow.
            Activity layer = Robolectric.buildActivity(Activity.class).setup().get();
            // The link in the URI is percent-encoded, and the assertions below expect it decoded.
            ShareHelper.shareFromUri(layer, Uri.parse("layarshare://share?service=facebook&title=City%20walk"
                    + "&description=Eight%20places&link=http%3A%2F%2Fm.arservices.example%2Fopen%2Fcitywalk"));
            facebook = Robolectric.buildActivity(ShareOnFacebookActivity.class, shadowOf(layer).getNextStartedActivity()).setup().get();
        } finally {
            // The token is cleared in finally so that the signed-in state does not carry over into
            // other tests.
            PlayerConfig.getInstance().setPlayerToken(null);
        }
        assertEquals("http://m.arservices.example/open/citywalk",
                ((TextView) facebook.findViewById(R.id.share_on_facebook_link)).getText().toString());
        assertEquals("City walk", ((TextView) facebook.findViewById(R.id.share_on_facebook_link_title)).getText().toString());
        assertEquals("Eight places", ((TextView) facebook.findViewById(R.id.share_on_facebook_link_description)).getText().toString());

        EditText message = (EditText) facebook.findViewById(R.id.share_on_facebook_message);
        assertTrue(message.isEnabled());
        message.setText("Nice walk");
        facebook.findViewById(R.id.share_on_facebook_post).performClick();
        // The screen finishes as soon as the user posts, but the success toast appears only after
        // the background work, hence the await.
        assertTrue(facebook.isFinishing());
        TestServer.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(facebook.getString(R.string.share_success_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theFacebookScreenRecreatedInANewProcessSignsInAgain() {
        PlayerConfig.getInstance().setPlayerToken("demo-player");
        // With no active session, the screen starts as it would in a new process.
        Session.setActiveSession(null);
        ShareOnFacebookActivity facebook;
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareOnFacebookActivity.class)
                    .putExtra("link", "http://m.arservices.example/open/citywalk");
            // setup(Bundle) passes a saved state, so onCreate runs as a recreation.
            facebook = Robolectric.buildActivity(ShareOnFacebookActivity.class, intent).setup(new Bundle()).get();
        } finally {
            PlayerConfig.getInstance().setPlayerToken(null);
        }
        // Delivers a successful sign-in result; the message field must be enabled afterwards.
        facebook.onActivityResult(64206, Activity.RESULT_OK, null);
        assertTrue(facebook.findViewById(R.id.share_on_facebook_message).isEnabled());
    }
}
