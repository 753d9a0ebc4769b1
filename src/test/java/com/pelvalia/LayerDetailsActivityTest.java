/*
 * One Robolectric test takes the layer details screen through a full use. It starts the local test
 * server, opens the activity for layer "citywalk", waits for the icon and screenshot to load, and
 * checks the title, publisher and description. It then copies the link, reports a problem through
 * options item 4, recreates the activity as a rotation does, and pauses and resumes it. All steps
 * share one controller and must run in this order, because each builds on what the one before
 * left.
 */
package com.pelvalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvalia.player.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The layer details screen, loaded from the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LayerDetailsActivityTest {

    /**
     * True only once the ImageView shows a BitmapDrawable. The waits below poll this until the
     * images have been applied.
     */
    static boolean hasImage(View view) {
        return ((ImageView) view).getDrawable() instanceof BitmapDrawable;
    }

    @Test
    public void showsTheLayerCopiesItsLinkAndReportsAProblem() throws Exception {
        TestServer.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LayerDetailsActivity.class)
                .putExtra("info:layername", "citywalk");
        ActivityController<LayerDetailsActivity> controller = Robolectric.buildActivity(LayerDetailsActivity.class, intent).setup();
        final LayerDetailsActivity details = controller.get();
        // Waiting for both images ensures the server's answers have reached the views before any
        // text is checked.
        TestServer.await(() -> hasImage(details.findViewById(R.id.layer_list_icon))
                && hasImage(details.findViewById(R.id.layer_screenshot)));
        assertEquals("City walk", ((TextView) details.findViewById(R.id.layer_list_title)).getText().toString());
        assertEquals("Example Tours", ((TextView) details.findViewById(R.id.layer_list_publisher)).getText().toString());
        // The description goes into a WebView as HTML, so the test reads the data of the last
        // loadDataWithBaseURL call and searches it for the text.
        String html = shadowOf((android.webkit.WebView) details.findViewById(R.id.layer_description)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Eight places to see and eat around the cathedral square."));

        details.findViewById(R.id.copy_link_button).performClick();
        ClipboardManager clipboard = (ClipboardManager) details.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied link ends with the layer name given in the intent extra.
        assertEquals("http://m.arservices.example/open/citywalk", clipboard.getText().toString());
        assertEquals(details.getString(R.string.copy_message), ShadowToast.getTextOfLatestToast());

        ShadowActivity shadow = shadowOf(details);
        // Item 4 must exist before it is clicked. clickMenuItem returns true when the activity
        // handled the click.
        assertNotNull(shadow.getOptionsMenu().findItem(4));
        assertTrue(shadow.clickMenuItem(4));
        // The started intent carries the send intent in EXTRA_INTENT, as a chooser does, so that
        // is where the mail is read from.
        Intent mail = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("City walk:"));

        // A rotation: the retained fragment shows the layer it holds in the new views
        final LayerDetailsActivity rotated = controller.recreate().get();
        // Waiting again ensures the recreated views have been filled before they are checked.
        TestServer.await(() -> hasImage(rotated.findViewById(R.id.layer_list_icon)));
        assertEquals("City walk", ((TextView) rotated.findViewById(R.id.layer_list_title)).getText().toString());
        assertEquals(View.VISIBLE, rotated.findViewById(R.id.layer_header).getVisibility());
        // The description paused while the screen is left runs again on return
        controller.pause().resume();
        // The WebView shadow records whether onResume reached the view after the activity resumed.
        assertTrue(shadowOf((android.webkit.WebView) rotated.findViewById(R.id.layer_description)).wasOnResumeCalled());
    }
}
