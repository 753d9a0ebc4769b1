/*
 * Checks the on-screen menu button that stands in for a hardware menu key, and the back key, on
 * the citywalk layer opened through RecordingClient. openMenu clicks the button and takes the
 * newest dialog as the MenuDialog, so each call relies on the click opening a fresh dialog.
 */
package com.pelvalia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.pelvalia.PlayerHost;
import com.pelvalia.Screen;
import com.pelvalia.example.ExampleApplication;
import com.pelvalia.player.R;
import com.pelvalia.player.overlay.MapFragment;
import com.pelvalia.player.ui.MenuDialog;
import com.pelvalia.ui2.ActionListDialog;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewConfiguration;

/** The player's menu on a device without a menu key, and the back key. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class MenuTest {

    @Rule
    public final PlayerHost host = new PlayerHost();

    MenuDialog openMenu() {
        host.activity().findViewById(R.id.custom_menu_button).performClick();
        return (MenuDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void theMenuButtonListsTheFragmentsItemsThenTheClientsAndTheFragmentTakesItsOwn() throws Exception {
        // The no-menu-key setting holds only while the layer opens; finally restores it even if
        // opening fails, and the button stays visible afterwards.
        ShadowViewConfiguration.setHasPermanentMenuKey(false);
        RecordingClient client;
        try {
            client = new RecordingClient().open(host, "citywalk");
        } finally {
            ShadowViewConfiguration.setHasPermanentMenuKey(true);
        }
        assertEquals(View.VISIBLE, host.activity().findViewById(R.id.custom_menu_button).getVisibility());
        MenuDialog menu = openMenu();
        // The fragment's items come first and the client's Host item last; the first item names
        // the other view, so after the switch to the map it reads Camera view.
        assertEquals(Arrays.asList("Map view", "Filters", "Layer actions", "Host item"), Screen.items(menu));
        Screen.pick(menu, "Map view");
        host.run(500);
        assertTrue(host.content() instanceof MapFragment);

        menu = openMenu();
        assertEquals(Arrays.asList("Camera view", "Filters", "Layer actions", "Host item"), Screen.items(menu));
        Screen.pick(menu, "Layer actions");
        host.run(100);
        // host.run lets the fragment transaction go through before the dialog is looked up by its
        // tag.
        assertTrue(host.controller().getFragmentManager().findFragmentByTag("ActionListDialog") instanceof ActionListDialog);
        Screen.pick(openMenu(), "Host item");
        // The fragment handles its own items, so only the host item reaches onOptionsItemSelected.
        assertEquals(Arrays.asList("launched citywalk", "item Host item"), client.calls);

        client.calls.clear();
        // Back goes to the client first; because onBackPressed returns false, the player carries
        // on and finishes the activity.
        host.activity().onBackPressed();
        assertEquals(Arrays.asList("back"), client.calls);
        assertTrue(host.activity().isFinishing());
    }
}
