/*
 * This test runs a geo layer's screenshot action and checks the whole flow. It checks the captured
 * frame, with the watermark in its corner, saving it to Pictures, and sharing it through the
 * layer's own share entry or an app that takes ACTION_SEND. It also checks that back closes
 * screenshot mode and reports it. The renderer's surface and frames are driven by hand, and pixels
 * are compared with near and overBlack. A second test checks that a file that can't be read is not
 * saved.
 */
package com.pelvalia.player.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.pelvalia.PlayerHost;
import com.pelvalia.Screen;
import com.pelvalia.ScreenshotActivity;
import com.pelvalia.ShareSocialActivity;
import com.pelvalia.controller.LayerController;
import com.pelvalia.data.Action;
import com.pelvalia.example.ExampleApplication;
import com.pelvalia.player.PlayerConfig;
import com.pelvalia.player.R;
import com.pelvalia.player.ui.MenuDialog;
import com.pelvalia.sdk.RecordingClient;
import com.pelvalia.util.PlayerFileProvider;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Screenshot mode of a geo layer: the shutter, the captured frame, and the screenshot screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class ScreenshotModeTest {

    @Rule
    public final PlayerHost host = new PlayerHost();

    /**
     * Compares only red, green and blue, by the largest difference on any one channel. For
     * example, 0xff000000 and 0xff101010 differ by 16, which is under 24, so they count as near.
     */
    static boolean near(int color, int other) {
        int d = 0;
        for (int shift = 0; shift < 24; shift += 8) {
            d = Math.max(d, Math.abs((color >> shift & 255) - (other >> shift & 255)));
        }
        return d < 24;
    }

    /** The colour drawn over black. */
    static int overBlack(int color) {
        // Each channel is multiplied by alpha / 255, and the result is opaque. For 0x80ff0000: red
        // = 255 * 128 / 255 = 128, so the result is 0xff800000. Multiplying and dividing happen
        // before the shift, and >>> keeps the alpha byte positive.
        int result = 0xff000000;
        for (int shift = 0; shift < 24; shift += 8) {
            result |= (color >> shift & 255) * (color >>> 24) / 255 << shift;
        }
        return result;
    }

    /**
     * A fake share target. The label is what the chooser shows, and the activity name is
     * packageName + ".Share".
     */
    static ResolveInfo target(String packageName, String label) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Share";
        info.nonLocalizedLabel = label;
        return info;
    }

    @Test
    public void theShutterCapturesTheFrameWithTheWatermarkToSaveOrShare() throws Exception {
        RecordingClient client = new RecordingClient().open(host, "citywalk");
        LayerController controller = host.controller().getController();
        // The layer's action "Take a picture" (layarshare://share?type=screenshot), as its list runs it
        host.fragment().executeAction(controller.getLayer(), null, (Action) controller.getLayer().getCustomCiwList().get(0));
        host.run(100);
        // The client is asked before the action runs ("should"), and "screenshot opened" comes
        // before "action".
        assertEquals(Arrays.asList("launched citywalk", "should null layarshare://share?type=screenshot", "screenshot opened",
                "action null layarshare://share?type=screenshot"), client.calls);

        // The frame the renderer draws next is captured: the host runs it, as GL would
        host.activity().findViewById(R.id.screenshot_button).performClick();
        ArFragment ar = (ArFragment) host.content();
        // A 320 x 240 surface, so the frame and the saved file are 320 px wide.
        ar.arView.onSurfaceChanged(null, 320, 240);
        ar.arView.onDrawFrame(null);
        host.run(100);
        ShadowActivity player = shadowOf(host.activity());
        Intent shot = player.getNextStartedActivity();
        assertEquals(ScreenshotActivity.class.getName(), shot.getComponent().getClassName());
        Bitmap frame = BitmapFactory.decodeFile(shot.getStringExtra("path"));
        Resources res = host.app.getResources();
        Bitmap mark = BitmapFactory.decodeResource(res, R.drawable.layar_watermark);
        int padding = res.getDimensionPixelSize(R.dimen.watermark_padding);
        // A corner far from the watermark stays black, because nothing else is drawn there.
        assertTrue(near(0xff000000, frame.getPixel(10, 10)));
        // Samples the centre of the watermark, which sits in the bottom-right corner inset by the
        // padding. Its expected colour is the watermark pixel drawn over black.
        assertTrue(near(overBlack(mark.getPixel(mark.getWidth() / 2, mark.getHeight() / 2)),
                frame.getPixel(320 - padding - mark.getWidth() / 2, 240 - padding - mark.getHeight() / 2)));

        // A screenshot asked for without a listener is dropped
        host.fragment().createScreenshot(null);
        // Drawing with no listener must not throw. No activity is checked here.
        ar.arView.onDrawFrame(null);

        ScreenshotActivity screen = Robolectric.buildActivity(ScreenshotActivity.class, shot).setup().get();
        screen.findViewById(R.id.btn_save).performClick();
        // The saved name comes from the shot's timestamp extra, for example 20240101_120000.jpg,
        // in the app's folder under Pictures.
        String name = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date(shot.getLongExtra("timestamp", 0))) + ".jpg";
        File saved = new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                PlayerConfig.getInstance().getAppName()), name);
        assertEquals(320, BitmapFactory.decodeFile(saved.getPath()).getWidth());
        // The first broadcast carries the saved file's Uri.
        assertEquals(Uri.fromFile(saved), shadowOf(host.app).getBroadcastIntents().get(0).getData());
        assertEquals(screen.getString(R.string.screenshot_saved), ShadowToast.getTextOfLatestToast());
        // The save button is hidden once the file is saved.
        assertEquals(View.GONE, screen.findViewById(R.id.btn_save).getVisibility());

        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpg");
        shadowOf(host.app.getPackageManager()).addResolveInfoForIntent(send, target("com.example.notes", "Notes"));
        shadowOf(host.app.getPackageManager()).addResolveInfoForIntent(send, target("com.twitter.android", "Twitter"));
        shadowOf(host.app.getPackageManager()).addResolveInfoForIntent(send, target("com.facebook.katana", "Facebook"));
        screen.findViewById(R.id.btn_share).performClick();
        MenuDialog chooser = (MenuDialog) ShadowDialog.getLatestDialog();
        // The layer's own entry comes first. The other entries are not in the order they were
        // registered.
        assertEquals(Arrays.asList("Post on City walk", "Facebook", "Twitter", "Notes"), Screen.items(chooser));
        Screen.pick(chooser, "Post on City walk");
        Intent hosted = shadowOf(screen).getNextStartedActivity();
        assertEquals(ShareSocialActivity.class.getName(), hosted.getComponent().getClassName());
        // The layer's name, its share link and the captured file's path are passed to
        // ShareSocialActivity.
        assertEquals("citywalk", hosted.getStringExtra("layer:name"));
        assertEquals("http://localhost/shots/citywalk", hosted.getStringExtra("share:link"));
        assertEquals(shot.getStringExtra("path"), hosted.getStringExtra("layer:imagePath"));

        screen.findViewById(R.id.btn_share).performClick();
        Screen.pick((MenuDialog) ShadowDialog.getLatestDialog(), "Twitter");
        Intent twitter = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, twitter.getAction());
        assertEquals("com.twitter.android", twitter.getComponent().getPackageName());
        // The app receives a file-provider Uri for the captured file, with read permission
        // granted.
        assertEquals(PlayerFileProvider.getUri(screen, new File(shot.getStringExtra("path"))), twitter.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue((twitter.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // Back closes screenshot mode before the client hears it
        client.calls.clear();
        host.activity().onBackPressed();
        assertEquals(Arrays.asList("screenshot closed"), client.calls);
        assertNull(host.fragment().getChildFragmentManager().findFragmentById(R.id.layar_screenshot_fragment));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes files as a device does (legacy graphics decode any path)
    public void aScreenshotFileThatCannotBeReadIsNotSaved() {
        Intent shot = new Intent(host.app, ScreenshotActivity.class).putExtra("path", new File("target/no-such-folder/shot.jpg").getAbsolutePath());
        ScreenshotActivity screen = Robolectric.buildActivity(ScreenshotActivity.class, shot).setup().get();
        screen.findViewById(R.id.btn_save).performClick();
        // The save button stays visible and no toast is shown.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_save).getVisibility());
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
